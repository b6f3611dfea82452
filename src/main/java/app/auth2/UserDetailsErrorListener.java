/*
 * Volley error callback for the user details request that drops the VolleyError and reports a new
 * NoCSRFToken to PasswordViewModel.instance under ISIM_USER_DETAILS.
 */
package app.auth2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.Exception.NoCSRFToken;
import com.ibm.security.request.RequestTags;

public class UserDetailsErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        PasswordViewModel.instance.onError(RequestTags.ISIM_USER_DETAILS, new NoCSRFToken());
    }
}
