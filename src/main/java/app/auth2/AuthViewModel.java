/*
 * Turns request callbacks into success or failure values posted on a LiveData that the caller
 * receives. invalidateTokens and logout each create a fresh authObserver, start the request with
 * this object as its result listener, and return that observer. onResponse and onError then post
 * into whichever observer is current, so the callbacks assume one of these calls has already set
 * it. Some responses first store the token in preferences and start an account fetch, whose later
 * result also reports back here. A single shared instance comes from getInstance, and the
 * token-refresh listeners post into the same authObserver.
 */
package app.auth2;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.volley.AuthFailureError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ibm.security.igi.AccountService;
import com.ibm.security.model.AuthLiveData;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.model.SearchAccount;
import com.ibm.security.request.RequestTags;

import approval.ApprovalRequest;
import api.RequestResultListener;
import app.util.AppUtils;

public final class AuthViewModel extends ViewModel implements RequestResultListener {
    /**
     * Created lazily by getInstance, with no locking, and kept for the life of the process.
     */
    public static AuthViewModel instance;
    /**
     * Replaced on every invalidateTokens or logout call, so a late callback from an earlier
     * request posts into the newest observer, not the one its caller holds.
     */
    public MutableLiveData<AuthLiveData> authObserver;
    /**
     * Used for preference writes and to reach AccountService; it is the context from the first
     * getInstance call.
     */
    public Context context;

    public AuthViewModel(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later calls return the same object and ignore their
     * argument.
     */
    public static AuthViewModel getInstance(Context context) {
        if (instance == null) {
            instance = new AuthViewModel(context);
        }
        return instance;
    }

    /**
     * The observer is created before the request starts, so a fast callback already has a target
     * to post to.
     */
    public final MutableLiveData<AuthLiveData> invalidateTokens(ApprovalRequest request) {
        authObserver = new MutableLiveData<>();
        request.invalidateTokens(this);
        return authObserver;
    }

    public final MutableLiveData<AuthLiveData> logout(ApprovalRequest request) {
        authObserver = new MutableLiveData<>();
        request.logout(this);
        return authObserver;
    }

    @Override
    public final void onResponse(RequestTags tag, Object response) {
        // Tags without a case here post nothing, leaving the observer without a value.
        switch (tag) {
            case AUTH_REQ_IGI:
                ResponseModel responseModel = (ResponseModel) response;
                // When the header is absent, get returns null and the log shows "null".
                Log.e("AccessLogs", "response code header " + responseModel.getResHeaders().get("X-Android-Response-Source"));
                // Only a source header equal to "NETWORK 200", in any case, or no source header at
                // all (HTTP stacks that do not add it), counts as immediate success; any other value
                // defers the outcome to an account fetch that reports back here.
                if (!responseModel.getResHeaders().containsKey("X-Android-Response-Source")
                        || responseModel.getResHeaders().get("X-Android-Response-Source").equalsIgnoreCase("NETWORK 200")) {
                    authObserver.postValue(new AuthLiveData(true, null));
                } else {
                    Log.e("AccessLogs", "in force pwd block");
                    // The final outcome arrives later through onResponse or onError, under the tag
                    // AccountService reports, and is posted to the same observer.
                    AccountService.getInstance(context).fetchAccounts(this);
                }
                break;
            case GET_IGI_TOKEN:
                ResponseModel responseModelIsim = (ResponseModel) response;
                // The body is taken as a string and is stored as the auth token on success.
                String authTokenData = responseModelIsim.getResponse();
                if (!responseModelIsim.getResHeaders().containsKey("X-Android-Response-Source")
                        || responseModelIsim.getResHeaders().get("X-Android-Response-Source").equalsIgnoreCase("NETWORK 200")) {
                    // A body containing "<html" counts as failure even with a "NETWORK 200"
                    // source, for example a login page returned instead of a token; it is not
                    // stored.
                    if (authTokenData.contains("<html")) {
                        authObserver.postValue(new AuthLiveData(false,  new AuthFailureError()));
                    } else {
                        AppUtils.putStringPref(context, "AuthToken", authTokenData);
                        Log.e("AccessLogs", "IGI AuthToken ");
                        authObserver.postValue(new AuthLiveData(true, null));
                    }
                } else {
                    // On the deferred path the body is stored without the HTML check before the
                    // account fetch starts.
                    AppUtils.putStringPref(context, "AuthToken", authTokenData);
                    AccountService.getInstance(context).fetchAccounts(this);
                }
                break;
            case GET_REFRESH_TOKEN:
                // For this tag the response is a plain String, not a ResponseModel.
                AppUtils.putStringPref(context, "AuthToken", (String) response);
                authObserver.postValue(new AuthLiveData(true, null));
                break;
            case INVALIDATE_TOKEN_IGI:
                authObserver.postValue(new AuthLiveData(true, null));
                break;
            case GET_ACCOUNT_CFG:
                authObserver.postValue(new AuthLiveData(true, null));
                break;
            case GET_ACCOUNTS_ID:
                JsonObject accountsResponse = (JsonObject) response;
                Log.e("AccessLogs", "getIGIAccountsby ID API success " + accountsResponse.toString());
                // totalResults is stored as the server reports it, independent of how many entries
                // the resources array holds.
                int totalResults = new Gson()
                        .fromJson(accountsResponse.getAsJsonObject().get("totalResults"), Integer.class);
                SearchAccount[] searchAccounts = new Gson()
                        .fromJson(accountsResponse.getAsJsonObject().getAsJsonArray("resources"), SearchAccount[].class);
                AppUtils.putIntPref(context, "AccountsListCount", totalResults);
                // The accounts are re-serialized through SearchAccount, so only the fields that
                // class maps survive in the stored list.
                AppUtils.putStringPref(context, "AccountsList", new Gson().toJson(searchAccounts));
                authObserver.postValue(new AuthLiveData(true, null));
                break;
            case IGI_LOGOUT:
                authObserver.postValue(new AuthLiveData(true, null));
                break;
            case AUTH_REQ_ISIM:
                authObserver.postValue(new AuthLiveData(true, null));
                break;
        }
    }

    @Override
    public final void onError(RequestTags tag, Exception e) {
        // Every handled tag posts failure with the original exception; tags without a case post
        // nothing.
        switch (tag) {
            case AUTH_REQ_IGI:
                authObserver.postValue(new AuthLiveData(false, e));
                break;
            case GET_IGI_TOKEN:
                authObserver.postValue(new AuthLiveData(false, e));
                break;
            case GET_REFRESH_TOKEN:
                authObserver.postValue(new AuthLiveData(false, e));
                break;
            case INVALIDATE_TOKEN_IGI:
                authObserver.postValue(new AuthLiveData(false, e));
                break;
            case GET_ACCOUNTS_ID:
                authObserver.postValue(new AuthLiveData(false, e));
                break;
            case GET_ACCOUNT_CFG:
                authObserver.postValue(new AuthLiveData(false, e));
                break;
            case IGI_LOGOUT:
                authObserver.postValue(new AuthLiveData(false, e));
                break;
            case AUTH_REQ_ISIM:
                authObserver.postValue(new AuthLiveData(false, e));
                break;
        }
    }
}
