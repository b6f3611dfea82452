/*
 * Handles a successful IGI token reply. It sets the stored force-password flag from the response
 * source header, then passes the whole ResponseModel to the caller under GET_IGI_TOKEN. The
 * preference is written before the callback, so the caller sees the updated flag.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;
import app.util.AppUtils;

public final class GetIgiTokenSuccessListener implements Response.Listener {
	public final TokenManager owner;
	public final RequestResultListener callback;

	public GetIgiTokenSuccessListener(
		TokenManager owner,
		RequestResultListener callback
	) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void onResponse(Object response) {
		ResponseModel responseModel = (ResponseModel)response;

		Log.e(
			"AccessLogs",
			"Authenticate API  success :IGI Auth Token "
		);

		// A reply without the header yields null and no match, so the flag is cleared.
		final boolean isFromForcePwd = "NETWORK 205".equalsIgnoreCase(
			(String) responseModel.getResHeaders().get("X-Android-Response-Source")
		);

		// A 205 reply sets the flag; any other reply clears it.
		if(isFromForcePwd)
			AppUtils.putBoolPref(
				owner.context,
				"is_From_Force_Pwd",
				Boolean.TRUE
			);
		else
			AppUtils.putBoolPref(
				owner.context,
				"is_From_Force_Pwd",
				Boolean.FALSE
			);

		callback.onSuccess(
			RequestTags.GET_IGI_TOKEN,
			responseModel
		);
	}
}
