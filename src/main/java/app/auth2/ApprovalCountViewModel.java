/*
 * Receives approval-count results and errors through the RequestResultListener callbacks and posts
 * them as ApprovalLiveData, whose second argument carries an error and third the count. Nothing
 * here assigns instance or liveData, so liveData must be set from elsewhere before any callback
 * runs. A successful count arrives either as a ready Integer or as a JSON object with a count
 * field. A body marking token or session expiry becomes a new AuthFailureError, and other failures
 * pass through with count 0.
 */
package app.auth2;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ibm.security.model.ApprovalLiveData;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public class ApprovalCountViewModel extends ViewModel implements RequestResultListener {
    /**
     * Not assigned in this class; callers reach the callbacks through it.
     */
    public static ApprovalCountViewModel instance;
    public MutableLiveData<ApprovalLiveData> liveData;

    @Override
    public void onResponse(RequestTags tag, Object object) {
        switch (tag) {
            case   GET_IGI_ACT_COUNT:
                // The request side has already produced the number, so the object is cast straight
                // to Integer.
                liveData.postValue(new ApprovalLiveData(null,null,(Integer) object));
                break;
            case   GET_ISIM_ACT_COUNT:
                try {
                    // A null or empty body means a count of 0, and the break leaves the switch
                    // from inside the try.
                    if(TextUtils.isEmpty((String)object)) {
                        liveData.postValue(new ApprovalLiveData(null,null,0));
                        break;
                    }
                    JsonParser jsonParser=new JsonParser();
                    String items=(String)object;
                    JsonObject jsonObject = jsonParser.parse(items).getAsJsonObject();
                    // A body of {"count":7} posts 7.
                    int totalResults=jsonObject.get("count").getAsInt();
                    liveData.postValue(new ApprovalLiveData(null,null,totalResults));
                } catch (JsonSyntaxException e)  {
                   // Malformed JSON is reported as an auth failure with count 0.
                   liveData.postValue(new ApprovalLiveData(null,new AuthFailureError(),0));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(RequestTags tag, Exception ex) {
        // Tags outside the two groups below post nothing.
        switch (tag) {
            case   GET_IGI_APPROVALS:
            case   ISIM_APPROVAL_COUNTTOTAL:
            case   GET_IGI_ACT_COUNT:
                VolleyError volleyError=(VolleyError) ex;
                // This group checks for 401, while the group below checks for 400.
                if(volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    try {
                        String res = new String(volleyError.networkResponse.data);
                        Log.e("AccessLogs", "Authfailure response " + tag + " " + res);
                        JsonParser jsonParser=new JsonParser();
                        JsonObject jsonObject = jsonParser.parse(res).getAsJsonObject();
                        // A missing scimType becomes an empty string, so only EXPIRED_TOKEN, in
                        // any case, yields AuthFailureError; any other 401 posts no error and a
                        // count of 0.
                        String errorType=jsonObject.has("scimType") ? jsonObject.get("scimType").getAsString() : "";
                        if(errorType.equalsIgnoreCase("EXPIRED_TOKEN"))
                            liveData.postValue(new ApprovalLiveData(null,new AuthFailureError(),0));
                        else
                            liveData.postValue(new ApprovalLiveData(null,null,0));
                    } catch (JsonSyntaxException | IllegalStateException e) {
                        // A 401 body that is not a JSON object passes the original error through.
                        liveData.postValue(new ApprovalLiveData(null,ex,0));
                    }
                }
                else {
                    // Any status other than 401, or no response at all, posts the original
                    // exception.
                    Log.e("AccessLogs", " Error in " + tag + " " + ex);
                    liveData.postValue(new ApprovalLiveData(null,ex,0));
                }
                break;
            case   GET_ISIM_ACT_COUNT:
            case   GET_ISIM_APPROVALS:
                VolleyError errorSearch=(VolleyError) ex;
                if(errorSearch.networkResponse != null && errorSearch.networkResponse.statusCode == 400) {
                    try {
                        String res = new String(errorSearch.networkResponse.data);
                        Log.e("AccessLogs", "session timed out Error in " + tag + " " + res);
                       // Only a body equal to one of the two session error strings, ignoring case,
                       // is reported as an auth failure.
                       if(res.equalsIgnoreCase("com.ibm.isim.ui.SESSION_EXPIRED") || res.equalsIgnoreCase("com.ibm.isim.ui.HTTP_ERROR"))
                            liveData.postValue(new ApprovalLiveData(null,new AuthFailureError(),0));
                        else
                            liveData.postValue(new ApprovalLiveData(null,ex,0));
                    } catch (JsonSyntaxException e) {
                        liveData.postValue(new ApprovalLiveData(null,ex,0));
                    }
                }
                else {
                    Log.e("AccessLogs", " Error in " + tag + " " + ex);
                    liveData.postValue(new ApprovalLiveData(null,ex,0));
                }
                break;
        }
    }
}
