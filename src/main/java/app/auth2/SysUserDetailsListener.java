/*
 * Handles a successful user-details reply. It requires a CSRFToken response header, stores the
 * token and the user's self link in prefs, then hands the parsed body to the view model under
 * ISIM_USER_DETAILS. A missing or empty token is reported through onError as NoCSRFToken. A body
 * that fails JSON parsing is reported through onError as AuthFailureError.
 */
package app.auth2;

import android.text.TextUtils;
import android.util.Log;

import app.util.AppUtils;
import com.android.volley.AuthFailureError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ibm.security.Exception.NoCSRFToken;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.model.SysUsrDetailModel;
import com.ibm.security.request.RequestTags;

public final class SysUserDetailsListener
        implements com.android.volley.Response.Listener
{
    private final PasswordViewModel viewModel;

    public SysUserDetailsListener(PasswordViewModel viewModel)
    {
        this.viewModel = viewModel;
    }

    @Override
    public final void onResponse(Object response)
    {
        ResponseModel response1 = (ResponseModel) response;
        RequestTags rTag = RequestTags.ISIM_USER_DETAILS;
        String token = response1.getResHeaders().get("CSRFToken");

        if(TextUtils.isEmpty(token)) {
            PasswordViewModel.instance.onError(rTag, new NoCSRFToken());
        } else {
            // The token is saved before the body is parsed, so it stays stored even when the
            // parsing below fails.
            AppUtils.putStringPref(viewModel.context, "CSRFToken", token);
            Log.e("AccessLogs", "CSRFToken received");
            try
            {
                JsonObject mJson = (JsonObject) new JsonParser().parse(response1.getResponse());
                SysUsrDetailModel mSysUsrDetailModel = new Gson().fromJson(mJson.getAsJsonObject(), SysUsrDetailModel.class);
                // Stores links.self.href as SystemUsrRequestFor, which getAdminHeaders later sends
                // in its request-for header.
                AppUtils.putStringPref(viewModel.context, "SystemUsrRequestFor", mSysUsrDetailModel.getLinks().getSelf().getHref());

                PasswordViewModel.instance.onResponse(rTag, mJson);
            } catch (JsonSyntaxException jse) {
                PasswordViewModel.instance.onError(rTag, new AuthFailureError());
            }
        }
    }
}
