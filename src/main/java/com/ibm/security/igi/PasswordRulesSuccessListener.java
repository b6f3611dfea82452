/*
 * Forwards the parsed password-rules reply to the callback under GET_IGI_PASS_RULES, unchanged.
 * ApiService.fetchPasswordRules asks for it as a JsonObject.
 */
package com.ibm.security.igi;

import com.android.volley.Response;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class PasswordRulesSuccessListener implements Response.Listener {
    public final RequestResultListener callback;

    public PasswordRulesSuccessListener(RequestResultListener requestResultListener) {
        this.callback = requestResultListener;
    }

    @Override
    public final void onResponse(Object obj) {
        this.callback.onSuccess(RequestTags.GET_IGI_PASS_RULES, obj);
    }
}
