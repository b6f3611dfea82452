/*
 * Records a failed redirect-user request by storing an AppUtils-built ErrorModel in the
 * RedirectResponse singleton for later readers. No callback is invoked.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.RedirectResponse;

import app.util.AppUtils;

public final class FetchRedirectUserErrorListener implements Response.ErrorListener {
	public final ActivityService service;

	public FetchRedirectUserErrorListener(ActivityService service) {
		this.service = service;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		Log.e(
			"AccessLogs",
			"fetchRedirectUser API error ",
			error
		);

		ErrorModel errorModel = AppUtils.buildErrorModel(
			service.context,
			error
		);
		RedirectResponse.getInstance().setmError(errorModel);
	}
}
