/*
 * Turns a failed approve or reject request into a callback error tagged APPROVE or REJECT, chosen
 * by the approve flag fixed at construction. Only an HTTP 400 whose whole body equals, ignoring
 * case, com.ibm.isim.ui.SESSION_EXPIRED or com.ibm.isim.ui.HTTP_ERROR is replaced by an
 * AuthFailureError, so the receiver can handle it as an expired session. Every other failure is
 * forwarded unchanged.
 */
package app.isim;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.ibm.security.request.RequestTags;

import api.RequestResultListener;
import com.android.volley.NetworkResponse;

public final class ApproveErrorListener implements Response.ErrorListener {

    public final boolean approve;
    public final RequestResultListener listener;

    public ApproveErrorListener(boolean approve, RequestResultListener listener) {
        this.approve = approve;
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        // networkResponse is null when no HTTP reply arrived, as with a timeout or lost
        // connection, so such failures skip the body check and go to the final else branch.
        if (networkResponse != null && networkResponse.statusCode == 400) {
            String reason = null;
            try {
                // The body is decoded with the platform default charset and compared as a whole
                // string, so a marker surrounded by extra text or whitespace is not recognised and
                // the original error is passed on.
                reason = new String(networkResponse.data);
                Log.e("AccessLogs", "ISIM Activity Action API error " + reason);
                if (reason.equalsIgnoreCase("com.ibm.isim.ui.SESSION_EXPIRED")
                        || reason.equalsIgnoreCase("com.ibm.isim.ui.HTTP_ERROR")) {
                    if (this.approve)
                        listener.onError(RequestTags.APPROVE, new AuthFailureError());
                    else {
                        listener.onError(RequestTags.REJECT, new AuthFailureError());
                    }
                } else if (this.approve) {
                    listener.onError(RequestTags.APPROVE, error);
                } else {
                    listener.onError(RequestTags.REJECT, error);
                }
            } catch (JsonSyntaxException exception) {
                if (this.approve)
                    listener.onError(RequestTags.APPROVE, error);
                else {
                    listener.onError(RequestTags.REJECT, error);
                }
            }
        } else {
            Log.e("AccessLogs", "ISIM Activity Action API error ", error);
            if (this.approve)
                listener.onError(RequestTags.APPROVE, error);
            else {
                listener.onError(RequestTags.REJECT, error);
            }

        }
    }
}
