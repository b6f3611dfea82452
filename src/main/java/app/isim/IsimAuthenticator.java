/*
 * Holds the state of one ISIM login (context, credentials, base URL, session ID, request queue and
 * cookie manager) together with the listeners that finish it. Credentials are POSTed to
 * j_security_check, where a successful reply means the credentials were rejected. An error reply
 * is where the session cookies are read from the cookie manager and saved as JsessionID and
 * LTPAToken, followed by a GET of the password configuration. Every path ends in exactly one
 * callback tagged AUTH_REQ_ISIM.
 */
package app.isim;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.model.AuthResponse;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

import java.net.CookieManager;
import java.util.HashMap;
import java.util.Locale;

import api.CustomRequest;
import api.RequestResultListener;
import app.util.AppUtils;

public final class IsimAuthenticator {

    public static IsimAuthenticator instance;
    public Context context;
    /**
     * Session ID sent in the login cookie by buildHeaders; it is filled from the HeaderJsessionID
     * preference before the POST.
     */
    public String jsessionId;

    public RequestResultListener callback;
    public RequestQueue requestQueue;
    /**
     * Must be non-null when ltpaErrorListener runs. Its cookie store supplies the session and LTPA
     * values and is then emptied.
     */
    public CookieManager cookieManager;
    public String baseUrl;
    public String username;
    public String password;

    public IsimAuthenticator(Context context) {
        this.context = context;
    }

    /**
     * Builds request headers for one of four fixed paths, matched by exact string equality on
     * type. Any other type gets only Accept-Language, mapped from the locale the same way as
     * IsimApiClient.getHeaders. The login case puts username and the current jsessionId into the
     * cookie, so both must be set first.
     */
    public HashMap buildHeaders(String type) {
        HashMap<String, String> headers = new HashMap<>();
        Locale locale = Locale.getDefault();
        String language_code = locale.toString();
        if (language_code.contains("TW")) {
            headers.put("Accept-Language", "zh-TW");
        } else if (language_code.contains("CN")) {
            headers.put("Accept-Language", "zh-CN");
        } else if (language_code.contains("BR")) {
            headers.put("Accept-Language", "pt-BR");
        } else {
            headers.put("Accept-Language", Locale.getDefault().getLanguage());
        }

        switch (type) {
            case "/restlogin/j_security_check":
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // The non-session cookies are appended directly after the JSESSIONID value, with
                // no separator added here.
                headers.put("Cookie", "j_username_tmp=" + username
                        + ";j_password_tmp=;JSESSIONID=" + jsessionId + AppUtils.getStringPref(context, "IdentifyNonSessionCookies"));
                break;
            case "/ui/ibm_security_logout":
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                break;
            case "/rest/password/configuration?attributes=isSSOEnabled,enforceCRSetupOnLogin":
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("X-Requested-With", "XMLHttpRequest");
                headers.put("Cookie", "JSESSIONID=" + AppUtils.getStringPref(context, "JsessionID")
                        + "; LtpaToken2=" + AppUtils.getStringPref(context, "LTPAToken")
                        + AppUtils.getStringPref(context, "IdentifyNonSessionCookies"));
                break;
            case "/restlogin/login.jsp":
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "*/*");
                break;
        }
        Log.i("AccessLogs", "ISIM " + type + " headers" + headers.keySet().toString());
        return headers;
    }


    /**
     * Success listener of the j_security_check POST. Any successful reply there is taken as
     * rejected credentials, and the callback fires before the ErrorModel is stored.
     */
    public Response.Listener<ResponseModel> invalidCredentialListener = new Response.Listener<ResponseModel>() {
        @Override
        public void onResponse(ResponseModel responseModel) {
            callback.onError(RequestTags.AUTH_REQ_ISIM, new AuthFailureError());

            ErrorModel errorModel = new ErrorModel();
            errorModel.setHeader(": (");
            errorModel.setSubHeader(context.getString(R.string.APPROVAL_ACTION_ERROR));
            errorModel.setMsg(context.getString(R.string.INVALID_CREDENTIAL_POPUP));
            errorModel.setButtonText(context.getString(R.string.OK));
            AuthResponse.getInstance().setError(errorModel);
        }
    };

    public Response.ErrorListener ltpaErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("AccessLogs", "ISIM ltpa API error ", error);
            // The session cookies set by the login call are kept before the password configuration is read
            if (cookieManager.getCookieStore().getCookies() != null) {
                if (cookieManager.getCookieStore().getCookies().size() > 1) {
                    AppUtils.putStringPref(context, "JsessionID", cookieManager.getCookieStore().getCookies().get(0).getValue());
                    AppUtils.putStringPref(context, "LTPAToken", cookieManager.getCookieStore().getCookies().get(1).getValue());
                    // Once both values are saved, the store is cleared and HeaderJsessionID is
                    // removed, so neither carries over into a later login.
                    cookieManager.getCookieStore().removeAll();
                    AppUtils.removePref(context, "HeaderJsessionID");

                    String url = baseUrl + "/rest/password/configuration?attributes=isSSOEnabled,enforceCRSetupOnLogin";
                    CustomRequest request = new CustomRequest(Request.Method.GET,
                            url, buildHeaders("/rest/password/configuration?attributes=isSSOEnabled,enforceCRSetupOnLogin"), new Response.Listener<ResponseModel>() {
                        @Override
                        public void onResponse(ResponseModel passwordConfigResponse) {
                            Log.e("AccessLogs", "ISIM PasswordConfig API success " + passwordConfigResponse.getResponse());
                            // The config is stored only once it parses; the login succeeds either way.
                            try {
                                JsonParser parser = new JsonParser();
                                // The cast throws ClassCastException when the body is valid JSON
                                // but not an object, such as an array. That case is caught
                                // together with syntax errors.
                                JsonObject jsonObject = (JsonObject) parser.parse(passwordConfigResponse.getResponse());
                                AppUtils.putStringPref(context, "ISIMPAsswordConfig", passwordConfigResponse.getResponse());
                            } catch (JsonSyntaxException | ClassCastException e) {
                                // a config that does not parse is not kept
                            }
                            callback.onSuccess(RequestTags.AUTH_REQ_ISIM, true);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("AccessLogs", "ISIM PasswordConfig API error ", error);
                            // A failed configuration read does not fail the login, because the
                            // session values are already stored.
                            callback.onSuccess(RequestTags.AUTH_REQ_ISIM, true);
                        }
                    });
                    // Caching is turned off so each login fetches the configuration fresh.
                    request.setShouldCache(false);

                    requestQueue = Identify.instance.getRequestQueue();
                    requestQueue.add(request);
                } else {
                    callback.onError(RequestTags.AUTH_REQ_ISIM, new AuthFailureError());
                }
            } else {
                callback.onError(RequestTags.AUTH_REQ_ISIM, new AuthFailureError());
            }
        }
    };

}
