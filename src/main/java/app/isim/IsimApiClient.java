/*
 * Builds and sends the authenticated ISIM REST calls for work items. The base URL, session cookies
 * and CSRF token are read from preferences written during login. submitAction sends one PUT whose
 * result arrives through ApproveSuccessListener or ApproveErrorListener, and getHeaders builds the
 * cookie and language headers for GET calls. One shared instance is created lazily and keeps the
 * first Context it is given.
 */
package app.isim;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ibm.security.Identify;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.model.ToDoModel;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import api.CustomRequest;
import api.RequestResultListener;
import app.util.AppUtils;

public final class IsimApiClient {

    public static IsimApiClient instance;
    public Context context;

    /**
     * Not synchronized. Later calls return the first instance and ignore their context argument.
     */
    public static IsimApiClient getInstance(Context context) {
        if (instance == null)
            instance = new IsimApiClient(context);
        return instance;
    }

    public IsimApiClient(Context context) {
        this.context = context;
    }

    /**
     * Sends an approve or reject decision for the given work items in one PUT. With one item, the
     * URL ends in its workitem ID and the body is a single action object. With two or more, the
     * URL stays at /rest/workitems, the submit-in-batch override header is added, and the body is
     * an array with one action per item, each addressed by its href under _links.self. An empty
     * list throws IndexOutOfBoundsException at get(0).
     */
    public void submitAction(RequestResultListener callback, List<ToDoModel> workItemList, boolean approve) {
        boolean multiCall = false;

        if (workItemList.size() > 1) {
            multiCall = true;
        }

        String url = AppUtils.getStringPref(context, "BaseUrl")
                + "/rest/workitems";

        if (!multiCall) {
            url = url + "/" + workItemList.get(0).getAttributes().getWorkitemId();
        }
        Response.Listener<ResponseModel> successListener = new ApproveSuccessListener(approve, callback);
        Response.ErrorListener errorListener = new ApproveErrorListener(approve, callback);

        HashMap<String, String> headers = new HashMap<>();
        // The cookie joins the stored session ID, the LTPA token, and the
        // IdentifyNonSessionCookies string exactly as stored, with no separator added, so that
        // string must carry its own leading separator.
        String cookie = "JSESSIONID=" + AppUtils.getStringPref(context, "JsessionID");
        cookie += "; LtpaToken2=" + AppUtils.getStringPref(context, "LTPAToken");
        cookie += AppUtils.getStringPref(context, "IdentifyNonSessionCookies");
        headers.put("Cookie", cookie);
        if (multiCall) {
            headers.put("X-HTTP-Method-Override", "submit-in-batch");
        }
        headers.put("csrftoken", AppUtils.getStringPref(context, "CSRFToken"));

        Log.i("AccessLogs", "ISIM req Action API headers" + headers.keySet().toString());

        CustomRequest request = new CustomRequest(Request.Method.PUT, url,
                headers, successListener, errorListener);
        JsonObject params = new JsonObject();
        if (multiCall) {
            JsonArray jsonArray = new JsonArray();
            for (int i = 0; i < workItemList.size(); i++) {
                JsonObject action = new JsonObject();

                JsonObject self = new JsonObject();
                JsonObject web = new JsonObject();
                web.addProperty("href", workItemList.get(i).getLink().getWorkItem().getHref());
                self.add("self", web);
                JsonObject actionCode = new JsonObject();
                if (approve) {
                    // Approve sends action code AA and reject sends AR. Each justification comes
                    // from that item's comments.
                    actionCode.addProperty("code", "AA");
                } else {
                    actionCode.addProperty("code", "AR");
                }
                action.add("action", actionCode);
                action.add("_links", self);
                action.addProperty("label", workItemList.get(i).getAttributes().getName());
                action.addProperty("justification", workItemList.get(i).getComments());
                jsonArray.add(action);
                request.body = jsonArray;
                Log.e("AccessLogs", "ISIM multi req Action API body " + jsonArray);
            }
        } else {
            JsonObject actionCode = new JsonObject();
            if (approve) {
                actionCode.addProperty("code", "AA");
            } else {
                actionCode.addProperty("code", "AR");
            }
            params.add("action", actionCode);
            params.addProperty("label", workItemList.get(0).getAttributes().getName());
            params.addProperty("justification", workItemList.get(0).getComments());
            request.body = params;
            Log.e("AccessLogs", "ISIM single req Action API body " + params);
        }
        Identify.instance.getRequestQueue().add(request);
    }

    /**
     * Returns headers for ISIM GET calls: the session cookie built as in submitAction,
     * Cache-Control no-cache, and an Accept-Language taken from the default locale. If the locale
     * string contains TW, CN or BR, the value is zh-TW, zh-CN or pt-BR. Any other locale sends
     * only its language code, so en_US sends en.
     */
    public static HashMap getHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        String cookie = "JSESSIONID=" + AppUtils.getStringPref(context, "JsessionID");
        cookie += ";LtpaToken2=" + AppUtils.getStringPref(context, "LTPAToken");
        cookie += AppUtils.getStringPref(context, "IdentifyNonSessionCookies");
        headers.put("Cookie", cookie);
        headers.put("Cache-Control","no-cache");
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
        Log.i("AccessLogs", "ISIM getActivities API headers" + headers.keySet().toString());
        return headers;
    }
}
