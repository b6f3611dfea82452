/*
 * Reports a failed logout request to the caller under the IGI_LOGOUT tag after logging it. Nothing
 * is stored or broadcast.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class IgiLogoutErrorListener implements Response.ErrorListener {
	public final RequestResultListener callback;

	public IgiLogoutErrorListener(RequestResultListener callback) {
		this.callback = callback;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		Log.e(
			"AccessLogs",
			"IGI Logout API error ",
			error
		);

		callback.onError(
			RequestTags.IGI_LOGOUT,
			error
		);
	}
}
