/*
 * Reports a failed account search to the callback under GET_ACCOUNTS_ID.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import api.RequestResultListener;
import com.ibm.security.request.RequestTags;

public final class SearchAccountErrorListener implements Response.ErrorListener {
    public final RequestResultListener callback;

    public SearchAccountErrorListener(RequestResultListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        RequestTags tag = RequestTags.GET_ACCOUNTS_ID;
        Log.e("AccessLogs", "searchIGIUser api : Error", volleyError);
        // An error caused by IllegalArgumentException is reported as a new AuthFailureError that
        // does not carry the original error. Every other error, whether an auth failure or not, is
        // passed on unchanged.
        if ((volleyError.getCause() instanceof IllegalArgumentException)) {
            this.callback.onError(tag, new AuthFailureError());
        }else if ( volleyError instanceof  AuthFailureError   ) {
            this.callback.onError(tag, volleyError);
        }else {
            this.callback.onError(tag, volleyError);
        }


    }
}
