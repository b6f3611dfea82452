/*
 * Carries out the approval-request operations. Each method either delegates to TokenManager,
 * AccountService or ActivityService, or builds an HTTP request whose URL comes from stored
 * preferences and adds it to the app's queue from Identify.instance. The same class also converts
 * a response body into an object with a Gson type adapter. The constructor picks the role: the
 * Context constructor puts the Context into secondary, and every request method casts it back. The
 * Gson constructor fills both fields for convert. Results arrive asynchronously through
 * per-request listener classes. These either call the given RequestResultListener or write the
 * outcome into shared response singletons.
 */
package com.ibm.security.igi;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ibm.security.Identify;
import com.ibm.security.model.ChangePassResponseList;
import com.ibm.security.model.SearchAccount;
import com.ibm.security.model.WorkFlowActivity;
import com.ibm.security.request.RequestTags;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import api.CustomRequest;
import api.JsonApiRequest;
import api.RequestResultListener;
import app.util.AppUtils;
import approval.ApprovalRequest;
import okhttp3.ResponseBody;
import retrofit2.Converter;

public final class ApiService implements ApprovalRequest, Converter<ResponseBody, Object> {
    /**
     * Holds the Gson used by convert. When the object is built from a Context, it holds
     * TokenManager's simple class name instead.
     */
    public Object primary;
    /**
     * Holds the TypeAdapter for convert, or the Context that each request method casts to and
     * passes to the service singletons.
     */
    public Object secondary;

    /**
     * Converter role. A request method called on an object built this way fails with
     * ClassCastException when it casts the adapter to Context.
     */
    public ApiService(Gson gson, TypeAdapter adapter) {
        this.primary = gson;
        this.secondary = adapter;
    }

    /**
     * Request role. An object built this way cannot serve convert, because primary is a String,
     * not a Gson.
     */
    public ApiService(Context context) {
        this.primary = TokenManager.class.getSimpleName();
        this.secondary = context;
    }

    @Override
    public final void search(String query) {
    }

    @Override
    public final void syncISIMPasswordPolicy(RequestResultListener callback) {
    }

    /**
     * When baseUrl is empty, the OAuth login endpoint is called with stored headers. Otherwise
     * userName and password are sent as Basic credentials to baseUrl plus /security/login.
     */
    @Override
    public final void authenticate(String userName, String password, String baseUrl, RequestResultListener requestListener) {
        TokenManager igiSessionHelper = TokenManager.getInstance((Context) this.secondary);
        // TokenManager's static queue field is pointed at the app queue on every call, and the
        // request below is added through that field.
        TokenManager.requestQueue = Identify.instance.getRequestQueue();
        String encodedCredentials = null;
        Request request;
        if (TextUtils.isEmpty(baseUrl)) {
            // Everything from the first "/igi/v2" on is dropped to get the server root:
            // "host/igi/v2/x" gives split[0] = "host". Without that marker, split[0] is the whole
            // stored URL.
            String[] split = AppUtils.getStringPref(igiSessionHelper.context, "BaseUrl").split("/igi/v2");
            Log.e("AccessLogs", "Authenticate API  url " + split[0] + "/ideas/oauth/login");
            baseUrl = split[0] + "/ideas/oauth/login";
            HashMap headers = TokenManager.buildAuthHeaders(igiSessionHelper.context);
            // On this path the success listener gets the TokenManager and the caller's listener;
            // the error listener gets only the caller's listener.
            request = new CustomRequest(Request.Method.GET, baseUrl, headers, new GetIgiTokenSuccessListener(igiSessionHelper, requestListener), new GetIgiTokenErrorListener(requestListener));
        } else {
            String loginUrl = baseUrl + "/security/login";
            String credentials = userName + ":" + password;
            try {
                encodedCredentials = Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.DEFAULT);
                // Base64.DEFAULT wraps long output and ends with a newline. A
                // header value must be one line, so every newline is removed.
                encodedCredentials = encodedCredentials.replaceAll("\n", "");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform supports UTF-8, so this branch is not expected to run.
                e.printStackTrace();
            }
            HashMap headers = new HashMap();
            headers.put("Authorization", "Basic " + encodedCredentials);
            headers.put("realm", "IDEAS");
            // The success listener also receives userName and the caller-supplied baseUrl. The
            // error listener receives the TokenManager as well as the callback.
            request = new CustomRequest(Request.Method.GET, loginUrl, headers, new AuthRequestSuccessListener(igiSessionHelper, userName, baseUrl, requestListener), new AuthRequestErrorListener(igiSessionHelper, requestListener));
        }
        // Both login paths use the tag "AuthRequest", so the queue can cancel either one by that
        // tag.
        request.setTag("AuthRequest");
        request.setShouldCache(false);
        // A 60000 ms timeout, 0 retries and a backoff multiplier of 0 mean a login is sent once
        // and fails after about a minute without a reply.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        TokenManager.requestQueue.add(request);
    }

    @Override
    public final void logout(RequestResultListener requestListener) {
        TokenManager.getInstance((Context) this.secondary);
        Context context = (Context) this.secondary;
        TokenManager.requestQueue = Identify.instance.getRequestQueue();
        // Logout uses the stored base URL as it is, unlike authenticate and invalidateTokens,
        // which cut it at "/igi/v2".
        String logoutUrl = AppUtils.getStringPref(context, "BaseUrl") + "/security/logout";
        HashMap headers = new HashMap();
        String authToken = AppUtils.getStringPref(context, "AuthToken");
        // trim() removes leading and trailing whitespace from the stored token before it goes into
        // the Bearer header.
        headers.put("Authorization", "Bearer " + authToken.trim());
        Log.i("AccessLogs", "Logout header authtoken set");
        headers.put("Cache-Control", "Cache-Control = private, max-age=0, no-cache");
        // No cache setting or retry policy is applied, so Volley's defaults hold for this request.
        CustomRequest request = new CustomRequest(Request.Method.GET, logoutUrl, headers, new IgiLogoutSuccessListener(requestListener), new IgiLogoutErrorListener(requestListener));
        TokenManager.requestQueue.add(request);
    }

    @Override
    public final void invalidateTokens(RequestResultListener requestListener) {
        TokenManager igiSessionHelper = TokenManager.getInstance((Context) this.secondary);
        TokenManager.requestQueue = Identify.instance.getRequestQueue();
        // The root is worked out the same way as on authenticate's OAuth path.
        String[] split = AppUtils.getStringPref(igiSessionHelper.context, "BaseUrl").split("/igi/v2");
        Log.e("AccessLogs", "invalidateTokens API  url " + split[0] + "/device/invalidate_token");
        String invalidateUrl = split[0] + "/device/invalidate_token";
        HashMap headers = new HashMap();
        headers.put("Content-Type", "application/json");
        // This request is a POST. Its JSON body is assigned below, before the request is added to
        // the queue.
        CustomRequest request = new CustomRequest(Request.Method.POST, invalidateUrl, headers, new InvalidateTokensSuccessListener(requestListener), new InvalidateTokensErrorListener(requestListener));
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        JsonObject body = new JsonObject();
        // The device's ANDROID_ID is sent together with both stored tokens.
        body.addProperty("deviceId", Settings.Secure.getString(igiSessionHelper.context.getContentResolver(), Settings.Secure.ANDROID_ID));
        body.addProperty("refreshToken", AppUtils.getStringPref(igiSessionHelper.context, "RefreshToken"));
        body.addProperty("accessToken", AppUtils.getStringPref(igiSessionHelper.context, "AccessToken"));
        request.body = body;
        Log.i("AccessLogs", "invalidateTokens API  body set");
        TokenManager.requestQueue.add(request);
    }

    @Override
    public final void loadAccounts(RequestResultListener requestListener) {
        AccountService.getInstance((Context) this.secondary).fetchAccountConfig(requestListener);
    }

    @Override
    public final void changePassword(final String oldPassword, final String newPassword, final List mSearchAccounts, boolean setData, RequestResultListener requestListener) {
        final AccountService accountService = AccountService.getInstance((Context) this.secondary);
        // The shared change-password result set is replaced with an empty LinkedHashSet before the
        // new requests start. A LinkedHashSet keeps insertion order.
        ChangePassResponseList.getInstance().setmChangePassResList(new LinkedHashSet<>());
        ArrayList<SearchAccount> changePassAccounts = new ArrayList<>();
        // One account is kept per password policy id, the first of each; an account whose policy
        // id is -1 is always kept. Policy ids 5, 5, 7, 5 keep 5, 7.
        for (int i = 0; i < mSearchAccounts.size(); i++) {
            int pwdpolicy_id = ((SearchAccount) mSearchAccounts.get(i)).getPwdPolicy_id();
            boolean policyKept = false;
            for (int j = 0; j < changePassAccounts.size(); j++) {
                if (pwdpolicy_id != -1 && changePassAccounts.get(j).getPwdPolicy_id() == pwdpolicy_id) {
                    policyKept = true;
                    break;
                }
            }
            if (!policyKept) {
                changePassAccounts.add((SearchAccount) mSearchAccounts.get(i));
            }
        }
        // Only the filtered list goes on to AccountService; the full mSearchAccounts list is not
        // passed along.
        accountService.changePassword(oldPassword, newPassword, 0, changePassAccounts, requestListener);
    }

    @Override
    public final void fetchPasswordRules(RequestResultListener requestListener, List policyIds, boolean flag) {
        AccountService accountService = AccountService.getInstance((Context) this.secondary);
        String query = new String();
        // Joins one pwdcfg_id parameter per policy id with "&". For ids 3 and 8 the query is
        // "pwdcfg_id=3&pwdcfg_id=8". With no ids, the URL ends in a bare "?".
        for (int i = 0; i < policyIds.size(); i++) {
            query = query + "pwdcfg_id=" + policyIds.get(i);
            if (i < policyIds.size() - 1) {
                query = query + "&";
            }
        }
        // The reply is parsed as a JsonObject and handed to PasswordRulesSuccessListener as it is.
        // Failures also receive the AccountService, for its Context.
        JsonApiRequest request = new JsonApiRequest<>(Request.Method.GET, AppUtils.getStringPref(accountService.context, "BaseUrl") + "/agc/accountcfg/password/policy?" + query,
                new TypeToken<JsonObject>() {
                }.getType(), new GsonBuilder().serializeNulls().create(), new PasswordRulesSuccessListener(requestListener),
                new PasswordRulesErrorListener(accountService, requestListener));
        request.headers = AccountService.buildHeaders(accountService.context);
        Log.i("AccessLogs", "IGPasswordRules API header ");
        // The logged headers come from a second buildHeaders call, not from the map attached to
        // the request.
        Iterator iterator = AccountService.buildHeaders(accountService.context).entrySet().iterator();
        while (iterator.hasNext()) {
            Log.i("AccessLogs", "IGIPasswordRules API header param " + iterator.next());
        }
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        (accountService.requestQueue = Identify.instance.getRequestQueue()).add(request);
    }

    @Override
    public final void loadApprovals(RequestResultListener requestListener) {
        ActivityService activityService = ActivityService.getInstance((Context) this.secondary);
        Gson gson = new GsonBuilder().serializeNulls().create();
        FetchWorkflowsSuccessListener successListener = new FetchWorkflowsSuccessListener(activityService, requestListener);
        FetchWorkflowsErrorListener errorListener = new FetchWorkflowsErrorListener(requestListener);
        // Sends a SCIM search as a POST to /arm/workflows/.search. The filter below limits results
        // to workflows whose activityMode equals "AUTH".
        JsonApiRequest request = new JsonApiRequest<>(Request.Method.POST, AppUtils.getStringPref(activityService.context, "BaseUrl") + "/arm/workflows/.search",
                new TypeToken<JsonObject>() {
                }.getType(), gson, successListener, errorListener);
        JsonObject body = new JsonObject();
        JsonArray schemas = new JsonArray();
        schemas.add("urn:ietf:params:scim:api:messages:2.0:SearchRequest");
        body.add("schemas", schemas);
        body.addProperty("filter",
                "urn:ibm:params:scim:schemas:extension:bean:arm:2.0:Workflow:activityMode eq \"AUTH\"");
        Log.e("AccessLogs", "FetchWorkflows API body " + body.toString());
        request.body = body;
        request.headers = ActivityService.getAuthHeaders(activityService.context);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        // With no network, the callback gets a NoConnectionError under GET_IGI_APPROVALS at once.
        // Nothing is queued, so neither listener above is ever called.
        if (AppUtils.isNetworkAvailable(activityService.context)) {
            Identify.instance.getRequestQueue().add(request);
        } else {
            requestListener.onFailure(RequestTags.GET_IGI_APPROVALS, new NoConnectionError());
        }
    }

    @Override
    public final void fetchActivityDetails(RequestResultListener requestListener, String detailUrl) {
        ActivityService activityService = ActivityService.getInstance((Context) this.secondary);
        // detailUrl is appended after /arm/requests/ without URL encoding.
        String url = AppUtils.getStringPref(activityService.context, "BaseUrl") + "/arm/requests/" + detailUrl;
        Log.e("AccessLogs", "Activity Details API url " + url);
        Request request = new CustomRequest(Request.Method.GET, url, ActivityService.getAuthHeaders(activityService.context),
                new ActivityDetailsSuccessListener(requestListener), new ActivityDetailsErrorListener(requestListener));
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        Identify.instance.getRequestQueue().add(request);
    }

    @Override
    public final void sendBack(WorkFlowActivity workFlowActivity) {
        ActivityService activityService = ActivityService.getInstance((Context) this.secondary);
        String comments = workFlowActivity.getComments();
        String workFlowID = workFlowActivity.getWorkFlowID();
        try {
            // URLEncoder form-encodes each value, so a space becomes "+" and "/" becomes "%2F",
            // which keeps each value inside its own URL segment or parameter. A null comment or
            // workflow id makes URLEncoder throw NullPointerException.
            comments = URLEncoder.encode(comments, "UTF-8");
            workFlowID = URLEncoder.encode(workFlowID, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("AccessLogs", "Sendback API encoding comment", e);
        }
        // The activity id goes into the path without encoding.
        String url = AppUtils.getStringPref(activityService.context, "BaseUrl") + "/arm/" + workFlowID
                + "/requests/redirect/back/" + workFlowActivity.getId() + "?&notes=" + comments;
        Log.e("AccessLogs", "Sendback API url " + url);
        // No caller callback is involved. The outcome shows only through RedirectionResponse,
        // which SendbackSuccessListener sets to success and SendbackErrorListener gives an error
        // model.
        Request request = new CustomRequest(Request.Method.GET, url, ActivityService.getAuthHeaders(activityService.context),
                new SendbackSuccessListener(), new SendbackErrorListener(activityService));
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        Identify.instance.getRequestQueue().add(request);
    }

    @Override
    public final void fetchRedirectUsers(String workFlowID) {
        ActivityService activityService = ActivityService.getInstance((Context) this.secondary);
        try {
            // The workflow id is form-encoded so that it stays a single path segment.
            workFlowID = URLEncoder.encode(workFlowID, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("AccessLogs", "fetchRedirectUser API encoding workflowid ", e);
        }
        String url = AppUtils.getStringPref(activityService.context, "BaseUrl") + "/arm/" + workFlowID + "/users/redirect/.search";
        Log.e("AccessLogs", "fetchRedirectUser API url " + url);
        // Sends a SCIM SearchRequest that has only "schemas" and no filter.
        // RedirectUserSuccessListener stores the returned users in RedirectResponse; no caller
        // callback is taken.
        JsonApiRequest request = new JsonApiRequest<>(Request.Method.POST, url, new TypeToken<JsonObject>() {
        }.getType(), new GsonBuilder().serializeNulls().create(),
                new RedirectUserSuccessListener(), new FetchRedirectUserErrorListener(activityService));
        JsonObject body = new JsonObject();
        JsonArray schemas = new JsonArray();
        schemas.add("urn:ietf:params:scim:api:messages:2.0:SearchRequest");
        body.add("schemas", schemas);
        request.body = body;
        Log.e("AccessLogs", "fetchRedirectUser API body  " + body.toString());
        Log.i("AccessLogs", "fetchRedirectUser API header ");
        Iterator iterator = ActivityService.getAuthHeaders(activityService.context).entrySet().iterator();
        while (iterator.hasNext()) {
            Log.i("AccessLogs", "fetchRedirectUser API header param " + iterator.next());
        }
        request.headers = ActivityService.getAuthHeaders(activityService.context);
        // This request gets the same 60 s, no-retry policy, but caching is not turned off here.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        Identify.instance.getRequestQueue().add(request);
    }

    @Override
    public final void redirect(WorkFlowActivity workFlowActivity, String redirectedPersonUid) {
        ActivityService activityService = ActivityService.getInstance((Context) this.secondary);
        String comments = workFlowActivity.getComments();
        String workFlowID = workFlowActivity.getWorkFlowID();
        try {
            comments = URLEncoder.encode(comments, "UTF-8");
            workFlowID = URLEncoder.encode(workFlowID, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("AccessLogs", "Redirect API encoding comment", e);
        }
        String url = AppUtils.getStringPref(activityService.context, "BaseUrl") + "/arm/" + workFlowID + "/requests/redirect/"
                + workFlowActivity.getId() + "?userId=" + redirectedPersonUid + "&notes=" + comments;
        Log.e("AccessLogs", "Redirect API url " + url);
        // These listeners write to the same RedirectionResponse singleton as sendBack's, so
        // results of both operations land in one place.
        Request request = new CustomRequest(Request.Method.GET, url, ActivityService.getAuthHeaders(activityService.context),
                new RedirectSuccessListener(), new RedirectErrorListener(activityService));
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
        Identify.instance.getRequestQueue().add(request);
    }

    @Override
    public final void approve(RequestResultListener requestListener, List workFlowActivities) {
        // approve and reject differ only in the flag passed to performAction: true here, false in
        // reject.
        ActivityService.getInstance((Context) this.secondary).performAction(requestListener, workFlowActivities, true);
    }

    @Override
    public final void reject(RequestResultListener requestListener, List workFlowActivities) {
        ActivityService.getInstance((Context) this.secondary).performAction(requestListener, workFlowActivities, false);
    }

    @Override
    public final Object convert(ResponseBody responseBody) throws IOException {
        Gson gson = (Gson) this.primary;
        // charStream() gives the body's reader, with the charset of its media type or UTF-8.
        Reader responseReader = responseBody.charStream();
        // newJsonReader applies the Gson instance's reader settings, such as leniency, to this
        // stream.
        JsonReader jsonReader = gson.newJsonReader(responseReader);
        Object read;
        try {
            read = ((TypeAdapter) this.secondary).read(jsonReader);
            // After one value has been read, anything other than end-of-document is trailing
            // content and is rejected; input "{}{}" fails here.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
        } finally {
            // The body is closed whether reading succeeds or throws.
            responseBody.close();
        }
        return read;
    }
}
