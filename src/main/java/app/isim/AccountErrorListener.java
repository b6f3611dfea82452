/*
 * Error side of the account-list request built in AccountResponseListener: it logs the failure and
 * forwards it unchanged under GET_ISIM_ACCOUNTS, calling onError directly rather than onFailure.
 */
package app.isim;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class AccountErrorListener implements Response.ErrorListener {

    public final RequestResultListener callback;

    public AccountErrorListener(RequestResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("AccessLogs", "ISIM getAccounts API error", error);
        callback.onError(RequestTags.GET_ISIM_ACCOUNTS, error);
    }
}
