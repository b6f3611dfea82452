/*
 * Reports a failed token invalidation request to the callback under INVALIDATE_TOKEN_IGI. The
 * VolleyError is logged and passed on unchanged, with no retry or other change of state.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import api.RequestResultListener;
import com.ibm.security.request.RequestTags;

public final class InvalidateTokensErrorListener implements Response.ErrorListener {
    public final RequestResultListener callback;

    public InvalidateTokensErrorListener(RequestResultListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        Log.e("AccessLogs", "invalidateTokens API  error ", volleyError);
        this.callback.onError(RequestTags.INVALIDATE_TOKEN_IGI, volleyError);
    }
}
