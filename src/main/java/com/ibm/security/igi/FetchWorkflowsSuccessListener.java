/*
 * Handles a successful workflow search. It clears the shared ActivityResponse list and count, then
 * reads the reply's "resources" array into WorkflowResources objects. If there are none, it
 * reports an empty approval list and a count of 0. Otherwise it passes the workflows, a start
 * index of 0 and the same callback to ActivityService.fetchActivities, and sends nothing itself.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ibm.security.model.ActivityResponse;
import com.ibm.security.model.WorkflowResources;
import com.ibm.security.request.RequestTags;

import java.util.ArrayList;

import api.RequestResultListener;

public final class FetchWorkflowsSuccessListener implements Response.Listener {
    public final RequestResultListener callback;
    public final ActivityService service;

    public FetchWorkflowsSuccessListener(ActivityService activityService, RequestResultListener requestResultListener) {
        this.service = activityService;
        this.callback = requestResultListener;
    }

    @Override
    public final void onResponse(Object obj) {
        // Clearing the shared list and count first removes activities from an earlier load before
        // any new ones are fetched.
        ActivityResponse.getInstance().setActivitiesOfAllWorkflows(new ArrayList());
        ActivityResponse.getInstance().setActivityCount(0);
        JsonObject jsonObject = (JsonObject) obj;
        Log.e("AccessLogs", "FetchWorkflows API success " + jsonObject.toString());
        // A missing "resources" key makes getAsJsonArray return null, and Gson's fromJson returns
        // null for a null tree, which leads to the empty branch below. A "resources" value that is
        // not an array throws ClassCastException.
        WorkflowResources[] workflowResourcesArr = new Gson().fromJson(jsonObject.getAsJsonObject().getAsJsonArray("resources"), WorkflowResources[].class);
        ActivityResponse.getInstance().setActivitiesOfAllWorkflows(new ArrayList());
        if (workflowResourcesArr == null || workflowResourcesArr.length == 0) {
            this.callback.onSuccess(RequestTags.GET_IGI_APPROVALS, new ArrayList());
            this.callback.onSuccess(RequestTags.GET_IGI_ACT_COUNT, Integer.valueOf(0));
            return;
        }
        this.service.fetchActivities(workflowResourcesArr, 0, this.callback);
    }
}
