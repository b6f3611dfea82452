/*
 * Reports a successful token invalidation to the caller under INVALIDATE_TOKEN_IGI. Unlike the
 * other success listeners here, it passes only the body string, so the callback receives a String
 * rather than the ResponseModel.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class InvalidateTokensSuccessListener implements Response.Listener {
	public final RequestResultListener callback;

	public InvalidateTokensSuccessListener(RequestResultListener callback) {
		this.callback = callback;
	}

	@Override
	public final void onResponse(Object response) {
		ResponseModel responseModel = (ResponseModel)response;

		Log.e(
			"AccessLogs",
			"invalidateTokens API  success " + responseModel.getResponse()
		);

		callback.onSuccess(
			RequestTags.INVALIDATE_TOKEN_IGI,
			responseModel.getResponse()
		);
	}
}
