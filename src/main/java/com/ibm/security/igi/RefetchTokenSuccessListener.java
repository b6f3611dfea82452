/*
 * Ends the refetch chain after the login GET is repeated with a refreshed access token. An HTML
 * page counts as a second rejection and becomes a failed refetch with the auth-token message. Any
 * other body is stored as AuthToken, along with the force-password flag. Either way, the shared
 * intent is broadcast once at the end.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.identify.R;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ResponseModel;

import app.util.AppUtils;

public final class RefetchTokenSuccessListener implements Response.Listener {
	public final AccessTokenSuccessListener refetcher;

	public RefetchTokenSuccessListener(AccessTokenSuccessListener refetcher) {
		this.refetcher = refetcher;
	}

	@Override
	public final void onResponse(Object response) {
		ResponseModel responseModel = (ResponseModel)response;
		Log.e(
			"AccessLogs",
			"refetchToken API fetching IGIAuthToken using new accesstoken success  "
		);

		// No further refresh is tried here, unlike RefetchListener, so the chain stops after one
		// refresh attempt.
		if(responseModel.getResponse().contains("<html")) {
			refetcher.state.intent.putExtra(
				"isTokenRefetchSuccess",
				false
			);

			ErrorModel errorModel = new ErrorModel();
			errorModel.setMsg(
				refetcher.state.context.getString(R.string.auth_token_msg)
			);
			refetcher.state.intent.putExtra(
				"Token error",
				errorModel
			);
		} else {
			boolean isFromForcePwd = "NETWORK 205".equalsIgnoreCase(
				(String) responseModel.getResHeaders().get("X-Android-Response-Source")
			);

			if(isFromForcePwd)
				AppUtils.putBoolPref(
					refetcher.state.context,
					"is_From_Force_Pwd",
					Boolean.TRUE
				);
			else
				AppUtils.putBoolPref(
					refetcher.state.context,
					"is_From_Force_Pwd",
					Boolean.FALSE
				);

			AppUtils.putStringPref(
				refetcher.state.context,
				"AuthToken",
				responseModel.getResponse()
			);

			refetcher.state.intent.putExtra(
				"isTokenRefetchSuccess",
				true
			);
		}
		refetcher.state.context.sendBroadcast(refetcher.state.intent);
	}
}
