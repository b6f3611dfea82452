/*
 * Volley error callback that hands the failure to PasswordViewModel.instance under the
 * ISIM_PASS_CONFIG tag, so that instance must already exist.
 */
package app.auth2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

public class PassConfigErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        PasswordViewModel.instance.onError(RequestTags.ISIM_PASS_CONFIG,volleyError);
    }
}
