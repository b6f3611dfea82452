/*
 * Ends the refetch chain when the repeated login GET fails. It marks the shared intent as a failed
 * refetch, attaches an AppUtils error model under "Token error", and broadcasts it. All state
 * comes through the AccessTokenSuccessListener that issued the request.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.model.ErrorModel;

import app.util.AppUtils;

public final class RefetchTokenErrorListener implements Response.ErrorListener {
	public final AccessTokenSuccessListener refetcher;

	public RefetchTokenErrorListener(AccessTokenSuccessListener refetcher) {
		this.refetcher = refetcher;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		Log.e(
			"AccessLogs",
			"refetchToken API fetching IGIAuthToken using new accesstoken error  ",
			error
		);

		refetcher.state.intent.putExtra(
			"isTokenRefetchSuccess",
			false
		);

		ErrorModel errorModel = AppUtils.buildErrorModel(
			refetcher.state.context,
			error
		);

		refetcher.state.intent.putExtra(
			"Token error",
			errorModel
		);

		refetcher.state.context.sendBroadcast(refetcher.state.intent);
	}
}
