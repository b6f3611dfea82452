/*
 * Drives the forgot-password and change-password flows against the identity server's REST API.
 * Each request method builds the URL, headers and body, replaces the shared liveData field with a
 * fresh MutableLiveData, adds a CustomRequest to the shared Volley queue and returns that
 * LiveData. The listener classes call back into onResponse or onError with a RequestTags value,
 * and those post a ForgotPasswordLiveData of data and error to whatever liveData is current. State
 * also passes between calls through string prefs: the user-details reply stores CSRFToken and
 * SystemUsrRequestFor, which the admin headers and resetPassword read later. Listeners reach this
 * object only through the static instance, so getInstance must run before any request is sent.
 */
package app.auth2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.base.BaseActivity2;
import api.CustomRequest;
import api.RequestResultListener;
import app.util.AppUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ibm.security.Exception.ISIMServerException;
import com.ibm.security.Identify;
import com.ibm.security.model.ChallengeResponse;
import com.ibm.security.model.ForgotPasswordLiveData;
import com.ibm.security.model.ISIMErrorModel;
import com.ibm.security.model.ISIMpasswordRules;
import com.ibm.security.model.PasswordConfig;
import com.ibm.security.model.QuestionLookup;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;
import com.ibm.security.ui.ForgotChangePasswordActivity;
import com.android.volley.NetworkResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class PasswordViewModel extends ViewModel implements RequestResultListener
{
    /**
     * Used for the pref reads and writes here and by SysUserDetailsListener; it is the context
     * given to the first getInstance call.
     */
    public Context context;
    /**
     * Replaced by each request method, while onResponse and onError post to whatever object it
     * holds when the callback arrives, so a reply to an earlier request lands on the LiveData of
     * the newest one.
     */
    public MutableLiveData<ForgotPasswordLiveData> liveData;
    /**
     * Read by the Volley listener classes to route their callbacks; it stays null until
     * getInstance runs.
     */
    public static PasswordViewModel instance;

    public PasswordViewModel(Context context)
    {
        this.context = context;
    }

    /**
     * Creates the instance on the first call only; later calls return that same object and ignore
     * their context argument.
     */
    public static PasswordViewModel getInstance(Context context)
    {
        if (null == instance)
            instance = new PasswordViewModel(context);
        return instance;
    }

    // true when the default locale's name contains the given region or language part
    private static boolean localeContains(String part)
    {
        // Locale.toString joins language and country with an underscore, e.g. zh_TW, so a check
        // for TW also matches any other language paired with that country code.
        return Locale.getDefault().toString().contains(part);
    }

    //LOOKUP USER API METHOD
    public final MutableLiveData<ForgotPasswordLiveData> lookupQuestions(String endPoint, String sUserName)
    {
        liveData = new MutableLiveData<>();

        // Removes every cookie from the shared cookie store before the lookup, so this request and
        // later ones start from an empty store.
        Identify.instance.getCookieManager().getCookieStore().removeAll();
        CustomRequest sRequest;

        // An endpoint E and user jdoe give E/rest/password/challengeresponse/jdoe; the user name
        // goes into the path as given.
        String sURL = endPoint + "/rest/password/challengeresponse/" + sUserName;
        HashMap<String, String> mHeaders = new HashMap<>();
        // TW is tested before CN and BR, so the first match wins; any other locale sends only its
        // language, e.g. fr for fr_FR.
        if (localeContains("TW"))
            mHeaders.put("Accept-Language", "zh-TW");
        else if (localeContains("CN"))
            mHeaders.put("Accept-Language", "zh-CN");
        else if (localeContains("BR"))
            mHeaders.put("Accept-Language", "pt-BR");
        else
            mHeaders.put("Accept-Language", Locale.getDefault().getLanguage());

        // Here the map holds only Accept-Language, so the whole map is logged.
        Log.e("AccessLogs", "ISIM FPLookup API headers" + mHeaders.toString());

        // Both listeners call back through the static instance with tag ISIM_FP_QUESTION_LOOKUP,
        // so the reply is parsed in onResponse below.
        QuestionLookupSuccessListener mLookupSuccess = new QuestionLookupSuccessListener();
        QuestionLookupErrorListener mLookupError = new QuestionLookupErrorListener();

        sRequest = new CustomRequest(Request.Method.GET, sURL, mHeaders, mLookupSuccess, mLookupError);
        // Turns off Volley's response cache so each lookup goes to the server.
        sRequest.setShouldCache(false);
        Identify.instance.getRequestQueue().add(sRequest);

        return liveData;
    }

    public final MutableLiveData<ForgotPasswordLiveData> getChallengeQuestions(String isimEndPoint)
    {
        liveData = new MutableLiveData<>();

        String sURL = isimEndPoint + "/rest/password/challengeresponse";
        // Uses form-encoded admin headers without a CSRF token; the reply comes back under
        // ISIM_FP_ADMIN and is parsed into QuestionLookup like a user lookup.
        CustomRequest sRequest = new CustomRequest(Request.Method.GET, sURL, getAdminHeaders(false), new AdminSuccessListener(), new AdminErrorListener());
        sRequest.setShouldCache(false);
        Identify.instance.getRequestQueue().add(sRequest);

        return liveData;
    }

    public final HashMap<String, String> getAdminHeaders(boolean needCSRF)
    {
        HashMap<String, String> mHeader = new HashMap<>();
        mHeader.put("Accept-Encoding", "gzip,deflate");

        if (localeContains("TW"))
            mHeader.put("Accept-Language", "zh-TW");
        else if (localeContains("CN"))
            mHeader.put("Accept-Language", "zh-CN");
        else if (localeContains("BR"))
            mHeader.put("Accept-Language", "pt-BR");
        else
            mHeader.put("Accept-Language", Locale.getDefault().getLanguage());

        // SystemUsrRequestFor is written by SysUserDetailsListener, so this header only carries a
        // value after getUserDetails has succeeded.
        mHeader.put("com.ibm.isim.rest.requestFor", AppUtils.getStringPref(context, "SystemUsrRequestFor"));
        mHeader.put("X-Requested-With", "XMLHttpRequest");

        // With needCSRF the request is sent as JSON and carries the CSRFToken pref, also stored by
        // SysUserDetailsListener; without it the content type is form-encoded and no token is
        // sent.
        if (needCSRF)
        {
            mHeader.put("Content-Type", "application/json");
            mHeader.put("CSRFToken", AppUtils.getStringPref(context, "CSRFToken"));
            mHeader.put("handleAs", "json");
        }
        else {
            mHeader.put("Content-Type", "application/x-www-form-urlencoded");
        }

        // Example: JsessionID abc and LTPAToken xyz give JSESSIONID=abc;LtpaToken2=xyz followed
        // directly by the IdentifyNonSessionCookies pref, with no separator added here.
        mHeader.put("Cookie", "JSESSIONID=" + AppUtils.getStringPref(context, "JsessionID") + ";" + "LtpaToken2=" + AppUtils.getStringPref(context, "LTPAToken") + AppUtils.getStringPref(context, "IdentifyNonSessionCookies"));

        // only header names are logged, the values carry session cookies and tokens
        Log.e("AccessLogs", "ISIM adminConfig API headers" + mHeader.keySet().toString());
        return mHeader;
    }

    @SuppressWarnings("unchecked")
    public final HashMap<String, String> getJsonHeaders(boolean needCSRF) {
        HashMap mHeader= new HashMap<>();
        mHeader.put("Content-Type", "application/json; charset=utf-8");

        if (localeContains("TW"))
            mHeader.put("Accept-Language", "zh-TW");
        else if (localeContains("CN"))
            mHeader.put("Accept-Language", "zh-CN");
        else if (localeContains("BR"))
            mHeader.put("Accept-Language", "pt-BR");
        else
            mHeader.put("Accept-Language", Locale.getDefault().getLanguage());

        if (needCSRF)
        {
            // With needCSRF this map also sets a cumulate method override and sends only the
            // non-session cookies, not JSESSIONID or LtpaToken2.
            mHeader.put("X-HTTP-Method-Override", "cumulate");
            mHeader.put("Cookie", AppUtils.getStringPref(context, "IdentifyNonSessionCookies"));
            mHeader.put("CSRFToken", AppUtils.getStringPref(context, "CSRFToken"));
        }
        return mHeader;
    }

    @Override
    public final void onResponse(RequestTags rTag, Object response)
    {
        // Tags not listed here post nothing, so observers of liveData get no value for them.
        switch(rTag)
        {
            case ISIM_FP_SUBMIT_QA:
                liveData.postValue(new ForgotPasswordLiveData(response, null));
                break;

            case ISIM_FP_QUESTION_LOOKUP:
                try
                {
                    // The cast throws ClassCastException when the body is valid JSON but not an
                    // object, e.g. an array; that and syntax errors become a ParseError, which
                    // onError posts as the failure.
                    JsonObject mResponse = (JsonObject) new JsonParser().parse(((ResponseModel)response).getResponse());
                    QuestionLookup mQuestionsLookup = new Gson().fromJson(mResponse.getAsJsonObject(), QuestionLookup.class);
                    liveData.postValue(new ForgotPasswordLiveData(mQuestionsLookup, null));
                }
                    catch (ClassCastException | JsonSyntaxException jse)
                    {
                        onError(rTag, new ParseError(jse));
                    }
                break;

            case ISIM_FP_ADMIN:
                try
                {
                    // Parsed exactly like the user lookup reply, into a QuestionLookup.
                    JsonObject userResponse = (JsonObject) new JsonParser().parse(((ResponseModel)response).getResponse());
                    QuestionLookup mQuestionLookup = new Gson().fromJson(userResponse.getAsJsonObject(), QuestionLookup.class);
                    liveData.postValue(new ForgotPasswordLiveData(mQuestionLookup, null));
                }
                    catch (ClassCastException | JsonSyntaxException jse)
                    {
                        onError(rTag, new ParseError(jse));
                    }
                break;

            case ISIM_FP_CHANGE_PASS_RULES:
                try
                {
                    JsonObject temp = (JsonObject) new JsonParser().parse(((ResponseModel)response).getResponse());
                    // A missing passwordRules key yields null here, Gson returns null for a null
                    // element, and the next line turns that into an empty list, so observers never
                    // get null rules.
                    JsonArray mPassRulesArray = temp.getAsJsonArray("passwordRules");
                    ISIMpasswordRules[] mPassRules = new Gson().fromJson(mPassRulesArray, ISIMpasswordRules[].class);
                    List<ISIMpasswordRules> mPasswdRules = mPassRules == null ? new ArrayList<>() : Arrays.asList(mPassRules);
                    liveData.postValue(new ForgotPasswordLiveData(mPasswdRules, null));
                }
                    catch (ClassCastException | JsonSyntaxException cce) {
                        // Parse failures for this tag are posted as an AuthFailureError, not a
                        // ParseError.
                        onError(rTag, new AuthFailureError());
                    }
                break;

            case ISIM_CHANGE_PASS:
                try
                {
                    // The reply body is not read; any success reply posts TRUE.
                    liveData.postValue(new ForgotPasswordLiveData(Boolean.TRUE, null));
                }
                    catch (ClassCastException | JsonSyntaxException cce)
                    {
                        onError(rTag, cce);
                    }
                break;

            case ISIM_PASS_CONFIG:
                ResponseModel resModel = (ResponseModel) response;
                // The raw config string is stored only once it parses, so a malformed body never
                // ends up in prefs.
                try
                {
                    JsonObject mResponse = (JsonObject) new JsonParser().parse(resModel.getResponse());
                    PasswordConfig passwordConfig = new Gson().fromJson(mResponse.getAsJsonObject(), PasswordConfig.class);
                    // Stores the raw body string under this key, not the parsed object.
                    AppUtils.putStringPref(context, "ISIMPAsswordConfig", resModel.getResponse());
                    liveData.postValue(new ForgotPasswordLiveData(passwordConfig, null));
                }
                    catch (ClassCastException | JsonSyntaxException cce)
                    {
                        onError(rTag, new ParseError(cce));
                    }
                break;

            case ISIM_USER_DETAILS:
                // The JsonObject passed in by SysUserDetailsListener is not read; observers only
                // get the string success.
                liveData.postValue(new ForgotPasswordLiveData("success", null));
                break;
        }
    }

    /**
     * Only ISIM_FP_QUESTION_LOOKUP to ISIM_USER_DETAILS post anything. Errors for any other tag are dropped, and observers
     * never see them.
     */
    @Override
    public final void onError(RequestTags rTag, Exception e)
    {
        switch (rTag)
        {
            case ISIM_FP_QUESTION_LOOKUP:
            case ISIM_FP_ADMIN:
            case ISIM_FP_SUBMIT_QA:
            case ISIM_FP_CHANGE_PASS_RULES:
            case ISIM_CHANGE_PASS:
            case ISIM_PASS_CONFIG:
            case ISIM_USER_DETAILS:
                // networkResponse is null when no HTTP reply arrived, e.g. on a timeout, so such
                // errors skip the 400 handling; every post in this method carries FALSE as its
                // data.
                NetworkResponse error = ((VolleyError)e).networkResponse;
                // Only when statusCode equals 400 is data read. Every other case falls through to
                // the generic post below.
                if(error != null && error.statusCode == 400)
                {
                    // Decodes the body bytes with the platform default charset.
                    String errorMessage = new String(error.data);
                    if(!TextUtils.isEmpty(errorMessage))
                        if(errorMessage.equalsIgnoreCase("com.ibm.isim.ui.SESSION_EXPIRED") || errorMessage.equalsIgnoreCase("com.ibm.isim.ui.HTTP_ERROR"))
                        {
                            // The two sentinel bodies, matched ignoring case, are posted as a new
                            // AuthFailureError in place of the original error.
                            AuthFailureError authError = new AuthFailureError();
                            liveData.postValue(new ForgotPasswordLiveData(Boolean.FALSE, authError));
                            break;
                        } else {
                            try
                            {
                                // Any other 400 body is read as an ISIMErrorModel object and
                                // wrapped in an ISIMServerException; text that is not JSON, or
                                // JSON that is not an object, throws one of the caught exceptions
                                // and the original error is posted instead.
                                JsonObject jsonObj = new JsonParser().parse(errorMessage).getAsJsonObject();
                                ISIMErrorModel mError = new Gson().fromJson(jsonObj.getAsJsonObject(), ISIMErrorModel.class);
                                ISIMServerException mISIMServerException = new ISIMServerException();
                                mISIMServerException.errorModel = mError;
                                liveData.postValue(new ForgotPasswordLiveData(Boolean.FALSE, mISIMServerException));
                                break;
                            } catch (JsonSyntaxException | IllegalStateException me) {
                                liveData.postValue(new ForgotPasswordLiveData(Boolean.FALSE, e));
                                break;
                            }
                        }
                }
                liveData.postValue(new ForgotPasswordLiveData(Boolean.FALSE, e));
                break;
        }
    }

    // SYSTEM USER DETAILS API CALL
    public final MutableLiveData<ForgotPasswordLiveData> getUserDetails(BaseActivity2 context, String baseUrl){
        liveData = new MutableLiveData<>();
        // An empty or null baseUrl falls back to the BaseUrl pref, read through the activity
        // parameter that shadows the field; the cookie prefs below use this.context.
        if(TextUtils.isEmpty(baseUrl))
            baseUrl = AppUtils.getStringPref(context, "BaseUrl");
        String submitUrl = baseUrl + "/rest/systemusers/me";

        HashMap<String, String> mHeaders = new HashMap<>();
        mHeaders.put("Content-Type", "application/x-www-form-urlencoded");
        // Unlike getAdminHeaders, this cookie string puts ; Path=/; between the session id and
        // LtpaToken2.
        String cookies = "JSESSIONID=" + AppUtils.getStringPref(this.context, "JsessionID")+"; Path=/; LtpaToken2="+AppUtils.getStringPref(this.context, "LTPAToken")+AppUtils.getStringPref(this.context, "IdentifyNonSessionCookies");
        mHeaders.put("Cookie", cookies);
        mHeaders.put("Cache-Control", "Cache-Control = private, max-age=0, no-cache");
        // only header names are logged, the values carry session cookies
        Log.e("AccessLogs", "ISIM sys user details API headers" + mHeaders.keySet().toString());

        // SysUserDetailsListener stores CSRFToken and SystemUsrRequestFor from the reply, then
        // calls onResponse or onError under ISIM_USER_DETAILS.
        com.android.volley.Response.Listener mSysUsrSucces = new SysUserDetailsListener(this);
        com.android.volley.Response.ErrorListener mSysUsrError = new UserDetailsErrorListener();

        CustomRequest customRequest = new CustomRequest(Request.Method.GET, submitUrl, mHeaders, mSysUsrSucces, mSysUsrError);
        customRequest.setShouldCache(false);
        Identify.instance.getRequestQueue().add(customRequest);

        return liveData;
    }

    //SUBMIT QA PASSWORDS API link
    public final MutableLiveData<ForgotPasswordLiveData> submitChallengeResponses(Context context, ArrayList<ChallengeResponse> qaList, String newPassword, String baseUrl) {
        liveData = new MutableLiveData<>();
        // An empty or null baseUrl falls back to the BaseUrl pref.
        if(TextUtils.isEmpty(baseUrl))
            baseUrl = AppUtils.getStringPref(context, "BaseUrl");

        String submitUrl = baseUrl+"/rest/password/challengeresponse";
        com.android.volley.Response.Listener mSuccess = new SubmitQaPasswordListener(this, baseUrl);
        com.android.volley.Response.ErrorListener mError = new SubmitQaFailureListener();

        // A PUT with JSON admin headers, so the CSRFToken pref from an earlier getUserDetails
        // reply must be set for the token header to carry a value.
        CustomRequest customRequest = new CustomRequest(Request.Method.PUT, submitUrl, getAdminHeaders(true), mSuccess, mError);
        customRequest.setShouldCache(false);

        JsonObject question = new JsonObject();
        JsonArray jArray = new JsonArray();
        // Builds one challenge/response object per entry, keeping list order.
        for(int i = 0; i<qaList.size(); i++){
            JsonObject jResponse = new JsonObject();
            jResponse.addProperty("challenge", qaList.get(i).getChallenge());
            // hashed answers are sent back empty
            if(qaList.get(i).getResponse().contains("SHA-256:"))
                jResponse.addProperty("response", "");
            else
                jResponse.addProperty("response", qaList.get(i).getResponse());
            jArray.add(jResponse);
        }

        // Body example:
        // {"password":"p","challengeResponses":[{"challenge":"q1","response":"a1"}]}; an answer
        // containing SHA-256: anywhere is sent as an empty string.
        question.addProperty("password", newPassword);
        question.add("challengeResponses", jArray);
        customRequest.body = question.toString();

        Identify.instance.getRequestQueue().add(customRequest);

        return liveData;
    }

    // RESET PASSWORD API CALL
    public final MutableLiveData<ForgotPasswordLiveData> resetPassword(ForgotChangePasswordActivity context, String newPassword, String transactionId, boolean isValidation)
    {
        liveData = new MutableLiveData<>();
        // Unlike the other request methods, the base URL always comes from the BaseUrl pref, with
        // no parameter to override it.
        String submitUrl = AppUtils.getStringPref(context, "BaseUrl")+"/rest/accounts/password";

        HashMap<String, String> mHeaders = new HashMap<>();
        mHeaders.put("Content-Type", "application/json;");
        mHeaders.put("Accept-Encoding", "gzip,deflate");
        if(localeContains("TW"))
            mHeaders.put("Accept-Language", "zh-TW");
        else if(localeContains("CN"))
            mHeaders.put("Accept-Language", "zh-CN");
        else if(localeContains("BR"))
            mHeaders.put("Accept-Language", "pt-BR");
        else
            mHeaders.put("Accept-Language", Locale.getDefault().getLanguage());

        // isValidation changes only this override header and the flag given to both listeners; the
        // URL and body stay the same.
        if(isValidation)
            mHeaders.put("X-HTTP-Method-Override", "validate-error-check-only");
        else
            mHeaders.put("X-HTTP-Method-Override", "submit-in-batch");

        // Sends the CSRFToken stored by SysUserDetailsListener and only the non-session cookies,
        // with no JSESSIONID or LtpaToken2.
        mHeaders.put("CSRFToken", AppUtils.getStringPref(this.context, "CSRFToken"));
        mHeaders.put("Cookie", AppUtils.getStringPref(this.context, "IdentifyNonSessionCookies"));
        mHeaders.put("X-Requested-With", "XMLHttpRequest");

        //New Form
        JsonObject job = new JsonObject();
        // Produces
        // {"_forms":[{"_inputs":[{"attribute":"erPassword","value":newPassword}]}],"transactionid":transactionId}.
        job.addProperty("attribute", "erPassword");
        job.addProperty("value", newPassword);
        JsonArray m_Inputs = new JsonArray();
        m_Inputs.add(job);
        JsonObject m_Form = new JsonObject();
        m_Form.add("_inputs", m_Inputs);
        JsonArray m_Forms = new JsonArray();
        m_Forms.add(m_Form);
        JsonObject m_Input = new JsonObject();
        m_Input.add("_forms", m_Forms);
        m_Input.addProperty("transactionid", transactionId);

        IsimFpRulesSuccessListener successJsonRequest = new IsimFpRulesSuccessListener(isValidation);

        IsimChangePassErrorListener errorListener = new IsimChangePassErrorListener(isValidation);
        CustomRequest customRequest  = new CustomRequest(Request.Method.PUT, submitUrl, mHeaders,
                successJsonRequest, errorListener);

        // The body is the JsonObject itself, whereas submitChallengeResponses assigns its body as
        // a string.
        customRequest.body = m_Input;
        customRequest.setShouldCache(false);
        Identify.instance.getRequestQueue().add(customRequest);

        return liveData;
    }
}
