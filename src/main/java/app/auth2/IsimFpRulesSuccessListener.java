/*
 * With useRules true, the raw response goes to PasswordViewModel.instance under
 * ISIM_FP_CHANGE_PASS_RULES. With false, the body is dropped and ISIM_CHANGE_PASS is reported as
 * Boolean true.
 */
package app.auth2;

import com.android.volley.Response;
import com.ibm.security.request.RequestTags;

public final class IsimFpRulesSuccessListener implements Response.Listener {

    public final boolean useRules;

    public IsimFpRulesSuccessListener(boolean useRules) {
        this.useRules = useRules;
    }

    @Override
    public void onResponse(Object response) {
        if (useRules) {
            PasswordViewModel.instance.onResponse(RequestTags.ISIM_FP_CHANGE_PASS_RULES, response);
        } else {
            PasswordViewModel.instance.onResponse(RequestTags.ISIM_CHANGE_PASS, true);
        }
    }
}
