/*
 * Handles a failed activity request for one workflow in the chain that
 * ActivityService.fetchActivities walks through. Auth failures, and errors caused by an
 * IllegalArgumentException, are reported as AuthFailureError. Any other error is reported only
 * when it hit the last workflow and nothing was collected; otherwise the activities and count
 * gathered so far are published as success. No later workflow is requested after an error.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import api.RequestResultListener;
import com.ibm.security.model.ActivityResponse;
import com.ibm.security.model.WorkflowResources;
import com.ibm.security.request.RequestTags;

import java.util.ArrayList;

public final class ActivityFetchErrorListener implements Response.ErrorListener {
    public final String workflowId;
    public final RequestResultListener callback;
    public final int index;
    public final WorkflowResources[] resources;

    public ActivityFetchErrorListener(int index, RequestResultListener callback, String workflowID, WorkflowResources[] resources) {
        this.workflowId = workflowID;
        this.callback = callback;
        this.index = index;
        this.resources = resources;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        Log.e("AccessLogs", "fetchIGIActivities API for workflow " + this.workflowId + " error ", volleyError);
        if (volleyError instanceof AuthFailureError) {
            callback.onError(RequestTags.GET_IGI_APPROVALS, volleyError);
        } else if (volleyError.getCause() instanceof IllegalArgumentException) {
            this.callback.onError(RequestTags.GET_IGI_APPROVALS, new AuthFailureError());
        } else if (this.index == this.resources.length - 1 && ActivityResponse.getInstance().getActivitiesOfAllWorkflows().size() == 0) {
            this.callback.onError(RequestTags.GET_IGI_APPROVALS, volleyError);
        } else {
            this.callback.onSuccess(RequestTags.GET_IGI_APPROVALS, ActivityResponse.getInstance().getActivitiesOfAllWorkflows());
            this.callback.onSuccess(RequestTags.GET_IGI_ACT_COUNT, ActivityResponse.getInstance().getActivityCount());
        }
        // Activities collected from earlier workflows are dropped once the error is reported.
        ActivityResponse.getInstance().setActivitiesOfAllWorkflows(new ArrayList());
    }
}
