/*
 * Turns a failed account-configuration request into exactly one onFailure call, always tagged
 * GET_ACCOUNT_CFG, after logging the error. The error is passed on unchanged, except that an error
 * caused by an IllegalArgumentException is reported as a new AuthFailureError.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class AccountConfigErrorListener implements Response.ErrorListener {
    public final RequestResultListener callback;

    public AccountConfigErrorListener(RequestResultListener requestResultListener) {
        this.callback = requestResultListener;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        RequestTags requestTag = RequestTags.GET_ACCOUNT_CFG;
        Log.e("AccessLogs", "AccCFGAPI : error ", volleyError);
        // The cause is checked first. So an error whose cause is an IllegalArgumentException is
        // replaced by a new AuthFailureError, even when it is itself an AuthFailureError.
        if (volleyError.getCause() instanceof IllegalArgumentException) {
            this.callback.onFailure(requestTag, new AuthFailureError());
        } else if (volleyError instanceof AuthFailureError) {
            this.callback.onFailure(requestTag, volleyError);
        } else {
            this.callback.onFailure(requestTag, volleyError);
        }
    }
}
