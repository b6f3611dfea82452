/*
 * Turns a failed authenticate request into a user-facing error. It first forwards the raw error to
 * the caller under AUTH_REQ_IGI, then stores an ErrorModel in the AuthResponse singleton. The
 * message depends on the failure kind and, for server replies, on the scimType in the JSON body.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ibm.security.identify.R;
import com.ibm.security.model.AuthResponse;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ErrorResponseModel;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class AuthRequestErrorListener implements Response.ErrorListener {
	public final TokenManager owner;
	public final RequestResultListener callback;

	public AuthRequestErrorListener(
		TokenManager owner,
		RequestResultListener callback
	) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		Log.e(
			"AccessLogs",
			"Authenticate API Error ",
			error
		);

		// The caller is told before AuthResponse gets the new model, so code running inside
		// onError still sees whatever AuthResponse held before.
		callback.onError(
			RequestTags.AUTH_REQ_IGI,
			error
		);

		try {
			ErrorModel errorModel = new ErrorModel();
			errorModel.setHeader(": (");
			errorModel.setSubHeader(
				owner.context.getString(R.string.APPROVAL_ACTION_ERROR)
			);
			errorModel.setButtonText(
				owner.context.getString(R.string.OK)
			);

			if(error instanceof TimeoutError) {
				errorModel.setMsg(
					owner.context.getString(R.string.CONNECTION_TIMED_OUT)
				);
			} else if(error instanceof NoConnectionError) {
				errorModel.setMsg(
					owner.context.getString(R.string.Unable_to_Connect)
				);
			} else {
				// Reached for any other VolleyError. A null networkResponse, a body Gson cannot
				// parse, or a missing scimType throws a RuntimeException that lands in the catch
				// below.
				Gson gson = new Gson();
				String json = new String(error.networkResponse.data);

				ErrorResponseModel responseBody = gson.fromJson(
					json,
					ErrorResponseModel.class
				);

				// Example: a body with scimType WRONG_PASSWORD yields the invalid-password popup
				// text, and an unknown scimType falls through to the generic backend message.
				if(responseBody.getScimType().equals("WRONG_PASSWORD"))
					errorModel.setMsg(
						owner.context.getString(R.string.INVALID_PASSWORD_POPUP)
					);
				else if(responseBody.getScimType().equals("invalidValue"))
					errorModel.setMsg(
						owner.context.getString(R.string.INVALID_USERNAME_POPUP)
					);
				else if(responseBody.getScimType().equals("EXCESSIVE_WRONG_PASSWORD"))
					errorModel.setMsg(
						owner.context.getString(R.string.MAXIMUM_ATTEMPTS_REACHED)
					);

				else
					errorModel.setMsg(
						owner.context.getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND)
					);
			}
			AuthResponse.getInstance().setError(errorModel);
		} catch(RuntimeException exception) {
			// Fallback for any runtime failure above: same header, subheader and button, with the
			// connection-error message.
			ErrorModel errorModel = new ErrorModel();
			errorModel.setHeader(": (");
			errorModel.setSubHeader(
				owner.context.getString(R.string.APPROVAL_ACTION_ERROR)
			);
			errorModel.setButtonText(
				owner.context.getString(R.string.OK)
			);
			errorModel.setMsg(
				owner.context.getString(R.string.CONNECTION_ERROR_CONNECTION_PAGE)
			);
			AuthResponse.getInstance().setError(errorModel);
		}
	}
}
