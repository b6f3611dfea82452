/*
 * Process-wide holder, created by the first getInstance call, of the context, request queue and
 * results that the ISIM account and password listeners pass between steps. Only the first context
 * is kept; later getInstance arguments are ignored.
 */
package app.isim;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.ibm.security.model.ISIMAccountModel;

import java.util.HashMap;

/**
 * Shared state of the ISIM account and password calls. account is the first account of the last
 * account list; isRequestee is the mode of the last password-rules request.
 */
public final class AccountSession {

    public static AccountSession instance;
    public Context context;
    /**
     * Set by AccountResponseListener to the queue it last used.
     */
    public RequestQueue requestQueue;
    public boolean isRequestee;
    public ISIMAccountModel account;

    public static AccountSession getInstance(Context context) {
        if (instance == null)
            instance = new AccountSession(context);
        return instance;
    }

    public AccountSession(Context context) {
        this.context = context;
    }

    /**
     * Headers are rebuilt on every call from the stored context.
     */
    public HashMap buildHeaders() {
        return IsimApiClient.getHeaders(context);
    }
}
