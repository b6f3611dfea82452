/*
 * Reports a successful logout to the caller under the IGI_LOGOUT tag, passing the whole
 * ResponseModel after logging the response body.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;

public final class IgiLogoutSuccessListener implements Response.Listener {
	public final RequestResultListener callback;

	public IgiLogoutSuccessListener(RequestResultListener callback) {
		this.callback = callback;
	}

	@Override
	public final void onResponse(Object response) {
		ResponseModel responseModel = (ResponseModel)response;

		Log.e(
			"AccessLogs",
			"IGI Logout API success " + responseModel.getResponse()
		);

		callback.onSuccess(
			RequestTags.IGI_LOGOUT,
			responseModel
		);
	}
}
