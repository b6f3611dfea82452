/*
 * Gets a fresh IGI auth token and reports the outcome through a broadcast with action
 * SSOIGITOKENRefetched. refetchIgiToken calls the login endpoint with the stored access token. If
 * an HTML page comes back, RefetchListener posts the refresh token and the login is retried once
 * through the chained listeners. refreshIgiToken instead calls the refresh endpoint with the
 * stored auth token. Each chain ends by putting isTokenRefetchSuccess on the intent, plus an
 * ErrorModel under "Token error" on failure, before sending it.
 */
package com.ibm.security.igi;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ibm.security.Identify;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ErrorResponseModel;
import com.ibm.security.model.ResponseModel;

import java.util.HashMap;

import api.CustomRequest;
import app.util.AppUtils;

public final class TokenManager {
	/**
	 * Created once by getInstance with the first context passed; later contexts are ignored.
	 */
	public static TokenManager instance;
	/**
	 * Shared with the chained listeners, which add to it directly. getInstance, refetchIgiToken
	 * and refreshIgiToken each reload it from the application object first.
	 */
	public static RequestQueue requestQueue;

	public Context context;

	public TokenManager(Context context) {
		this.context = context;
	}

	public static TokenManager getInstance(Context context) {
		requestQueue = Identify.instance.getRequestQueue();

		if(instance == null)
			instance = new TokenManager(context);
		return instance;
	}

	public static void refetchIgiToken(final Context context) {
		requestQueue = Identify.instance.getRequestQueue();
		// Volley's start() stops any running dispatchers before starting new ones, so calling it
		// on a queue that is already running is accepted.
		requestQueue.start();

		final String baseUrl = AppUtils.getStringPref(
			context,
			"BaseUrl"
		);

		// Keeps the part before "/igi/v2": "X/igi/v2/Y" gives "X", and a value without that marker
		// stays whole. The array goes to RefetchListener, so the refresh and retry URLs share this
		// prefix.
		final String[] urlArr = baseUrl.split("/igi/v2");
		// One intent is shared by every listener in the chain; setPackage limits delivery to
		// receivers in this app.
		final Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setAction("SSOIGITOKENRefetched");

		String requestUrl = urlArr[0] + "/ideas/oauth/login";
		Log.e(
			"AccessLogs",
			"refetchToken API fetching IGI AuthToken url " + requestUrl
		);

		// The Bearer header comes from the stored access token, not the auth token that
		// refreshIgiToken sends.
		final HashMap<String, String> headers = buildAuthHeaders(context);
		Request igiTokenRefetchRequest = new CustomRequest(
			Request.Method.GET,
			requestUrl,
			headers,
			new RefetchListener(
				urlArr,
				context,
				intent
			),
			new Response.ErrorListener() {
				@Override
				public final void onErrorResponse(VolleyError error) {
					Log.e(
						"AccessLogs",
						"refetchToken API fetching IGI AuthToken error ",
						error
					);

					intent.putExtra(
						"isTokenRefetchSuccess",
						false
					);

					ErrorModel errorModel = AppUtils.buildErrorModel(
						context,
						error
					);

					intent.putExtra(
						"Token error",
						errorModel
					);

					context.sendBroadcast(intent);
				}
			}
		);

		igiTokenRefetchRequest.setTag("AuthRequest");
		igiTokenRefetchRequest.setShouldCache(false);
		requestQueue.add(igiTokenRefetchRequest);
	}

	/**
	 * Calls the refresh endpoint under the stored BaseUrl with the current auth token as Bearer
	 * and the IDEAS realm. On success it replaces the stored auth token with the reply body.
	 */
	public static void refreshIgiToken(final Context context) {
		requestQueue = Identify.instance.getRequestQueue();
		requestQueue.start();

		final Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setAction("SSOIGITOKENRefetched");

		String baseUrl = AppUtils.getStringPref(
			context,
			"BaseUrl"
		);
		// Unlike refetchIgiToken, this uses the full stored BaseUrl without splitting off
		// "/igi/v2".
		String requestUrl = baseUrl + "/security/refresh";

		Log.e(
			"AccessLogs",
			"refreshing IGI AuthToken  "
		);

		HashMap<String, String> headers = new HashMap<>();
		String authToken = AppUtils.getStringPref(
			context,
			"AuthToken"
		);
		headers.put(
			"Authorization",
			"Bearer ".concat(
				authToken.trim()
			)
		);
		headers.put(
			"realm",
			"IDEAS"
		);

		Response.Listener listener = new Response.Listener() {
			@Override
			public final void onResponse(Object response) {
				ResponseModel responseModel = (ResponseModel)response;

				Log.e(
					"AccessLogs",
					"refreshing IGI AuthToken success "
				);

				AppUtils.putStringPref(
					context,
					"AuthToken",
					responseModel.getResponse()
				);
				intent.putExtra(
					"isTokenRefetchSuccess",
					true
				);

				context.sendBroadcast(intent);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public final void onErrorResponse(VolleyError error) {
				Log.e(
					"AccessLogs",
					"refreshing IGI AuthToken error ",
					error
				);

				intent.putExtra(
					"isTokenRefetchSuccess",
					false
				);
				ErrorModel errorModel = AppUtils.buildErrorModel(
					context,
					error
				);

				// A 400 reply is reported as if it were an AuthFailureError, so it gets the same
				// model as an authentication failure. Example: status 400 replaces the model built
				// just above, status 500 goes to the next branch, and any other status keeps it.
				if(
					error != null
					&& error.networkResponse != null
					&& error.networkResponse.statusCode == 400
				)
					errorModel = AppUtils.buildErrorModel(
						context,
						new AuthFailureError()
					);

				// For a 500 the model stays the one built from the error itself; the body is read
				// only to detect a forced password change.
				if(
					error != null
					&& error.networkResponse != null
					&& error.networkResponse.statusCode == 500
				) {
					errorModel = AppUtils.buildErrorModel(
						context,
						error
					);

					String json = new String(error.networkResponse.data);

					// An empty body skips parsing. A non-object body throws IllegalStateException
					// from getAsJsonObject, and malformed JSON throws JsonSyntaxException. Both
					// are swallowed, so the broadcast below still goes out.
					if(!TextUtils.isEmpty(json)) {
						try {
							JsonParser parser = new JsonParser();
							JsonElement element = parser
							.parse(json)
							.getAsJsonObject();

							Gson gson = new Gson();
							ErrorResponseModel responseBody = gson.fromJson(
								element.getAsJsonObject(),
								ErrorResponseModel.class
							);
							if(responseBody != null)
								if("WARNING_FORCE_CHANGE_PWD".equalsIgnoreCase(
									responseBody.getScimType()
								))
									AppUtils.putBoolPref(
										context,
										"is_From_Force_Pwd",
										Boolean.TRUE
									);
						} catch(JsonSyntaxException | IllegalStateException exception) {}
					}
				}

				intent.putExtra(
					"Token error",
					errorModel
				);

				context.sendBroadcast(intent);
			}
		};

		Request igiTokenRefetchRequest = new CustomRequest(
			Request.Method.GET,
			requestUrl,
			headers,
			listener,
			errorListener
		);

		igiTokenRefetchRequest.setShouldCache(false);
		requestQueue.add(igiTokenRefetchRequest);
	}

	/**
	 * Builds the Bearer and realm headers from the stored access token. It is used by
	 * refetchIgiToken and by AccessTokenSuccessListener after that listener stores a new access
	 * token, so the retry carries the fresh value.
	 */
	public static HashMap<String, String> buildAuthHeaders(Context context) {
		HashMap<String, String> headers = new HashMap<>();

		String accessToken = AppUtils.getStringPref(
			context,
			"AccessToken"
		);

		headers.put(
			"Authorization",
			"Bearer ".concat(
				accessToken.trim()
			)
		);

		headers.put(
			"realm",
			"IDEAS"
		);

		return headers;
	}

	/**
	 * Handles the IGI login response; an HTML page means the access token was
	 * rejected, so a new one is requested with the stored refresh token.
	 */
	public static final class RefetchListener implements Response.Listener {
		public final String[] baseUrlParts;
		public final Context context;
		public final Intent intent;

		RefetchListener(
			String[] baseUrlParts,
			Context context,
			Intent intent
		) {
			this.baseUrlParts = baseUrlParts;
			this.context = context;
			this.intent = intent;
		}

		@Override
		public final void onResponse(Object response) {
			ResponseModel responseModel = (ResponseModel)response;
			String responseStr = responseModel.getResponse();

			// The test is a plain substring search, so "<html" anywhere in the body, in this
			// lowercase form, takes the refresh path.
			if(responseStr.contains("<html")) {
				Log.e(
					"AccessLogs",
					"refetchToken API fetching accesstoken Authfailure HTML response"
				);
				Log.e(
					"AccessLogs",
					"refetchToken API fetching accesstoken url " + baseUrlParts[0] + "/device/refresh_token"
				);

				String urlRefresh = baseUrlParts[0] + "/device/refresh_token";
				HashMap<String, String> headers = new HashMap<>();
				headers.put(
					"Content-Type",
					"application/json"
				);

				CustomRequest refreshTokenRequest = new CustomRequest(
					Request.Method.POST,
					urlRefresh,
					headers,
					new AccessTokenSuccessListener(this),
					new AccessTokenErrorListener(this)
				);

				refreshTokenRequest.setShouldCache(false);
				// Sixty-second timeout with zero retries and no backoff, so a slow refresh fails
				// once rather than posting the refresh token again.
				refreshTokenRequest.setRetryPolicy(new DefaultRetryPolicy(
					60000,
					0,
					0.0F
				));

				// Both values are read when the HTML reply arrives, so the refresh token sent is
				// whatever the last successful refresh stored.
				JsonObject body = new JsonObject();
				body.addProperty(
					"deviceId",
					Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID
					)
				);
				body.addProperty(
					"refreshToken",
					AppUtils.getStringPref(
						context,
						"RefreshToken"
					)
				);
				refreshTokenRequest.body = body;
				requestQueue.add(refreshTokenRequest);
			} else {
				Log.e(
					"AccessLogs",
					"refetchToken API fetching accesstoken Auth Success "
				);

				boolean isFromForcePwd = "NETWORK 205".equalsIgnoreCase(
					(String) responseModel.getResHeaders().get("X-Android-Response-Source")
				);

				if(isFromForcePwd)
					AppUtils.putBoolPref(
						context,
						"is_From_Force_Pwd",
						Boolean.TRUE
					);
				else
					AppUtils.putBoolPref(
						context,
						"is_From_Force_Pwd",
						Boolean.FALSE
					);

				AppUtils.putStringPref(
					context,
					"AuthToken",
					responseStr
				);

				intent.putExtra(
					"isTokenRefetchSuccess",
					true
				);

				context.sendBroadcast(intent);
			}
		}
	}
}
