/*
 * Handles a successful activity response for one workflow and drives the chain to the next one.
 * Each response adds its totalResults to the shared ActivityResponse count, tags its activities
 * with the workflow ID and appends them to the shared list. It then calls
 * ActivityService.fetchActivities for index + 1, so workflows are requested strictly one after
 * another. After the last workflow, the collected list and count are passed to AppUtils
 * preferences and sent to the callback under GET_IGI_APPROVALS and GET_IGI_ACT_COUNT. This class
 * never resets the shared list or count.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import app.util.AppUtils;
import api.RequestResultListener;
import com.ibm.security.model.ActivityResponse;
import com.ibm.security.model.WorkFlowActivity;
import com.ibm.security.model.WorkflowResources;
import com.ibm.security.request.RequestTags;

import java.util.ArrayList;
import java.util.Arrays;

public final class ActivityFetchSuccessListener implements Response.Listener {
    public final String workflowId;
    public final int index;
    public final WorkflowResources[] resources;
    public final ActivityService service;
    public final RequestResultListener callback;

    public ActivityFetchSuccessListener(int index, ActivityService service, RequestResultListener callback, String workflowID, WorkflowResources[] resources) {
        this.service = service;
        this.workflowId = workflowID;
        this.index = index;
        this.resources = resources;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object o) {
        JsonObject jsonObject = (JsonObject)o;
        Log.e("AccessLogs", "fetchIGIActivities API for workflow " + this.workflowId + " success " + jsonObject.toString());

        // totalResults adds to a running count across workflows. For example, 2 + 0 + 5 gives 7.
        // A missing totalResults adds 0.
        int activityCountForWorkflow = !jsonObject.has("totalResults") ? 0 : (new Gson()).fromJson(jsonObject.getAsJsonObject().get("totalResults"), Integer.class);

        ActivityResponse.getInstance().setActivityCount(ActivityResponse.getInstance().getActivityCount() + activityCountForWorkflow);
        // A missing resources array gives null, which skips the tagging loop and the addAll below
        // while the count still grows.
        WorkFlowActivity[] activityResources = (new Gson()).fromJson(jsonObject.getAsJsonObject().getAsJsonArray("resources"), WorkFlowActivity[].class);
        int i;
        if (activityResources != null && activityResources.length != 0) {
            for (i = 0; i < activityResources.length; ++i) {
                activityResources[i].setWorkFlowID(workflowId);
            }
        }

        // Fetch the next workflow, or publish the collected activities after the last one
        if (index < resources.length) {
            if (activityResources != null) {
                ActivityResponse.getInstance().getActivitiesOfAllWorkflows().addAll(Arrays.asList(activityResources));
            }
            i = index + 1;
            // Example: with 3 workflows, index 1 requests workflow 2, and index 2 makes i equal 3
            // and publishes the results.
            if (i < resources.length) {
                service.fetchActivities(resources, i, callback);
            } else if (i == resources.length) {
                // The activities go to putStringPref under "ActivityList" as a JSON array before
                // the callback sees them.
                String json = new Gson().toJson(ActivityResponse.getInstance().getActivitiesOfAllWorkflows().toArray());
                AppUtils.putStringPref(service.context, "ActivityList", json);
                callback.onSuccess(RequestTags.GET_IGI_APPROVALS, ActivityResponse.getInstance().getActivitiesOfAllWorkflows());
                AppUtils.putIntPref(service.context, "ActivityListCount", ActivityResponse.getInstance().getActivityCount());
                callback.onSuccess(RequestTags.GET_IGI_ACT_COUNT, ActivityResponse.getInstance().getActivityCount());
            }
        }
    }
}
