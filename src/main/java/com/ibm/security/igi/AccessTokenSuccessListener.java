/*
 * Handles a successful refresh-token reply. It parses the body into a TokenJson, stores any
 * non-empty access and refresh tokens, then repeats the login GET with the new access token. That
 * follow-up reply goes to RefetchTokenSuccessListener or RefetchTokenErrorListener, which share
 * this listener's state and end the chain with one broadcast.
 */
package com.ibm.security.igi;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.model.TokenJson;

import java.util.HashMap;

import api.CustomRequest;
import app.util.AppUtils;

public final class AccessTokenSuccessListener implements Response.Listener {
	public final TokenManager.RefetchListener state;

	public AccessTokenSuccessListener(TokenManager.RefetchListener state) {
		this.state = state;
	}

	@Override
	public final void onResponse(Object response) {
		ResponseModel responseModel = (ResponseModel)response;
		JsonParser jsonParser = new JsonParser();

		// The cast requires the body to be a JSON object; any other JSON shape throws
		// ClassCastException here.
		final JsonObject responseElement = (JsonObject) jsonParser.parse(
			responseModel.getResponse()
		);

		Log.e(
			"AccessLogs",
			"refetchToken API fetching accesstoken success "
		);

		Gson gson = new Gson();
		TokenJson gsonResponse = gson.fromJson(
			responseElement,
			TokenJson.class
		);

		// An empty or missing token leaves the stored value unchanged, so a reply carrying only an
		// access token keeps the old refresh token.
		if(!TextUtils.isEmpty(gsonResponse.getAccessToken()))
			AppUtils.putStringPref(
				state.context,
				"AccessToken",
				gsonResponse.getAccessToken()
			);

		if(!TextUtils.isEmpty(gsonResponse.getRefreshToken()))
			AppUtils.putStringPref(
				state.context,
				"RefreshToken",
				gsonResponse.getRefreshToken()
			);

		Log.e(
			"AccessLogs",
			"refetchToken API fetching IGIAuthToken using new accesstoken  "
		);

		// Built after the stores above, so the Bearer header carries the new access token.
		HashMap<String, String> headers = TokenManager.buildAuthHeaders(state.context);
		Request igiTokenRefetchRequest = new CustomRequest(
			Request.Method.GET,
			state.baseUrlParts[0] + "/ideas/oauth/login",
			headers,
			new RefetchTokenSuccessListener(this),
			new RefetchTokenErrorListener(this)
		);

		igiTokenRefetchRequest.setTag("AuthRequest");
		igiTokenRefetchRequest.setShouldCache(false);
		igiTokenRefetchRequest.setRetryPolicy(new DefaultRetryPolicy(
			60000,
			0,
			0.0F
		));

		TokenManager.requestQueue.add(igiTokenRefetchRequest);
	}
}
