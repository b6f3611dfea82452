/*
 * Turns account-list results for an approval request into AccountLiveData for the UI and caches
 * them in preferences. A caller gets the shared object from getInstance and calls loadAccounts.
 * That makes a fresh LiveData and passes this object to the request as its listener. The request
 * later calls onResponse or onError, and both post into whichever LiveData the most recent
 * loadAccounts created. Both success branches store a count under "AccountsListCount" and the list
 * as JSON under "AccountsList". An error body that marks an expired session is replaced by a new
 * AuthFailureError, and other errors are posted as they came.
 */
package app.auth2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import api.RequestResultListener;
import approval.ApprovalRequest;
import app.util.AppUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ibm.security.model.AccountLiveData;
import com.ibm.security.model.ISIMAccountModel;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.model.SearchAccount;
import com.ibm.security.request.RequestTags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountListViewModel extends ViewModel implements RequestResultListener {
    public MutableLiveData<AccountLiveData> liveData;
    /**
     * Set by getInstance and never cleared, so every caller shares one object and the Context
     * passed on the first call.
     */
    public static AccountListViewModel instance;
    /**
     * Used only to write the cached count and list to preferences.
     */
    public Context context;
    public AccountListViewModel(Context context) {
        this.context=context;
    }

    /**
     * Once the instance exists, later calls return it and ignore their context argument.
     */
    public static AccountListViewModel getInstance(Context context) {
        if(instance==null) {
            instance = new AccountListViewModel(context);
        }
        return instance;
    }

    /**
     * Each call replaces liveData, so a LiveData returned earlier gets no further values, and a
     * response still pending from an earlier request is posted to the newest one.
     */
    public MutableLiveData<AccountLiveData> loadAccounts(ApprovalRequest request) {
        liveData = new MutableLiveData<>();
        request.loadAccounts(this);
        return liveData;
    }

    @Override
    public void onResponse(RequestTags tag, Object object) {
        switch (tag) {
            case   GET_ISIM_ACCOUNTS:
                int count=0;
                ResponseModel response=(ResponseModel)object;
                // TextUtils.isEmpty treats a missing (null) header like an empty one, so count
                // stays 0 when no total header is sent.
                if(!TextUtils.isEmpty(response.getResHeaders().get("total"))) {
                    count = Integer.parseInt(response.getResHeaders().get("total"));
                    AppUtils.putIntPref(context, "AccountsListCount", count);
                }
                try {
                    JsonParser jsonParser = new JsonParser();
                    // The body is parsed and cast as a JSON array, and a syntax error raises
                    // JsonParseException, which is handled below.
                    JsonArray jsonArray = (JsonArray) jsonParser.parse(response.getResponse());
                    Gson gson = new Gson();
                    ISIMAccountModel[] isimAccountModels = gson.fromJson(jsonArray.getAsJsonArray(), ISIMAccountModel[].class);
                    // When Gson yields null, an empty list is posted with the count taken from the
                    // header.
                    if (isimAccountModels == null) {
                        liveData.postValue(new AccountLiveData(count,new ArrayList(),null));
                    } else {
                        List<ISIMAccountModel> accountModelList = Arrays.asList(isimAccountModels);
                        // Here the posted and stored count is the number of items parsed, which
                        // overwrites the header total saved above; a total header of 120 with 25
                        // items in the body leaves 25 in both places.
                        int totalResults = accountModelList.size();
                        AppUtils.putIntPref(context, "AccountsListCount", totalResults);
                        liveData.postValue(new AccountLiveData(totalResults,accountModelList,null));
                    }
                    Gson gson1 = new Gson();
                    // Gson writes a null array as the text null, so the cached list is replaced
                    // even when nothing was parsed.
                    String str = gson1.toJson(isimAccountModels);
                    AppUtils.putStringPref(context, "AccountsList", str);
                } catch (JsonParseException e) {
                    // An unparseable body is reported as an auth failure with count 0 and no list,
                    // and the cached list keeps its old value.
                    liveData.postValue(new AccountLiveData(0,null,new AuthFailureError()));
                }
                break;
            case   GET_ACCOUNTS_ID:
                JsonObject jsonObject = (JsonObject) object;
                Log.e("AccessLogs", "getIGIAccountsby ID API success " + jsonObject.toString());
                Gson gson = new Gson();
                // Unlike the branch above, the count comes from the body's totalResults field, not
                // from the number of resources returned.
                int totalResults= gson.fromJson(jsonObject.getAsJsonObject().get("totalResults"),Integer.class);
                Gson gson2 = new Gson();
                // If resources is absent, getAsJsonArray returns null, Gson returns null for it,
                // and an empty list is posted with totalResults.
                SearchAccount[] searchAccounts = gson2.fromJson(jsonObject.getAsJsonObject().getAsJsonArray("resources"), SearchAccount[].class);
                if(searchAccounts==null){
                    liveData.postValue(new AccountLiveData(totalResults,new ArrayList(),null));
                }else {
                    List<SearchAccount> accountModelList = Arrays.asList(searchAccounts);
                    liveData.postValue(new AccountLiveData(totalResults,accountModelList,null));
                }
                AppUtils.putIntPref(context,"AccountsListCount",totalResults);
                Gson gson1 = new Gson();
                String str = gson1.toJson(searchAccounts);
                AppUtils.putStringPref(context, "AccountsList", str);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(RequestTags tag, Exception ex) {
        switch (tag) {
            case   GET_ISIM_ACCOUNTS:
                VolleyError volleyError = (VolleyError) ex;
                // Only a 400 with a response is examined; a missing networkResponse or any other
                // status posts the original exception.
                if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 400) {
                    try {
                        String res = new String(volleyError.networkResponse.data);
                        Log.e("AccessLogs", "session timed out Error in " + tag + " " + res);
                        // The whole body is compared, ignoring case, with the two session error
                        // strings; a match is posted as a new AuthFailureError, anything else as
                        // the original exception.
                        if (res.equalsIgnoreCase("com.ibm.isim.ui.SESSION_EXPIRED") || res.equalsIgnoreCase("com.ibm.isim.ui.HTTP_ERROR"))
                            liveData.postValue(new AccountLiveData(0,null,new AuthFailureError()));
                        else
                            liveData.postValue(new AccountLiveData(0,null,ex));
                    } catch (JsonSyntaxException e) {
                        liveData.postValue(new AccountLiveData(0,null,ex));
                    }
                } else {
                    Log.e("AccessLogs", " Error in " + tag + " " + ex);
                    liveData.postValue(new AccountLiveData(0,null,ex));
                }
                break;
            // These three tags share the same error handling, and GET_ACCOUNT_CFG and
            // ISIM_APPROVAL_ACCOUNT_LISTTOTAL_CNT have no success branch here.
            case  GET_ACCOUNT_CFG:
            case  ISIM_APPROVAL_ACCOUNT_LISTTOTAL_CNT:
            case   GET_ACCOUNTS_ID:
                VolleyError errorSearch=(VolleyError) ex;
                if(errorSearch.networkResponse != null && errorSearch.networkResponse.statusCode == 400) {
                    try {
                        String res = new String(errorSearch.networkResponse.data);
                        Log.e("AccessLogs", "session timed out Error in " + tag + " " + res);

                        if(res.equalsIgnoreCase("com.ibm.isim.ui.SESSION_EXPIRED") || res.equalsIgnoreCase("com.ibm.isim.ui.HTTP_ERROR"))
                            liveData.postValue(new AccountLiveData(0,null,new AuthFailureError()));
                        else
                            liveData.postValue(new AccountLiveData(0,null,ex));
                    } catch (JsonSyntaxException e) {
                        liveData.postValue(new AccountLiveData(0,null,ex));
                    }
                }
                else {
                    Log.e("AccessLogs", " Error in " + tag + " " + ex);
                    liveData.postValue(new AccountLiveData(0,null,ex));
                }
                break;
            // Other tags post nothing, so an observer of liveData receives no value for them.
            default:
                break;
        }
    }
}
