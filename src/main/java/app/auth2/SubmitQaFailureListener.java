/*
 * Hands any Volley error to PasswordViewModel.instance under ISIM_FP_SUBMIT_QA, with the same tag
 * and call as SubmitQaErrorListener.
 */
package app.auth2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

public final class SubmitQaFailureListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        PasswordViewModel.instance.onError(RequestTags.ISIM_FP_SUBMIT_QA, error);
    }
}
