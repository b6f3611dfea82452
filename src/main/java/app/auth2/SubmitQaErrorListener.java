/*
 * Reports any Volley error from the Qa submission to PasswordViewModel.instance under
 * ISIM_FP_SUBMIT_QA, passing the error unchanged.
 */
package app.auth2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

public final class SubmitQaErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        PasswordViewModel.instance.onError(RequestTags.ISIM_FP_SUBMIT_QA, error);
    }
}
