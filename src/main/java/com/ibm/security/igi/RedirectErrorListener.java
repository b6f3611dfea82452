/*
 * Records a failed redirect as an ErrorModel in the shared RedirectionResponse, built from the
 * error and the service's Context; no callback is notified.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.RedirectionResponse;

import app.util.AppUtils;

public final class RedirectErrorListener implements Response.ErrorListener {
    public final ActivityService service;

    public RedirectErrorListener(ActivityService activityService) {
        this.service = activityService;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        Log.e("AccessLogs", "Redirect API error ", volleyError);
        ErrorModel errorModel = AppUtils.buildErrorModel(this.service.context, volleyError);
        // Only the error field is written here; the success flag is not touched.
        RedirectionResponse.getInstance().setmError(errorModel);
    }
}
