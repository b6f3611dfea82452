/*
 * Handles a successful Qa submission. It takes a CSRF token from the response headers, saves it to
 * preferences, and turns the body into a QuestionSubmitModel that carries the token. The result,
 * or any failure, goes to PasswordViewModel.instance under ISIM_FP_SUBMIT_QA. The held viewModel
 * supplies only the context.
 */
package app.auth2;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ibm.security.Exception.NoCSRFToken;
import com.ibm.security.model.QuestionSubmitModel;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

import app.util.AppUtils;

public final class CsrfSubmitQaSuccessListener implements Response.Listener {

    public final PasswordViewModel viewModel;

    public CsrfSubmitQaSuccessListener(PasswordViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onResponse(Object response) {
        ResponseModel responseModel = (ResponseModel) response;
        RequestTags requestTag = RequestTags.ISIM_FP_SUBMIT_QA;
        // The exact-case key "CSRFToken" is checked first and "csrftoken" is the fallback. A
        // missing key gives null, which isEmpty treats the same as an empty value.
        String CSRF = responseModel.getResHeaders().containsKey("CSRFToken") ? responseModel.getResHeaders().get("CSRFToken") : responseModel.getResHeaders().get("csrftoken");
        if (TextUtils.isEmpty(CSRF)) {
            PasswordViewModel.instance.onError(requestTag, new NoCSRFToken());
        } else {
            // The token is stored before the body is parsed, so it is kept even if parsing then
            // fails.
            AppUtils.putStringPref(viewModel.context, "CSRFToken", CSRF);
            try {
                JsonObject parseObject = (JsonObject) new JsonParser().parse(responseModel.getResponse());
                QuestionSubmitModel questionResponseModel = new Gson().fromJson(parseObject.getAsJsonObject(), QuestionSubmitModel.class);
                questionResponseModel.setCsrfToken(CSRF);
                PasswordViewModel.instance.onResponse(requestTag, questionResponseModel);
            } catch (JsonSyntaxException | ClassCastException e) {
                // A malformed body, or JSON that is not an object (the cast throws
                // ClassCastException), is reported as an AuthFailureError rather than as the parse
                // exception.
                PasswordViewModel.instance.onError(requestTag, new AuthFailureError());
            }
        }
    }
}
