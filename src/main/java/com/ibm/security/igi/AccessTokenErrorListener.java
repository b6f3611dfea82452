/*
 * Handles a failed refresh-token request in the token refetch chain. It marks the shared intent
 * from RefetchListener as a failed refetch, attaches an error model picked by the kind of failure,
 * and broadcasts the intent.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.identify.R;
import com.ibm.security.model.ErrorModel;

import app.util.AppUtils;

public final class AccessTokenErrorListener implements Response.ErrorListener {
	public final TokenManager.RefetchListener state;

	public AccessTokenErrorListener(TokenManager.RefetchListener state) {
		this.state = state;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		Log.e(
			"AccessLogs",
			"refetchToken API fetching accesstoken error ",
			error
		);

		state.intent.putExtra(
			"isTokenRefetchSuccess",
			false
		);

		ErrorModel errorModel;

		// Because && binds tighter than ||, an AuthFailureError matches on its own, while any
		// other error needs a 400 status. A 417 or 300 then gets a fixed text, and everything else
		// gets a model built by AppUtils.
		if(
			error instanceof AuthFailureError
			|| error != null
			&& error.networkResponse != null
			&& error.networkResponse.statusCode == 400
		) {
			errorModel = new ErrorModel();
			errorModel.setMsg(
				state.context.getString(R.string.refresh_err_msg)
			);
		} else if(
			error != null
			&& error.networkResponse != null
			&& (
				error.networkResponse.statusCode == 417
				|| error.networkResponse.statusCode == 300
			)
		) {
			errorModel = new ErrorModel();
			errorModel.setMsg("UnexpectedServerError");
		} else
			errorModel = AppUtils.buildErrorModel(
				state.context,
				error
			);

		state.intent.putExtra(
			"Token error",
			errorModel
		);

		state.context.sendBroadcast(state.intent);
	}
}
