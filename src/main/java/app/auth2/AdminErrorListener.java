/*
 * Forwards Volley errors from the admin challenge-question request to the shared
 * PasswordViewModel's onError under tag ISIM_FP_ADMIN.
 */
package app.auth2;

import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

public final class AdminErrorListener
        implements com.android.volley.Response.ErrorListener
{
    @Override
    public final void onErrorResponse(VolleyError error)
    {
        PasswordViewModel.instance.onError(RequestTags.ISIM_FP_ADMIN, error);
    }
}
