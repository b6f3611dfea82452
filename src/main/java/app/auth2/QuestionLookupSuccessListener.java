/*
 * Passes a successful question lookup reply to the static PasswordViewModel instance under tag
 * ISIM_FP_QUESTION_LOOKUP, where it is parsed into QuestionLookup.
 */
package app.auth2;

import com.ibm.security.request.RequestTags;

public final class QuestionLookupSuccessListener
        implements com.android.volley.Response.Listener
{
    // Success listener
    @Override
    public final void onResponse(Object response)
    {
        PasswordViewModel.instance.onResponse(RequestTags.ISIM_FP_QUESTION_LOOKUP, response);
    }
}
