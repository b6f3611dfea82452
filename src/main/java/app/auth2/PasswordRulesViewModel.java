/*
 * Turns password request results into LiveData posts through one shared instance.
 * fetchPasswordRules replaces rulesObserver and starts the request through ApprovalRequest.
 * Request listeners later call onResponse or onError with a RequestTags value, and that tag alone
 * decides how the payload is parsed and which holder gets it. Rules, validation and change results
 * go to rulesObserver, and sync results go to syncObserver. Each outcome is posted as a payload
 * and exception pair, with a null exception on success. ISIM change and sync failures also store
 * an error model on shared response singletons.
 */
package app.auth2;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ibm.security.identify.R;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ISIMPasswordRulesResponse;
import com.ibm.security.model.ISIMchangPassResponse;
import com.ibm.security.model.ISIMpasswordRules;
import com.ibm.security.model.PassRulesObserver;
import com.ibm.security.model.PasswordRulesModel;
import com.ibm.security.model.PasswordSyncModelAttrib;
import com.ibm.security.model.PasswordSyncObserver;
import com.ibm.security.request.RequestTags;

import approval.ApprovalRequest;
import api.RequestResultListener;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Routes password-rule, password-change and password-sync results into the current observer
 * fields; one shared instance serves every caller.
 */
public final class PasswordRulesViewModel extends ViewModel implements RequestResultListener {
    /**
     * Set only by getInstance; an object made with the public constructor is not stored here and
     * does not become the shared one.
     */
    public static PasswordRulesViewModel instance;
    /**
     * Whichever holder is current receives every rules, validation and change result, including
     * results of requests started before the latest fetchPasswordRules call.
     */
    public MutableLiveData<PassRulesObserver> rulesObserver;
    /**
     * No code in this class assigns this field, so it must be set before a GET_ISIM_PASS_SYNC
     * result or failure arrives; posting to a null holder throws a NullPointerException.
     */
    public MutableLiveData<PasswordSyncObserver> syncObserver;
    /**
     * Read only in onError, for resource strings and error models.
     */
    public Context context;

    public PasswordRulesViewModel(Context context) {
        this.context = context;
    }

    /**
     * Only the context given on the first call is kept; later calls return the existing instance
     * and ignore their argument.
     */
    public static PasswordRulesViewModel getInstance(Context context) {
        if (instance == null)
            instance = new PasswordRulesViewModel(context);
        return instance;
    }

    /**
     * Returns the new holder at once, still empty; its value is posted later by onResponse or
     * onError under the tag the request reports. mechanisms and isAccResetFlow pass to the request
     * unchanged.
     */
    public final MutableLiveData<PassRulesObserver> fetchPasswordRules(ApprovalRequest request, List mechanisms, boolean isAccResetFlow) {
        // A new holder is made per call and replaces the field, so late results of an earlier
        // request post into this newer one.
        rulesObserver = new MutableLiveData<>();
        // This object is handed over as the RequestResultListener, so the request's outcome comes
        // back through the methods below.
        request.fetchPasswordRules(this, mechanisms, isAccResetFlow);
        return rulesObserver;
    }

    @Override
    public final void onResponse(RequestTags tag, Object response) {
        // Tags with no case fall through and post nothing.
        switch (tag) {
            case GET_IGI_PASS_RULES:
                try {
                    // The response must already be a parsed JsonObject; a wrong type or bad JSON
                    // goes to onError, which posts an empty model with the error.
                    JsonObject responseObject = (JsonObject) response;
                    Log.e("AccessLogs", "IGIPasswordRules API success " + responseObject.toString());
                    // getAsJsonObject on a JsonObject returns the same object. Gson fills
                    // PasswordRulesModel from matching member names and skips members it has no
                    // field for.
                    PasswordRulesModel rulesModel = new Gson()
                            .fromJson(responseObject.getAsJsonObject(), PasswordRulesModel.class);
                    // Falls back to an empty model so observers never receive null.
                    if (rulesModel == null) {
                        rulesModel = new PasswordRulesModel();
                    }

                    // A null second argument marks success; every failure path in onError passes
                    // an exception there instead.
                    rulesObserver.postValue(new PassRulesObserver(rulesModel, null));
                } catch (ClassCastException | JsonSyntaxException e) {
                    // The caught exception is not passed on; observers receive a new
                    // AuthFailureError in its place.
                    onError(tag, new AuthFailureError());
                }
                break;
            case ISIM_CHANGE_PASS:
                // The shared change-password result is flagged successful before posting; onError
                // reuses the same instance and sets it back to false.
                ISIMchangPassResponse.getInstance().setSuccess(true);
                // The posted payload is the shared singleton itself, so a later failure that
                // changes it is also visible through this earlier post.
                rulesObserver.postValue(new PassRulesObserver(ISIMchangPassResponse.getInstance(), null));
                break;
            case IGI_CHNAGE_PASS:
                try {
                    // The response object is posted unchanged, without parsing.
                    rulesObserver.postValue(new PassRulesObserver(response, null));
                } catch (ClassCastException | JsonSyntaxException e) {
                    onError(tag, new AuthFailureError());
                }
                break;
            case GET_ISIM_PASS_RULES:
                try {
                    // The body arrives as a JSON string. A missing "passwordRules" member makes
                    // Gson return null, which becomes an empty list.
                    JsonObject allAccountResponse = new JsonParser().parse((String) response).getAsJsonObject();
                    ISIMpasswordRules[] rulesModel = new Gson()
                            .fromJson(allAccountResponse.getAsJsonArray("passwordRules"), ISIMpasswordRules[].class);
                    // Arrays.asList is fixed-size, so observers cannot add to or remove from the
                    // posted list.
                    List<ISIMpasswordRules> rules = rulesModel == null ? new ArrayList<>() : Arrays.asList(rulesModel);
                    rulesObserver.postValue(new PassRulesObserver(rules, null));
                } catch (ClassCastException | JsonSyntaxException e) {
                    onError(tag, new AuthFailureError());
                }
                break;
            // Parsed exactly like GET_ISIM_PASS_RULES; the tag differs only because
            // ChangePasswordResponseListener reports a check-only call under it.
            case VALIDATE_PASS_RULES:
                try {
                    JsonObject allAccountResponse = new JsonParser().parse((String) response).getAsJsonObject();
                    ISIMpasswordRules[] rulesModel = new Gson()
                            .fromJson(allAccountResponse.getAsJsonArray("passwordRules"), ISIMpasswordRules[].class);
                    List<ISIMpasswordRules> rules = rulesModel == null ? new ArrayList<>() : Arrays.asList(rulesModel);
                    rulesObserver.postValue(new PassRulesObserver(rules, null));
                } catch (ClassCastException | JsonSyntaxException e) {
                    onError(tag, new AuthFailureError());
                }
                break;
            case GET_ISIM_PASS_SYNC:
                try {
                    // Only the "_attributes" object of the sync response is mapped; other
                    // top-level members are ignored.
                    JsonObject syncPassResponse = (JsonObject) new JsonParser().parse((String) response);
                    PasswordSyncModelAttrib passwordSyncModelAttrib = new Gson()
                            .fromJson(syncPassResponse.getAsJsonObject("_attributes"), PasswordSyncModelAttrib.class);
                    syncObserver.postValue(new PasswordSyncObserver(passwordSyncModelAttrib, null));
                } catch (ClassCastException | JsonSyntaxException e) {
                    onError(tag, new AuthFailureError());
                }
                break;
        }
    }

    @Override
    public final void onError(RequestTags tag, Exception e) {
        // e is either a VolleyError from the request listeners or an AuthFailureError rerouted
        // from onResponse; the VolleyError casts below hold for both, since AuthFailureError
        // extends VolleyError.
        switch (tag) {
            case GET_IGI_PASS_RULES:
                // These failures, including parse failures rerouted from onResponse, carry an
                // empty model.
                rulesObserver.postValue(new PassRulesObserver(new PasswordRulesModel(), e));
                break;
            case ISIM_CHANGE_PASS:
                // These errors must be VolleyErrors, or this cast throws.
                VolleyError error = (VolleyError) e;
                NetworkResponse response = error.networkResponse;
                String jsonError = "";
                ErrorModel errorModel;
                // Only a 400 response is inspected. Two specific message bodies map to an
                // authentication error model, and any other 400 gets the generic request-failed
                // text.
                if (response != null && response.statusCode == 400) {
                    try {
                        // new String uses the platform default charset, which is UTF-8 on Android.
                        jsonError = new String(response.data);

                        Log.e("AccessLogs", "ISIM_CHANGE_PASS API error " + jsonError);
                        // The body must equal one of these names apart from letter case. A
                        // JSON-quoted form such as "com.ibm.isim.ui.SESSION_EXPIRED" with its
                        // quotes takes the generic branch.
                        if (jsonError.equalsIgnoreCase("com.ibm.isim.ui.SESSION_EXPIRED") ||
                                jsonError.equalsIgnoreCase("com.ibm.isim.ui.HTTP_ERROR")) {
                            errorModel = AppUtils.buildErrorModel(context, new AuthFailureError());
                        } else {
                            errorModel = new ErrorModel();
                            // Both texts come from string resources through the stored context.
                            errorModel.setSubHeader(context.getString(R.string.request_failed));
                            errorModel.setMsg(context.getString(R.string.YOUR_REQUEST_HAS_FAILED));
                        }
                    } catch (JsonSyntaxException exception) {
                        errorModel = AppUtils.buildErrorModel(context, error);
                    }
                } else {
                    // No network response, or any status other than 400, falls back to a model
                    // built from the error itself.
                    errorModel = AppUtils.buildErrorModel(context, error);
                }

                // The error is stored on the shared result before posting, so observers reading it
                // see this failure.
                ISIMchangPassResponse.getInstance().setSuccess(false);
                ISIMchangPassResponse.getInstance().setError(errorModel);

                // Observers get the original e, while the text to show is in the error model set
                // just above.
                rulesObserver.postValue(new PassRulesObserver(ISIMchangPassResponse.getInstance(), e));
                break;
            case IGI_CHNAGE_PASS:
                // These failures post no success object, so the exception supplies the message.
                rulesObserver.postValue(new PassRulesObserver((Object) null, e));
                break;
            case GET_ISIM_PASS_RULES:
                // Rerouted parse failures carry no network response, so they reach the final else
                // and keep their AuthFailureError.
                NetworkResponse response1 = ((VolleyError) e).networkResponse;
                String jsonError1 = "";
                // Session-expired and HTTP-error bodies are reported as a fresh AuthFailureError
                // instead of e, and every other failure keeps e. The payload is an empty list.
                if (response1 != null && response1.statusCode == 400) {
                    try {
                        jsonError1 = new String(response1.data);

                        Log.e("AccessLogs", "ISIM Activity Action API error " + jsonError1);
                        if (jsonError1.equalsIgnoreCase("com.ibm.isim.ui.SESSION_EXPIRED") ||
                                jsonError1.equalsIgnoreCase("com.ibm.isim.ui.HTTP_ERROR")) {
                            rulesObserver.postValue(new PassRulesObserver(new ArrayList<>(), new AuthFailureError()));
                        } else {
                            rulesObserver.postValue(new PassRulesObserver(new ArrayList<>(), e));
                        }
                    } catch (JsonSyntaxException e1) {
                        rulesObserver.postValue(new PassRulesObserver(new ArrayList<>(), e));
                    }
                } else {
                    // For example, a 500 reply or a request that got no reply at all posts an
                    // empty list with e unchanged.
                    rulesObserver.postValue(new PassRulesObserver(new ArrayList<>(), e));
                }
                break;
            case VALIDATE_PASS_RULES:
                NetworkResponse response2 = ((VolleyError) e).networkResponse;
                String jsonError2 = "";
                // Same checks as GET_ISIM_PASS_RULES, but the payload here is an empty model.
                if (response2 != null && response2.statusCode == 400) {
                    try {
                        jsonError2 = new String(response2.data);

                        Log.e("AccessLogs", "ISIM Activity Action API error " + jsonError2);
                        if (jsonError2.equalsIgnoreCase("com.ibm.isim.ui.SESSION_EXPIRED") ||
                                jsonError2.equalsIgnoreCase("com.ibm.isim.ui.HTTP_ERROR")) {
                            rulesObserver.postValue(new PassRulesObserver(new PasswordRulesModel(), new AuthFailureError()));
                        } else {
                            rulesObserver.postValue(new PassRulesObserver(new PasswordRulesModel(), e));
                        }
                    } catch (JsonSyntaxException e1) {
                        rulesObserver.postValue(new PassRulesObserver(new PasswordRulesModel(), e));
                    }
                } else {
                    rulesObserver.postValue(new PassRulesObserver(new PasswordRulesModel(), e));
                }
                break;
            case GET_ISIM_PASS_SYNC:
                // The error model is kept on the shared rules response; the observer gets an empty
                // attribute model with the original exception.
                ErrorModel errorModelSync = AppUtils.buildErrorModel(context, (VolleyError) e);
                ISIMPasswordRulesResponse.getINSTANCE().setSuccess(false);
                ISIMPasswordRulesResponse.getINSTANCE().setError(errorModelSync);
                // The failure goes to syncObserver, not rulesObserver, as on the success path.
                syncObserver.postValue(new PasswordSyncObserver(new PasswordSyncModelAttrib(), e));
                break;
        }
    }
}
