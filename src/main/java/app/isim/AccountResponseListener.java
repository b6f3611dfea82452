/*
 * Second step of the ISIM account flow. After the system-user call succeeds, it stores any
 * CSRFToken reply header, then chains a GET to BaseUrl plus /rest/accounts. That reply goes to
 * AccountListResponseListener and any failure to AccountErrorListener. Both get this listener's
 * session and callback, so the final result reaches the same RequestResultListener.
 */
package app.isim;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ibm.security.Identify;
import com.ibm.security.model.ResponseModel;

import api.CustomRequest;
import api.RequestResultListener;
import app.util.AppUtils;

/**
 * Handles the system-user reply: keeps its CSRF token, then requests the account list.
 */
public final class AccountResponseListener implements Response.Listener<ResponseModel> {

    public final AccountSession session;
    public final RequestResultListener callback;

    public AccountResponseListener(AccountSession session, RequestResultListener callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onResponse(ResponseModel responseModel) {
        Log.e("AccessLogs", "ISIM systemusers API success");
        String token = responseModel.getResHeaders().get("CSRFToken");
        // An empty or absent token leaves the stored one in place.
        if (!TextUtils.isEmpty(token)) {
            AppUtils.putStringPref(session.context, "CSRFToken", token);
        }
        // buildHeaders runs after the token is stored, so any header it reads from preferences
        // sees the new value.
        Request request = new CustomRequest(Request.Method.GET, AppUtils.getStringPref(session.context, "BaseUrl") + "/rest/accounts",
                session.buildHeaders(), new AccountListResponseListener(session, callback), new AccountErrorListener(callback));
        request.setTag("AccountRequestTag");
        // With caching off, each call goes to the server instead of reusing a stored reply.
        request.setShouldCache(false);
        (session.requestQueue = Identify.instance.getRequestQueue()).add(request);
    }
}
