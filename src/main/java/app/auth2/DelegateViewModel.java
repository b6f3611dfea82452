/*
 * Runs the delegation flow. Requests go out with the stored token, their results come back through
 * RequestTags-keyed callbacks, and each outcome is published as one DelegateLiveData holding
 * either data or the exception. actAsDelegate enqueues a Volley GET whose listeners call back into
 * the static instance, so the object that issued the request must be that instance. Results are
 * posted to its liveData field, which is replaced on each call. Successful act-as calls rewrite
 * the AuthToken and is_Acting_as_Delegator preferences that buildHeaders reads later, and 500
 * errors can set is_From_Force_Pwd.
 */
package app.auth2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import api.CustomRequest;
import api.RequestResultListener;
import app.util.AppUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ibm.security.Identify;
import com.ibm.security.model.DelegateData;
import com.ibm.security.model.DelegateLiveData;
import com.ibm.security.model.DelegatorUser;
import com.ibm.security.model.EntitlementData;
import com.ibm.security.model.ErrorResponseModel;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

import com.android.volley.NetworkResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as RequestResultListener for five tags; a tag not named in a switch is ignored and nothing
 * is posted.
 */
public final class DelegateViewModel extends ViewModel implements RequestResultListener {
    /**
     * Reassigned by actAsDelegate on every call, so a late callback posts to the newest stream,
     * not to the one its own request returned.
     */
    public MutableLiveData liveData;
    /**
     * Used by the callbacks to write preferences. It is the context given at construction, which
     * for the shared instance is the context from the first getInstance call.
     */
    public Context context;

    /**
     * The listener classes reach this view model only through this field, which getInstance fills
     * once and never replaces.
     */
    public static DelegateViewModel instance;

    public DelegateViewModel(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared instance lazily. Later calls return it unchanged and ignore their context
     * argument, so the stored context stays the first one.
     */
    public static DelegateViewModel getInstance(Context context) {
        if (instance == null) {
            instance = new DelegateViewModel(context);
        }
        return instance;
    }

    /**
     * Starts switching the session to act as the given delegate. It returns a new stream that
     * later receives a DelegateLiveData: true on success, or the exception on failure.
     */
    public MutableLiveData<DelegateLiveData> actAsDelegate(Context context, String delegateId) {
        // A fresh stream per call means observers of an earlier call's stream get nothing from
        // this request.
        liveData = new MutableLiveData<>();
        Response.Listener successListener = new ActAsDelegateSuccessListener();
        Response.ErrorListener errorListener = new ActAsDelegateErrorListener();
        // The delegate id is appended as given, with no encoding; with BaseUrl "B" and id "42" the
        // URL is "B/security/login/actas/42". BaseUrl is read through the argument context, while
        // the response handler writes through the field context.
        String url = AppUtils.getStringPref(context, "BaseUrl") + "/security/login/actas/" + delegateId;
        CustomRequest request = new CustomRequest(Request.Method.GET, url, buildHeaders(context), successListener, errorListener);
        // Caching is off, so each call goes to the server instead of being answered from Volley's
        // response cache.
        request.setShouldCache(false);
        Identify.instance.getRequestQueue().add(request);
        // Returns before the response arrives; the result comes later through postValue from the
        // listener callbacks.
        return liveData;
    }

    /**
     * Turns each successful response into a DelegateLiveData on liveData. For every tag except the
     * two act-as ones, the body must be a JSON object: the JsonObject cast otherwise throws
     * ClassCastException, and nothing here catches it.
     */
    @Override
    public void onResponse(RequestTags requestTag, Object response) {
        JsonElement jsonElement;
        Gson gson = new Gson();
        switch (requestTag) {
            case IGI_GET_DELEGATE_LIST:
                jsonElement = (JsonObject) new JsonParser().parse(((ResponseModel) response).getResponse());
                Log.e("AccessLogs", "getDelegateList API success " + jsonElement.toString());
                // getAsJsonArray returns null when "resources" is absent. Gson maps a null element
                // to a null array, which the next check turns into an empty list.
                JsonArray delegateJsonArray = jsonElement.getAsJsonObject().getAsJsonArray("resources");
                DelegateData[] delegateArray = gson.fromJson(delegateJsonArray, DelegateData[].class);
                // Example: a body of {} ends here as an empty list, while {"resources":[]} reaches
                // the else branch as Arrays.asList of a zero-length array; observers see an empty
                // list either way.
                if (delegateArray == null) {
                    liveData.postValue(new DelegateLiveData(new ArrayList<>(), null));
                } else {
                    // Arrays.asList gives a fixed-size list backed by the array, so entries cannot
                    // be added or removed.
                    List<DelegateData> delegateList = Arrays.asList(delegateArray);
                    liveData.postValue(new DelegateLiveData(delegateList, null));
                }
                break;
            case GET_ENTITLEMENT_LIST:
                // Parsed the same way as the delegate list, but each item maps to EntitlementData.
                jsonElement = (JsonObject) new JsonParser().parse(((ResponseModel) response).getResponse());
                Log.e("AccessLogs", "getEntitlementList API success " + jsonElement.toString());
                JsonArray entitlementJsonArray = jsonElement.getAsJsonObject().getAsJsonArray("resources");
                EntitlementData[] entitlementArray = gson.fromJson(entitlementJsonArray, EntitlementData[].class);
                if (entitlementArray == null) {
                    liveData.postValue(new DelegateLiveData(new ArrayList<>(), null));
                } else {
                    List<EntitlementData> entitlementList = Arrays.asList(entitlementArray);
                    liveData.postValue(new DelegateLiveData(entitlementList, null));
                }
                break;
            case ACT_AS_SELF:
                // The whole response body becomes the new AuthToken, not a field of it, and the
                // delegator flag is cleared. Both are written before posting, so a request built
                // through buildHeaders in reaction to the post already carries the new token.
                AppUtils.putBoolPref(context, "is_Acting_as_Delegator", false);
                AppUtils.putStringPref(context, "AuthToken", ((ResponseModel) response).getResponse());
                // The posted value only signals success; the token itself is kept only in
                // preferences.
                liveData.postValue(new DelegateLiveData(true, null));
                break;
            case ACT_AS_DEL:
                // Mirror of ACT_AS_SELF, with the delegator flag set to true.
                AppUtils.putBoolPref(context, "is_Acting_as_Delegator", true);
                AppUtils.putStringPref(context, "AuthToken", ((ResponseModel) response).getResponse());
                liveData.postValue(new DelegateLiveData(true, null));
                break;
            case GET_DELEGATOR_DETAILS:
                jsonElement = (JsonObject) new JsonParser().parse(((ResponseModel) response).getResponse());
                Log.e("AccessLogs", "GET_DELEGATOR_DETAILS API success " + jsonElement.toString());
                // Unlike the list cases, the whole object maps to one DelegatorUser, which is
                // posted without a null check.
                DelegatorUser delegatorUser = gson.fromJson(jsonElement.getAsJsonObject(), DelegatorUser.class);
                liveData.postValue(new DelegateLiveData(delegatorUser, null));
                break;
        }
    }

    /**
     * Every handled tag posts DelegateLiveData(null, exception) with the original exception,
     * whichever branch runs. The branches differ only in logging and in whether they set
     * is_From_Force_Pwd. Four of the five tags cast the exception to VolleyError, so they require
     * that type.
     */
    @Override
    public void onError(RequestTags requestTag, Exception exception) {
        switch (requestTag) {
            case IGI_GET_DELEGATE_LIST:
                Log.e("AccessLogs", "getDelegateList API Error ", exception);
                // networkResponse is null when no HTTP response came back, such as on a timeout or
                // with no connection; that case falls to the final else.
                NetworkResponse networkResponse = ((VolleyError) exception).networkResponse;
                if (networkResponse != null) {
                    switch (networkResponse.statusCode) {
                        // Only a 500 status is inspected for the force-change-password marker; any
                        // other status posts the error right away.
                        case 500:
                            // The body bytes are decoded with the platform default charset.
                            String data = new String(networkResponse.data);
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JsonObject parseObject = new JsonParser().parse(data).getAsJsonObject();
                                    ErrorResponseModel errorResponseModel = new Gson().fromJson(parseObject.getAsJsonObject(), ErrorResponseModel.class);
                                    // Matched case-insensitively, so a scimType of
                                    // "warning_force_change_pwd" also sets the flag. This code
                                    // only ever sets the flag to true and never clears it.
                                    if (errorResponseModel != null && "WARNING_FORCE_CHANGE_PWD".equalsIgnoreCase(errorResponseModel.getScimType())) {
                                        AppUtils.putBoolPref(context, "is_From_Force_Pwd", true);
                                    }
                                    // Posted after the flag is written, so an observer reacting to
                                    // the error can already read the updated flag.
                                    liveData.postValue(new DelegateLiveData(null, exception));
                                } catch (JsonSyntaxException | IllegalStateException e) {
                                    // A non-JSON body, or JSON that is not an object
                                    // (getAsJsonObject throws IllegalStateException), still
                                    // reports the original network error.
                                    liveData.postValue(new DelegateLiveData(null, exception));
                                }
                            } else {
                                liveData.postValue(new DelegateLiveData(null, exception));
                            }
                            break;
                        default:
                            liveData.postValue(new DelegateLiveData(null, exception));
                            break;
                    }
                } else {
                    liveData.postValue(new DelegateLiveData(null, exception));
                }
                break;
            // No status inspection and no VolleyError cast for this tag, so any Exception type is
            // accepted.
            case GET_ENTITLEMENT_LIST:
                Log.e("AccessLogs", "GET_ENTITLEMENT_LIST API Error ", exception);
                liveData.postValue(new DelegateLiveData(null, exception));
                break;
            // Same 500 and force-password handling as IGI_GET_DELEGATE_LIST.
            case ACT_AS_SELF:
                Log.e("AccessLogs", "ACT_AS_SELF API Error ", exception);
                NetworkResponse networkResponse_1 = ((VolleyError) exception).networkResponse;
                if (networkResponse_1 != null) {
                    switch (networkResponse_1.statusCode) {
                        case 500:
                            String data = new String(networkResponse_1.data);
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JsonObject parseObject = new JsonParser().parse(data).getAsJsonObject();
                                    ErrorResponseModel errorResponseModel = new Gson().fromJson(parseObject.getAsJsonObject(), ErrorResponseModel.class);
                                    if (errorResponseModel != null && "WARNING_FORCE_CHANGE_PWD".equalsIgnoreCase(errorResponseModel.getScimType())) {
                                        AppUtils.putBoolPref(context, "is_From_Force_Pwd", true);
                                    }
                                    liveData.postValue(new DelegateLiveData(null, exception));
                                } catch (JsonSyntaxException | IllegalStateException e) {
                                    liveData.postValue(new DelegateLiveData(null, exception));
                                }
                            } else {
                                liveData.postValue(new DelegateLiveData(null, exception));
                            }
                            break;
                        default:
                            liveData.postValue(new DelegateLiveData(null, exception));
                            break;
                    }
                } else {
                    liveData.postValue(new DelegateLiveData(null, exception));
                }
                break;
            // Same 500 and force-password handling as IGI_GET_DELEGATE_LIST.
            case ACT_AS_DEL:
                Log.e("AccessLogs", "ACT_AS_DEL API Error ", exception);
                NetworkResponse networkResponse_2 = ((VolleyError) exception).networkResponse;
                if (networkResponse_2 != null) {
                    switch (networkResponse_2.statusCode) {
                        case 500:
                            String data = new String(networkResponse_2.data);
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JsonObject parseObject = new JsonParser().parse(data).getAsJsonObject();
                                    ErrorResponseModel errorResponseModel = new Gson().fromJson(parseObject.getAsJsonObject(), ErrorResponseModel.class);
                                    if (errorResponseModel != null && "WARNING_FORCE_CHANGE_PWD".equalsIgnoreCase(errorResponseModel.getScimType())) {
                                        AppUtils.putBoolPref(context, "is_From_Force_Pwd", true);
                                    }
                                    liveData.postValue(new DelegateLiveData(null, exception));
                                } catch (JsonSyntaxException | IllegalStateException e) {
                                    liveData.postValue(new DelegateLiveData(null, exception));
                                }
                            } else {
                                liveData.postValue(new DelegateLiveData(null, exception));
                            }
                            break;
                        default:
                            liveData.postValue(new DelegateLiveData(null, exception));
                            break;
                    }
                } else {
                    liveData.postValue(new DelegateLiveData(null, exception));
                }
                break;
            // Same 500 and force-password handling as IGI_GET_DELEGATE_LIST.
            case GET_DELEGATOR_DETAILS:
                Log.e("AccessLogs", "GET_DELEGATOR_DETAILS API Error ", exception);
                NetworkResponse networkResponse_3 = ((VolleyError) exception).networkResponse;
                if (networkResponse_3 != null) {
                    switch (networkResponse_3.statusCode) {
                        case 500:
                            String data = new String(networkResponse_3.data);
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JsonObject parseObject = new JsonParser().parse(data).getAsJsonObject();
                                    ErrorResponseModel errorResponseModel = new Gson().fromJson(parseObject.getAsJsonObject(), ErrorResponseModel.class);
                                    if (errorResponseModel != null && "WARNING_FORCE_CHANGE_PWD".equalsIgnoreCase(errorResponseModel.getScimType())) {
                                        AppUtils.putBoolPref(context, "is_From_Force_Pwd", true);
                                    }
                                    liveData.postValue(new DelegateLiveData(null, exception));
                                } catch (JsonSyntaxException | IllegalStateException e) {
                                    liveData.postValue(new DelegateLiveData(null, exception));
                                }
                            } else {
                                liveData.postValue(new DelegateLiveData(null, exception));
                            }
                            break;
                        default:
                            liveData.postValue(new DelegateLiveData(null, exception));
                            break;
                    }
                } else {
                    liveData.postValue(new DelegateLiveData(null, exception));
                }
                break;
        }
    }

    /**
     * Reads the token at call time, so a request built after an act-as switch carries the
     * AuthToken stored by that switch.
     */
    public static HashMap buildHeaders(Context context) {
        HashMap headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + AppUtils.getStringPref(context, "AuthToken"));
        headers.put("realm", "Ideas");
        headers.put("Content-Type", "application/scim+json");
        headers.put("Cache-Control", "Cache-Control = private, max-age=0, no-cache");
        return headers;
    }
}
