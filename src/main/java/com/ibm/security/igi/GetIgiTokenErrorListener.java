/*
 * Forwards a failed IGI token request to the caller under the GET_IGI_TOKEN tag after logging it.
 * No state is stored, unlike the success listener, which writes the force-password flag.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class GetIgiTokenErrorListener implements Response.ErrorListener {
	public final RequestResultListener callback;

	public GetIgiTokenErrorListener(RequestResultListener callback) {
		this.callback = callback;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		Log.e(
			"AccessLogs",
			"Authenticate API Error ",
			error
		);

		callback.onError(
			RequestTags.GET_IGI_TOKEN,
			error
		);
	}
}
