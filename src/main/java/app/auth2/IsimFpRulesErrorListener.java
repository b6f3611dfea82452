/*
 * Reports any Volley error from this request to PasswordViewModel.instance under
 * ISIM_FP_CHANGE_PASS_RULES, with no logging or inspection.
 */
package app.auth2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

public final class IsimFpRulesErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        PasswordViewModel.instance.onError(RequestTags.ISIM_FP_CHANGE_PASS_RULES, error);
    }
}
