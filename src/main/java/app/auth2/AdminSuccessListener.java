/*
 * Forwards successful admin challenge-question replies to the shared PasswordViewModel's
 * onResponse under tag ISIM_FP_ADMIN.
 */
package app.auth2;

import com.ibm.security.request.RequestTags;

public final class AdminSuccessListener
        implements com.android.volley.Response.Listener
{
    @Override
    public final void onResponse(Object response)
    {
        PasswordViewModel.instance.onResponse(RequestTags.ISIM_FP_ADMIN, response);
    }
}
