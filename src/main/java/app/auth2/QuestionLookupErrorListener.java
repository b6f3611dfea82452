/*
 * Passes Volley errors from the user question lookup to the static PasswordViewModel instance
 * under tag ISIM_FP_QUESTION_LOOKUP, where onError posts them.
 */
package app.auth2;

import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

public final class QuestionLookupErrorListener
        implements com.android.volley.Response.ErrorListener
{
    // Error listener
    @Override
    public final void onErrorResponse(VolleyError error)
    {
        PasswordViewModel.instance.onError(RequestTags.ISIM_FP_QUESTION_LOOKUP, error);
    }
}
