/*
 * Handles a successful authenticate reply. It stores the e-mail as UserName and the raw body as
 * AuthToken, marks AuthResponse successful, and sets the force-password flag from the response
 * source header. Only then does it call back with AUTH_REQ_IGI, so the callback can already read
 * the new token.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.model.AuthResponse;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;
import app.util.AppUtils;

public final class AuthRequestSuccessListener implements Response.Listener {
	public final TokenManager owner;
	public final String email;
	public final String baseUrl;
	public final RequestResultListener callback;

	public AuthRequestSuccessListener(
		TokenManager owner,
		String email,
		String baseUrl,
		RequestResultListener callback
	) {
		this.owner = owner;
		this.email = email;
		this.baseUrl = baseUrl;
		this.callback = callback;
	}

	@Override
	public final void onResponse(Object response) {
		ResponseModel responseModel = (ResponseModel)response;

		Log.e(
			"AccessLogs",
			"Authenticate API  success " + "email :" + email
		);

		AppUtils.putStringPref(
			owner.context,
			"UserName",
			email
		);

		AppUtils.putStringPref(
			owner.context,
			"AuthToken",
			responseModel.getResponse()
		);

		AuthResponse.getInstance().setSuccess(true);
		// A missing header gives null, which equalsIgnoreCase treats as no match, so the flag is
		// cleared. The header value pairs the source with the status, so only a 205 fetched from
		// the network matches.
		boolean isFromForcepwd = "NETWORK 205".equalsIgnoreCase(
			(String) responseModel.getResHeaders().get("X-Android-Response-Source")
		);

		// BaseUrl is saved only on a "NETWORK 205" reply. Any other reply clears the force-password
		// flag.
		if(isFromForcepwd) {
			AppUtils.putBoolPref(
				owner.context,
				"is_From_Force_Pwd",
				Boolean.TRUE
			);

			AppUtils.putStringPref(
				owner.context,
				"BaseUrl",
				baseUrl
			);
		} else {
			AppUtils.putBoolPref(
				owner.context,
				"is_From_Force_Pwd",
				Boolean.FALSE
			);
		}

		callback.onSuccess(
			RequestTags.AUTH_REQ_IGI,
			responseModel
		);
	}
}
