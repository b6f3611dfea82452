/*
 * Success callback for the activity-count request: the response body goes to the callback as a raw
 * string tagged GET_ISIM_ACT_COUNT, unparsed, so turning it into a number is left to the receiver.
 */
package app.isim;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class ActivityCountSuccessListener implements Response.Listener<ResponseModel> {

    public final RequestResultListener callback;

    public ActivityCountSuccessListener(RequestResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(ResponseModel responseModel) {
        Log.e("AccessLogs", "ISIM getActivityCount API success" + responseModel.getResponse());
        callback.onSuccess(RequestTags.GET_ISIM_ACT_COUNT, responseModel.getResponse());
    }
}
