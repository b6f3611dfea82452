/*
 * Volley success callback that forwards the ResponseModel to PasswordViewModel.instance tagged
 * ISIM_FP_CHANGE_PASS_RULES, so the instance must already be set.
 */
package app.auth2;

import com.android.volley.Response;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

public class PasswordRulesSuccessListener implements Response.Listener<ResponseModel> {
    @Override
    public void onResponse(ResponseModel response) {
        PasswordViewModel.instance.onResponse(RequestTags.ISIM_FP_CHANGE_PASS_RULES,response);
    }
}
