/*
 * Success side of the account-list request: it reads the body as a JSON array of accounts to
 * update the shared session, then forwards the whole ResponseModel, headers included, to the
 * callback.
 */
package app.isim;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ibm.security.model.ISIMAccountModel;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

/**
 * Keeps the first account of the list on the session and reports the list under
 * GET_ISIM_ACCOUNTS.
 */
public final class AccountListResponseListener implements Response.Listener<ResponseModel> {

    public final AccountSession session;
    public final RequestResultListener callback;

    public AccountListResponseListener(AccountSession session, RequestResultListener callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onResponse(ResponseModel responseModel) {
        Log.e("AccessLogs", "ISIM getAccounts API success");
        try {
            ISIMAccountModel[] accounts = new Gson().fromJson(responseModel.getResponse(), ISIMAccountModel[].class);
            // An empty array [] or an empty body leaves session.account holding whatever an
            // earlier list stored.
            if (accounts != null && accounts.length > 0) {
                session.account = accounts[0];
            }
        } catch (JsonParseException e) {
            // A body that is not an account array only skips the session update; the callback is
            // still told of success and gets the raw reply.
            Log.e("AccessLogs", "ISIM getAccounts API response not an account list");
        }
        callback.onSuccess(RequestTags.GET_ISIM_ACCOUNTS, responseModel);
    }
}
