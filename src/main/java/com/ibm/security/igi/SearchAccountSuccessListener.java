/*
 * AccountService.fetchAccounts registers it as the Volley success listener; it logs the reply and
 * passes the same object on unchanged.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

/**
 * Passes the account search reply to the caller under GET_ACCOUNTS_ID.
 */
public final class SearchAccountSuccessListener implements Response.Listener {
    public final RequestResultListener callback;

    public SearchAccountSuccessListener(RequestResultListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object o) {
        // The raw listener receives an Object. The cast relies on the JsonObject type the request
        // was built with and throws ClassCastException for anything else.
        JsonObject jsonObject = (JsonObject) o;
        Log.e("AccessLogs", "searchIGIUser api : success " + jsonObject.toString());
        this.callback.onSuccess(RequestTags.GET_ACCOUNTS_ID, o);
    }
}
