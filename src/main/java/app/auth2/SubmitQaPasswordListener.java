/*
 * Handles a successful Qa submission. It saves the given base URL, switches off
 * challengeResponseEnforced in the stored password configuration, then parses the body into a
 * QuestionSubmitModel. The model goes to PasswordViewModel.instance under ISIM_FP_SUBMIT_QA. The
 * held viewModel supplies only the context for preference access.
 */
package app.auth2;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ibm.security.model.PasswordConfig;
import com.ibm.security.model.QuestionSubmitModel;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

import app.util.AppUtils;

public final class SubmitQaPasswordListener implements Response.Listener {

    public final PasswordViewModel viewModel;
    public final String baseUrl;

    public SubmitQaPasswordListener(PasswordViewModel viewModel, String baseUrl) {
        this.viewModel = viewModel;
        this.baseUrl = baseUrl;
    }

    @Override
    public void onResponse(Object response) {
        ResponseModel responseModel = (ResponseModel) response;
        RequestTags requestTag = RequestTags.ISIM_FP_SUBMIT_QA;
        // The base URL is stored first, on every success, before the body is parsed.
        AppUtils.putStringPref(viewModel.context, "BaseUrl", baseUrl);
        String passwordConfigJson = AppUtils.getStringPref(viewModel.context, "ISIMPAsswordConfig");
        // An empty or absent config is left alone. Otherwise it is round-tripped through
        // PasswordConfig, so only the fields that class maps survive the rewrite.
        if (!TextUtils.isEmpty(passwordConfigJson)) {
            // This parse runs outside the try block, so an exception from a malformed stored
            // config is thrown before the response body is handled.
            JsonObject parseObject = (JsonObject) new JsonParser().parse(passwordConfigJson);
            PasswordConfig passwordConfig = new Gson().fromJson(parseObject.getAsJsonObject(), PasswordConfig.class);
            passwordConfig.getPasswordConfigAttributes().setChallengeResponseEnforced(false);
            AppUtils.putStringPref(viewModel.context, "ISIMPAsswordConfig", new Gson().toJson(passwordConfig));
        }
        try {
            JsonObject parseObject = (JsonObject) new JsonParser().parse(responseModel.getResponse());
            QuestionSubmitModel questionResponseModel = new Gson().fromJson(parseObject.getAsJsonObject(), QuestionSubmitModel.class);
            PasswordViewModel.instance.onResponse(requestTag, questionResponseModel);
        } catch (JsonSyntaxException e) {
            // Only JsonSyntaxException is mapped to an AuthFailureError here, and unlike the CSRF
            // listener, no token is attached to the result.
            PasswordViewModel.instance.onError(requestTag, new AuthFailureError());
        }
    }
}
