/*
 * Handles a successful token refresh by storing the response body as the "AuthToken" preference
 * and posting success to the owner's current authObserver.
 */
package app.auth2;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.model.AuthLiveData;
import com.ibm.security.model.ResponseModel;

import app.util.AppUtils;

public final class TokenRefreshSuccessListener implements Response.Listener {
    public final AuthViewModel owner;
    public final Context context;

    public TokenRefreshSuccessListener(AuthViewModel owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onResponse(Object response) {
        ResponseModel responseModel = (ResponseModel) response;
        Log.e("AccessLogs", "refreshing IGI AuthToken success ");
        // The token is written before success is posted, so an observer reacting to success can
        // read the new value.
        AppUtils.putStringPref(context, "AuthToken", responseModel.getResponse());
        owner.authObserver.postValue(new AuthLiveData(true, null));
    }
}
