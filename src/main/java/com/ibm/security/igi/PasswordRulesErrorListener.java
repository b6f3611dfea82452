/*
 * Reports a failed password-rules request to the callback under GET_IGI_PASS_RULES. It then stores
 * an ErrorModel built from the same error in the shared PasswordRulesResponse. An error caused by
 * an IllegalArgumentException is reported as a new AuthFailureError; any other error is passed on
 * unchanged.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.model.PasswordRulesResponse;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;
import app.util.AppUtils;

public final class PasswordRulesErrorListener implements Response.ErrorListener {
    public final RequestResultListener callback;
    /**
     * Supplies the Context used to build the error model.
     */
    public final AccountService service;

    public PasswordRulesErrorListener(AccountService accountService, RequestResultListener requestResultListener) {
        this.service = accountService;
        this.callback = requestResultListener;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        RequestTags requestTag = RequestTags.GET_IGI_PASS_RULES;
        Log.e("AccessLogs", "IGIPasswordRules API Error ", volleyError);
        if (volleyError instanceof AuthFailureError) {
            this.callback.onFailure(requestTag, volleyError);
        } else if (volleyError.getCause() instanceof IllegalArgumentException) {
            this.callback.onFailure(requestTag, new AuthFailureError());
        } else {
            this.callback.onFailure(requestTag, volleyError);
        }
        // This runs after the callback, in every branch. So a callback that reads
        // PasswordRulesResponse at once still sees the earlier error model.
        PasswordRulesResponse.getInstance().setErrorModel(AppUtils.buildErrorModel(this.service.context, volleyError));
    }
}
