/*
 * Success callback for the logout request. It logs the body and passes the whole ResponseModel,
 * not just its body string, to the callback under the IGI_LOGOUT tag.
 */
package app.isim;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class LogoutSuccessListener implements Response.Listener<ResponseModel> {

    public final RequestResultListener callback;

    public LogoutSuccessListener(RequestResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(ResponseModel responseModel) {
        Log.e("AccessLogs", "ISIM Logout API success "+responseModel.getResponse());
        callback.onSuccess(RequestTags.IGI_LOGOUT, responseModel);
    }
}
