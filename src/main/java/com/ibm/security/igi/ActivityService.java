/*
 * Sends activity requests to the server whose base URL is read from the "BaseUrl" preference, with
 * headers built by getAuthHeaders. fetchActivities posts a SCIM search for one workflow and hands
 * the index and workflow array to its listeners, which call it again for the next index. A single
 * call with index 0 therefore walks all workflows. performAction posts an accept or revoke for
 * each selected activity at once. Queued requests go to Identify.instance's request queue, with
 * caching off and no retries.
 */
package com.ibm.security.igi;

import android.content.Context;
import android.util.Log;

import app.util.AppUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ibm.security.Identify;
import api.CustomRequest;
import api.JsonApiRequest;
import api.RequestResultListener;
import com.ibm.security.model.WorkFlowActivity;
import com.ibm.security.model.WorkflowResources;
import com.ibm.security.request.RequestTags;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public final class ActivityService {
    /**
     * Created on the first getInstance call; later calls ignore their context argument and return
     * this same object.
     */
    public static ActivityService instance;
    public Context context;

    public static ActivityService getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityService(context);
        }
        return instance;
    }

    public ActivityService(Context context) {
        this.context = context;
        AppUtils.getStringPref(context, "AuthToken");
    }

    /**
     * Builds a new map on each call: a Bearer Authorization header from the "AuthToken"
     * preference, a fixed realm and the SCIM JSON content type.
     */
    public static HashMap getAuthHeaders(Context context) {

        HashMap header = new HashMap();
        String token = "Bearer " + AppUtils.getStringPref(context, "AuthToken");
        header.put("Authorization", token);
        header.put("realm", "Ideas");
        header.put("Content-Type", "application/scim+json");

        return header;
    }

    public final void fetchActivities(WorkflowResources[] resources, int index, RequestResultListener callback) {
        // index must lie within resources. The ID is encoded with URLEncoder, which uses form
        // encoding, so a space becomes +.
        String workflowID = resources[index].getId();
        String baseUrl = AppUtils.getStringPref(context, "BaseUrl");
        String url;
        try {
            url = baseUrl + "/arm/" + URLEncoder.encode(workflowID, "UTF-8") + "/requests/.search";
        } catch (UnsupportedEncodingException e) {
            url = baseUrl + "/arm/" + workflowID + "/requests/.search";
        }
        Log.e("AccessLogs", "fetchIGIActivities API url " + url);

        Type resourceType = new JsonObjectType().getType();

        Gson gson = new GsonBuilder().serializeNulls().create();
        JsonApiRequest<JsonObject> jsonObjectRequest = new JsonApiRequest<>(Request.Method.POST, url, resourceType, gson, new ActivityFetchSuccessListener(index, this, callback, workflowID, resources)
                , new ActivityFetchErrorListener(index, callback, workflowID, resources));

        // The body is a bare SCIM SearchRequest that holds only the schemas array, so no filter or
        // paging is sent.
        JsonObject obj = new JsonObject();
        JsonArray array = new JsonArray();
        array.add("urn:ietf:params:scim:api:messages:2.0:SearchRequest");
        obj.add("schemas", array);

        Log.e("AccessLogs", "fetchIGIActivities API bodyparam " + obj.toString());
        jsonObjectRequest.body = obj;
        jsonObjectRequest.headers = getAuthHeaders(context);

        jsonObjectRequest.setShouldCache(false);
        // 60 second timeout, zero retries and a zero backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));

        // When offline, the request is not queued and the callback gets a NoConnectionError under
        // GET_IGI_APPROVALS at once; the ActivityResponse state is not touched.
        if (AppUtils.isNetworkAvailable(context)) {
            Identify.instance.getRequestQueue().add(jsonObjectRequest);
        } else {
            Log.e("AccessLogs", "fetchIGIActivities API connection error ");
            callback.onError(RequestTags.GET_IGI_APPROVALS, new NoConnectionError());
        }
    }

    /**
     * Sends one request per selected activity, each reporting its own result. The comment of the
     * first one (the same text is set on all) goes into every URL. selectedActivities must not be
     * empty.
     */
    public final void performAction(RequestResultListener callback, List selectedActivities, boolean accept) {


        String action = "", comment;
        if (accept) {
            action = "accept";
        } else {
            action = "revoke";
        }
        comment = ((WorkFlowActivity)selectedActivities.get(0)).getComments();
        String encodedComment = comment;
        if (comment != null) {
            try {
                encodedComment = URLEncoder.encode(comment, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedComment = comment;
            }
        }
        // All requests are queued without waiting for one another, so the callback gets one
        // APPROVE or REJECT result per activity, in whatever order they finish.
        for (Object selected : selectedActivities) {
            String url = AppUtils.getStringPref(context, "BaseUrl") + "/arm/requests/" + ((WorkFlowActivity)selected).getId() + "?action=" + action + "&notes=" + encodedComment ;

            Log.e("AccessLogs", "ActivityAction API url  " + url);

            CustomRequest request = new CustomRequest(Request.Method.POST, url, getAuthHeaders(context), new ActivityActionSuccessListener(action, accept, callback), new ActivityActionErrorListener(action, accept, callback));
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0F));
            // Unlike fetchActivities, this method queues without first checking for a network.
            Identify.instance.getRequestQueue().add(request);
        }
    }
}
