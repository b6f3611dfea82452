/*
 * Success callback for an approve or reject submission, tagged APPROVE or REJECT by the approve
 * flag. A successful reply can still carry an HTML page instead of a result. That case is reported
 * as an AuthFailureError so the receiver handles it like an expired session, and any other body
 * goes to onSuccess as a raw string.
 */
package app.isim;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class ApproveSuccessListener implements Response.Listener<ResponseModel> {

    public final boolean approve;
    public final RequestResultListener listener;

    public ApproveSuccessListener(boolean approve, RequestResultListener listener) {
        this.approve = approve;
        this.listener = listener;
    }

    @Override
    public void onResponse(ResponseModel responseModel) {
        // This is a plain substring test for "<html " with a trailing space, so "<html>" or
        // upper-case tags do not match and go to onSuccess.
        if (responseModel.getResponse().contains("<html ")) {
            //html page so LTPA token expired
            Log.e("AccessLogs", "ISIM Activity Action API LTPA token expiry " + responseModel.getResponse());
            if (this.approve)
                listener.onError(RequestTags.APPROVE, new AuthFailureError());
            else
                listener.onError(RequestTags.REJECT, new AuthFailureError());
        } else {
            Log.e("AccessLogs", "ISIM Activity Action API success " + responseModel.getResponse());
            if (this.approve)
                listener.onSuccess(RequestTags.APPROVE, responseModel.getResponse());
            else
                listener.onSuccess(RequestTags.REJECT, responseModel.getResponse());
        }
    }
}
