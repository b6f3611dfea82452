/*
 * Forwards a Volley error to PasswordViewModel.instance. It uses the ISIM_FP_CHANGE_PASS_RULES tag
 * when built with useRules true and ISIM_CHANGE_PASS otherwise, so one class serves both requests.
 */
package app.auth2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

public final class IsimChangePassErrorListener implements Response.ErrorListener {

    public final boolean useRules;

    public IsimChangePassErrorListener(boolean useRules) {
        this.useRules = useRules;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (useRules) {
            PasswordViewModel.instance.onError(RequestTags.ISIM_FP_CHANGE_PASS_RULES, error);
        } else {
            PasswordViewModel.instance.onError(RequestTags.ISIM_CHANGE_PASS, error);
        }
    }
}
