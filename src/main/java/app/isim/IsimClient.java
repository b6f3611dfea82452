/*
 * Implements the ApprovalRequest operations by building Volley requests against the server address
 * stored in the BaseUrl preference and adding them to the shared queue from Identify.instance.
 * Each method returns at once, and results reach the caller through the RequestResultListener
 * handed to a per-request success or error listener; search is the exception, as its listeners get
 * the IsimApiClient instead. State is kept in shared singletons rather than here:
 * IsimAuthenticator for login and logout, AccountSession for accounts and passwords, IsimApiClient
 * for activities. fetchPasswordRules records the requestee flag on AccountSession and
 * changePassword reads it, so the rules call has to come first.
 */
package app.isim;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ibm.security.Identify;
import com.ibm.security.model.ISIMAccountModel;
import com.ibm.security.model.WorkFlowActivity;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import api.CustomRequest;
import api.RequestResultListener;
import app.util.AppUtils;
import approval.ApprovalRequest;

public final class IsimClient implements ApprovalRequest {

    public Context context;

    public IsimClient(Context context) {
        // Installs a fresh, empty CookieManager as the process-wide java.net default, so cookies
        // held by the previous default handler are no longer sent by connections that consult it.
        CookieHandler.setDefault(new CookieManager());
        this.context = context;
    }

    @Override
    public final void logout(RequestResultListener callback) {
        // Lazily creates the shared authenticator on first use; authenticate does the same check,
        // so either method may be the one that creates it.
        if (IsimAuthenticator.instance == null) {
            IsimAuthenticator.instance = new IsimAuthenticator(context);
        }
        IsimAuthenticator authenticator = IsimAuthenticator.instance;
        // Posts to the logout path with headers the authenticator builds for that same path; the
        // assignment below also stores the shared queue on the authenticator before the request is
        // added.
        CustomRequest request = new CustomRequest(Request.Method.POST,
                AppUtils.getStringPref(authenticator.context, "BaseUrl") + "/ui/ibm_security_logout",
                authenticator.buildHeaders("/ui/ibm_security_logout"), new LogoutSuccessListener(callback),
                new LogoutErrorListener(callback));
        (authenticator.requestQueue = Identify.instance.getRequestQueue()).add(request);
    }

    @Override
    public final void loadAccounts(RequestResultListener callback) {
        AccountSession session = AccountSession.getInstance(this.context);
        // Fetches the signed-in user's record; the response listener is given the session as well
        // as the callback, and the tag lets pending account requests be dropped together with the
        // queue's cancelAll.
        Request request = new CustomRequest(Request.Method.GET, AppUtils.getStringPref(session.context, "BaseUrl") + "/rest/systemusers/me",
                session.buildHeaders(), new AccountResponseListener(session, callback), new AccountErrorListener(callback));
        request.setTag("AccountRequestTag");
        (session.requestQueue = Identify.instance.getRequestQueue()).add(request);
    }

    @Override
    public final void loadApprovals(RequestResultListener callback) {
        IsimApiClient apiClient = IsimApiClient.getInstance(this.context);
        // Two independent requests go out, this one for the number of pending activities and the
        // next for the pending list itself; both report to the same callback, and Volley may
        // complete them in either order.
        Request countRequest = new CustomRequest(Request.Method.GET,
                AppUtils.getStringPref(apiClient.context, "BaseUrl") + "/rest/activities/count?status=PENDING",
                IsimApiClient.getHeaders(apiClient.context), new ActivityCountSuccessListener(callback),
                new ActivityCountErrorListener(callback));
        // Both requests carry the same tag, so one cancelAll with ActivityRequestTag drops
        // whichever is still pending.
        countRequest.setTag("ActivityRequestTag");
        Identify.instance.getRequestQueue().add(countRequest);
        // %2B is the encoded plus sign, so the server receives sort=+date; caching is turned off
        // for the list only, while the count request keeps Volley's default.
        Request activitiesRequest = new CustomRequest(Request.Method.GET,
                AppUtils.getStringPref(apiClient.context, "BaseUrl") + "/rest/activities?filterId=activityFilter&status=PENDING&sort=%2Bdate",
                IsimApiClient.getHeaders(apiClient.context), new ActivitiesSuccessListener(apiClient, callback),
                new ActivitiesErrorListener(callback));
        activitiesRequest.setTag("ActivityRequestTag");
        activitiesRequest.setShouldCache(false);
        Identify.instance.getRequestQueue().add(activitiesRequest);
    }

    @Override
    public final void approve(RequestResultListener callback, List selectedActivities) {
        // Same call as reject; only the final flag differs (true here, false there).
        IsimApiClient.getInstance(this.context).submitAction(callback, selectedActivities, true);
    }

    @Override
    public final void reject(RequestResultListener callback, List selectedActivities) {
        IsimApiClient.getInstance(this.context).submitAction(callback, selectedActivities, false);
    }

    @Override
    public final void fetchActivityDetails(RequestResultListener callback, String activityId) {
        return;
    }

    @Override
    public final void redirect(WorkFlowActivity workFlowActivity, String redirectedPersonUid) {
        return;
    }

    @Override
    public final void sendBack(WorkFlowActivity workFlowActivity) {
        return;
    }

    @Override
    public final void invalidateTokens(RequestResultListener callback) {
        return;
    }

    @Override
    public final void search(String activityName) {
        IsimApiClient apiClient = IsimApiClient.getInstance(this.context);
        String term;
        try {
            // keeps the search text from adding or altering query parameters
            term = activityName == null ? null : URLEncoder.encode(activityName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the Java platform, so this fallback to the raw text is
            // not expected to run.
            term = activityName;
        }
        // The same encoded term is wrapped in * on both sides for each of eight fields; e.g. the
        // text a b encodes to a+b and gives activityName=*a+b*&accessName=*a+b* and so on, with
        // the same pending filter and date sort as loadApprovals.
        Request request = new CustomRequest(Request.Method.GET,
                new StringBuilder().append(AppUtils.getStringPref(apiClient.context, "BaseUrl"))
                .append("/rest/activities").append("?filterId=activityFilter&status=PENDING&activityName=*").append(term)
                .append("*&accessName=*").append(term).append("*&serviceName=*").append(term).append("*&requesteeName=*")
                .append(term).append("*&requesterName=*").append(term).append("*&participantName=*").append(term)
                .append("*&badgeText=*").append(term).append("*&justification=*").append(term).append("*&sort=%2Bdate").toString(),
                IsimApiClient.getHeaders(apiClient.context), new SearchActivitiesSuccessListener(apiClient),
                new SearchActivitiesErrorListener(apiClient));
        // With caching off, a repeated search for the same text goes to the server instead of
        // being answered from Volley's response cache.
        request.setShouldCache(false);
        Identify.instance.getRequestQueue().add(request);
    }

    @Override
    public final void fetchRedirectUsers(String workFlowID) {
        return;
    }

    @Override
    public final void authenticate(String username, String password, String baseUrl, RequestResultListener callback) {
        if (IsimAuthenticator.instance == null) {
            IsimAuthenticator.instance = new IsimAuthenticator(context);
        }
        IsimAuthenticator authenticator = IsimAuthenticator.instance;
        // Base URL, callback and credentials are stored on the shared authenticator, which is
        // passed to both listeners below; a later authenticate call overwrites them.
        authenticator.baseUrl = baseUrl;
        (authenticator.cookieManager = new CookieManager()).setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        CookieHandler.setDefault(authenticator.cookieManager);
        authenticator.callback = callback;
        authenticator.username = username;
        authenticator.password = password;
        // Removes the HeaderJsessionID preference first, so a value left from an earlier login is
        // not present while this one runs.
        AppUtils.removePref(authenticator.context, "HeaderJsessionID");
        // Unlike the other calls, the login URL is built from the baseUrl argument rather than the
        // BaseUrl preference.
        Request request = new CustomRequest(Request.Method.GET, baseUrl + "/restlogin/login.jsp",
                authenticator.buildHeaders("/restlogin/login.jsp"), new HeaderSessionAuthListener(authenticator, baseUrl),
                new AuthErrorListener(authenticator));
        request.setTag("AuthRequest");
        // A single attempt with a 60000 ms (60 s) timeout; with zero retries the 1.0 backoff
        // multiplier never comes into play.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        (authenticator.requestQueue = Identify.instance.getRequestQueue()).add(request);
    }

    @Override
    public final void syncISIMPasswordPolicy(RequestResultListener callback) {
        AccountSession session = AccountSession.getInstance(this.context);
        // Asks only for the isSynchPassword and isSSOEnabled settings, and caching is off so both
        // values are fetched again on every call.
        Request request = new CustomRequest(Request.Method.GET,
                AppUtils.getStringPref(session.context, "BaseUrl") + "/rest/password/configuration?attributes=isSynchPassword,isSSOEnabled",
                session.buildHeaders(), new PasswordConfigurationResponseListener(callback),
                new PasswordConfigurationErrorListener(callback));
        request.setShouldCache(false);
        (session.requestQueue = Identify.instance.getRequestQueue()).add(request);
    }

    @Override
    public final void fetchPasswordRules(RequestResultListener callback, List isimAccountModels, boolean requestee) {
        AccountSession session = AccountSession.getInstance(this.context);
        // Saved on the session singleton; changePassword reads this flag, not its own arguments,
        // to choose between a requestee and an accounts body, so this call must run before it.
        session.isRequestee = requestee;
        String url = AppUtils.getStringPref(session.context, "BaseUrl") + "/rest/accounts/password";
        HashMap headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The Cookie header is assembled by hand: JSESSIONID and LtpaToken2 joined by "; ", then
        // the IdentifyNonSessionCookies value appended with no separator, so any separator has to
        // be part of that stored value.
        headers.put("Cookie",
                new StringBuilder("JSESSIONID=").append(AppUtils.getStringPref(session.context, "JsessionID"))
                .append("; LtpaToken2=").append(AppUtils.getStringPref(session.context, "LTPAToken"))
                .append(AppUtils.getStringPref(session.context, "IdentifyNonSessionCookies")).toString());
        // The request is sent as a PUT and this override header names the operation;
        // changePassword uses the same URL with other override values.
        headers.put("X-HTTP-Method-Override", "cumulate");
        // Maps the default locale to a language tag: toString zh_TW gives zh-TW, zh_CN gives
        // zh-CN, pt_BR gives pt-BR, and anything else, e.g. en_US, sends only its language, en; TW
        // is tested before CN.
        if (Locale.getDefault().toString().contains("TW")) {
            headers.put("Accept-Language", "zh-TW");
        } else if (Locale.getDefault().toString().contains("CN")) {
            headers.put("Accept-Language", "zh-CN");
        } else if (Locale.getDefault().toString().contains("BR")) {
            headers.put("Accept-Language", "pt-BR");
        } else {
            headers.put("Accept-Language", Locale.getDefault().getLanguage());
        }
        headers.put("csrftoken", AppUtils.getStringPref(session.context, "CSRFToken"));
        // only header names are logged, the values carry the session cookies and the CSRF token
        Log.i("AccessLogs", "ISIM Change pass rules API headers" + headers.keySet().toString());
        PasswordRulesResponseListener responseListener = new PasswordRulesResponseListener(callback);
        PasswordRulesErrorListener errorListener = new PasswordRulesErrorListener(callback);
        CustomRequest request = new CustomRequest(Request.Method.PUT, url, headers, responseListener, errorListener);
        JsonObject body = new JsonObject();
        // In requestee mode only the first model is read, for its owner href, so the list needs at
        // least one element or get(0) throws; otherwise each model adds its accounts href, e.g.
        // two models give accounts:[{href:a},{href:b}].
        if (requestee) {
            JsonObject owner = new JsonObject();
            owner.addProperty("href", ((ISIMAccountModel) isimAccountModels.get(0)).getLinks().getOwner().getHref());
            body.add("requestee", owner);
        } else {
            JsonArray accounts = new JsonArray();
            for (int i = 0; i < isimAccountModels.size(); i++) {
                JsonObject account = new JsonObject();
                account.addProperty("href", ((ISIMAccountModel) isimAccountModels.get(i)).getLinks().getAccountsRef().getHref());
                accounts.add(account);
            }
            body.add("accounts", accounts);
        }
        request.body = body;
        request.setShouldCache(false);
        // Single attempt with a 60 s timeout; the backoff multiplier is 0 here against 1.0 in
        // authenticate, which makes no difference with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        (session.requestQueue = Identify.instance.getRequestQueue()).add(request);
    }

    @Override
    public final void changePassword(String oldPassword, String newPassword, List isimAccountModels, boolean checkOnly, RequestResultListener callback) {
        AccountSession session = AccountSession.getInstance(this.context);
        String url = AppUtils.getStringPref(session.context, "BaseUrl") + "/rest/accounts/password";
        HashMap headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Cookie",
                new StringBuilder("JSESSIONID=").append(AppUtils.getStringPref(session.context, "JsessionID"))
                .append("; LtpaToken2=").append(AppUtils.getStringPref(session.context, "LTPAToken"))
                .append(AppUtils.getStringPref(session.context, "IdentifyNonSessionCookies")).toString());
        // checkOnly picks the server operation, either a validation pass that only reports errors
        // or the real batch submission, and both listeners receive the same flag.
        if (checkOnly) {
            headers.put("X-HTTP-Method-Override", "validate-error-check-only");
        } else {
            headers.put("X-HTTP-Method-Override", "submit-in-batch");
        }
        headers.put("csrftoken", AppUtils.getStringPref(session.context, "CSRFToken"));
        // only header names are logged, the values carry the session cookies and the CSRF token
        Log.i("AccessLogs", "ISIM Change pass API headers" + headers.keySet().toString());
        ChangePasswordResponseListener responseListener = new ChangePasswordResponseListener(checkOnly, callback);
        ChangePasswordErrorListener errorListener = new ChangePasswordErrorListener(checkOnly, callback);
        CustomRequest request = new CustomRequest(Request.Method.PUT, url, headers, responseListener, errorListener);
        JsonObject body = new JsonObject();
        JsonArray accounts = new JsonArray();
        JsonObject requestee = new JsonObject();
        // The accounts array is always built from the list but is only sent when the requestee
        // flag left by fetchPasswordRules is false.
        for (int i = 0; i < isimAccountModels.size(); i++) {
            JsonObject account = new JsonObject();
            account.addProperty("href", ((ISIMAccountModel) isimAccountModels.get(i)).getLinks().getAccountsRef().getHref());
            accounts.add(account);
        }
        // In requestee mode the owner href comes from session.account, not from isimAccountModels,
        // so the list's contents are not sent in that case.
        if (session.isRequestee) {
            requestee.addProperty("href", session.account.getLinks().getOwner().getHref());
            body.add("requestee", requestee);
        } else {
            body.add("accounts", accounts);
        }
        // Resulting body: {accounts or requestee, _forms:[{_inputs:[{attribute:erPassword,
        // value:new}, {property:itimPassword, value:old}]}]}, with the second input present only
        // when checkOnly is false.
        JsonArray forms = new JsonArray();
        JsonObject form = new JsonObject();
        JsonArray inputs = new JsonArray();
        JsonObject passwordInput = new JsonObject();
        passwordInput.addProperty("attribute", "erPassword");
        passwordInput.addProperty("value", newPassword);
        inputs.add(passwordInput);
        // the current password is only sent with the actual submission, not with the validation check
        if (!checkOnly) {
            JsonObject currentPasswordInput = new JsonObject();
            currentPasswordInput.addProperty("property", "itimPassword");
            currentPasswordInput.addProperty("value", oldPassword);
            inputs.add(currentPasswordInput);
        }
        form.add("_inputs", inputs);
        forms.add(form);
        body.add("_forms", forms);
        request.setShouldCache(false);
        // Same single-attempt, 60 s policy as fetchPasswordRules.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
        request.body = body;
        (session.requestQueue = Identify.instance.getRequestQueue()).add(request);
    }
}
