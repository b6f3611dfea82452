/*
 * Volley success listener for the ISIM password sync request: it logs the reply and hands the
 * ResponseModel's response to the caller's RequestResultListener under
 * RequestTags.GET_ISIM_PASS_SYNC, so one shared callback can tell this reply from the others.
 */
package app.isim;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class PasswordConfigurationResponseListener implements Response.Listener<ResponseModel> {

    public final RequestResultListener callback;

    public PasswordConfigurationResponseListener(RequestResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(ResponseModel responseModel) {
        Log.e("AccessLogs", "ISIM password sync API success " + responseModel.getResponse());
        callback.onSuccess(RequestTags.GET_ISIM_PASS_SYNC, responseModel.getResponse());
    }
}
