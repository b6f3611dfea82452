/*
 * Handles a successful account configuration response for an AccountService. It parses the
 * "resources" array into AccCFGModel objects held on the service and passes them as JSON to
 * AppUtils.putStringPref under "AccountsListCFGs". It then reports the raw response to the
 * callback under GET_ACCOUNT_CFG and asks the same service to fetch accounts with the same
 * callback.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import app.util.AppUtils;
import api.RequestResultListener;
import com.ibm.security.model.AccCFGModel;
import com.ibm.security.request.RequestTags;

public final class AccountCfgSuccessListener implements Response.Listener {
    public final AccountService accountService;
    public final RequestResultListener callback;

    public AccountCfgSuccessListener(AccountService accountService, RequestResultListener callback) {
        this.accountService = accountService;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object o) {
        JsonObject jsonObject = (JsonObject) o;

        // If "resources" is absent, getAsJsonArray returns null and Gson turns a null element into
        // null, so accountCfgs becomes null.
        accountService.accountCfgs = (new Gson()).fromJson(jsonObject.getAsJsonObject().getAsJsonArray("resources"), AccCFGModel[].class);

        Log.e("AccessLogs", "AccCFGAPI : success " + jsonObject.toString());
        AppUtils.putStringPref(accountService.context, "AccountsListCFGs", (new Gson()).toJson(accountService.accountCfgs));
        callback.onSuccess(RequestTags.GET_ACCOUNT_CFG, o);
        // the accounts are requested once their configurations are stored
        accountService.fetchAccounts(callback);
    }
}
