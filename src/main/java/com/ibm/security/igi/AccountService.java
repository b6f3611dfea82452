/*
 * Builds the IGI account requests and queues them on the Volley queue from Identify.instance.
 * Every request targets the BaseUrl preference plus a fixed path and carries the headers from
 * buildHeaders. None is cached, and each is tried once with a 60-second timeout. Replies reach the
 * caller's RequestResultListener through listener classes, which are given this service wherever
 * they must issue the next call.
 */
package com.ibm.security.igi;

import android.content.Context;
import android.util.Log;

import app.util.AppUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ibm.security.Identify;
import com.ibm.security.model.AccCFGModel;
import com.ibm.security.model.SearchAccount;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import api.JsonApiRequest;
import api.RequestResultListener;

/**
 * Lazy singleton for the IGI account calls: account configurations, the user's accounts and the
 * password change. It keeps the first Context it is given.
 */
public final class AccountService {
    public static AccountService instance;
    public Context context;
    /**
     * Read again from Identify.instance on every request rather than fixed at construction.
     */
    public RequestQueue requestQueue;
    public AccCFGModel[] accountCfgs;

    public static AccountService getInstance(Context context) {
        if (instance == null) {
            instance = new AccountService(context);
        }
        return instance;
    }

    public AccountService(Context context) {
        this.context = context;
    }

    /**
     * Builds the headers every account request sends: a bearer token from the AuthToken
     * preference, the realm and the SCIM media type. Example: a stored token abc gives
     * Authorization "Bearer abc". A new map is made on each call, so no two requests share one.
     */
    public static HashMap buildHeaders(Context context) {

        HashMap header = new HashMap();
        String token = "Bearer " + AppUtils.getStringPref(context, "AuthToken");
        header.put("Authorization", token);
        header.put("realm", "Ideas");
        header.put("Content-Type", "application/scim+json");

        return header;
    }

    /**
     * Searches the account configurations. On success the listener stores them and goes on with
     * fetchAccounts.
     */
    public final void fetchAccountConfig(RequestResultListener callback) {
        String url = AppUtils.getStringPref(context, "BaseUrl") + "/agc/accountcfg/.search";
        Log.e("AccessLogs", "AccCFGAPI url " + url);
        JsonApiRequest<JsonObject> request = new JsonApiRequest<>(Request.Method.POST, url, new JsonObjectType().getType(),
                new GsonBuilder().serializeNulls().create(), new AccountCfgSuccessListener(this, callback), new AccountConfigErrorListener(callback));
        // The body is a bare SCIM 2.0 SearchRequest,
        // {"schemas":["urn:ietf:params:scim:api:messages:2.0:SearchRequest"]}, with no filter,
        // sort or paging attributes.
        JsonObject obj = new JsonObject();
        JsonArray array = new JsonArray();
        array.add("urn:ietf:params:scim:api:messages:2.0:SearchRequest");
        obj.add("schemas", array);
        request.body = obj;
        request.headers = buildHeaders(context);
        request.setShouldCache(false);
        // 60000 ms timeout, 0 retries and backoff multiplier 0: a slow search fails once instead
        // of being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        (requestQueue = Identify.instance.getRequestQueue()).add(request);
    }

    /**
     * Searches the accounts of the signed-in user. The reply goes to the callback under
     * GET_ACCOUNTS_ID.
     */
    public final void fetchAccounts(RequestResultListener callback) {
        String url = AppUtils.getStringPref(context, "BaseUrl") + "/agc/accounts/.search";
        Log.e("AccessLogs", "searchIGIUser api url " + url);
        JsonApiRequest<JsonObject> request = new JsonApiRequest<>(Request.Method.POST, url, new JsonObjectType().getType(),
                new GsonBuilder().serializeNulls().create(), new SearchAccountSuccessListener(callback), new SearchAccountErrorListener(callback));
        // Same SCIM search body and headers as fetchAccountConfig, sent to the accounts path.
        JsonObject obj = new JsonObject();
        JsonArray array = new JsonArray();
        array.add("urn:ietf:params:scim:api:messages:2.0:SearchRequest");
        obj.add("schemas", array);
        request.body = obj;
        request.headers = buildHeaders(context);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        (requestQueue = Identify.instance.getRequestQueue()).add(request);
    }

    /**
     * Changes the password of accounts.get(index). The listeners go on with index + 1 and report
     * the whole list after the last account.
     */
    public final void changePassword(String oldPassword, String newPassword, int index, List accounts, RequestResultListener callback) {
        // accounts must hold SearchAccount items and index must lie in 0..size-1; otherwise the
        // get or the cast throws before anything is sent.
        String accountId = ((SearchAccount) accounts.get(index)).getAccountId();
        try {
            // Encodes the id as a single path segment, e.g. a/b becomes a%2Fb. If the encoding is
            // refused, the raw id stays and goes into the URL.
            accountId = URLEncoder.encode(accountId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("AccessLogs", "IGIChangePassword API encoding account id", e);
        }
        String url = AppUtils.getStringPref(context, "BaseUrl") + "/agc/accounts/" + accountId + "/password";
        Log.e("AccessLogs", "IGIChangePassword API url " + url);
        // Both listeners carry the same six values, so whichever one fires has everything it needs
        // to issue the next changePassword.
        JsonApiRequest<JsonObject> request = new JsonApiRequest<>(Request.Method.PUT, url, new JsonObjectType().getType(),
                new GsonBuilder().serializeNulls().create(),
                new ChangePasswordSuccessListener(index, this, callback, oldPassword, newPassword, accounts),
                new ChangePasswordErrorListener(index, this, callback, oldPassword, newPassword, accounts));
        // Body is {"oldPassword": ..., "newPassword": ...}, with the values added as given.
        JsonObject obj = new JsonObject();
        obj.addProperty("oldPassword", oldPassword);
        obj.addProperty("newPassword", newPassword);
        request.body = obj;
        request.headers = buildHeaders(context);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        (requestQueue = Identify.instance.getRequestQueue()).add(request);
    }
}
