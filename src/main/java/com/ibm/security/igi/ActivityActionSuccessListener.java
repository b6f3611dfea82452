/*
 * Reports a successful approve or revoke request. The response is cast to ResponseModel, and its
 * getResponse value goes to the callback under APPROVE when accept is true, or under REJECT
 * otherwise.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import api.RequestResultListener;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

public final class ActivityActionSuccessListener implements Response.Listener {
    public final String action;
    public final boolean accept;
    public final RequestResultListener callback;

    public ActivityActionSuccessListener(String action, boolean accept, RequestResultListener callback) {
        this.action = action;
        this.accept = accept;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object o) {
        // Any object other than a ResponseModel throws ClassCastException here.
        ResponseModel response = (ResponseModel) o;
        Log.e("AccessLogs", "ActivityAction API success  " + this.action);
        if (accept) {
            this.callback.onSuccess(RequestTags.APPROVE, response.getResponse());
        } else {
            this.callback.onSuccess(RequestTags.REJECT, response.getResponse());

        }


    }
}
