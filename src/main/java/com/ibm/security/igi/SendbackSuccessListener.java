/*
 * Marks the shared RedirectionResponse as successful when a send-back request returns, the same
 * flag a redirect sets; the body is only logged.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.model.RedirectionResponse;
import com.ibm.security.model.ResponseModel;

public final class SendbackSuccessListener implements Response.Listener {
    @Override
    public final void onResponse(Object obj) {
        // A reply that is not a ResponseModel throws ClassCastException here.
        ResponseModel responseModel = (ResponseModel) obj;
        Log.e("AccessLogs", "Sendback API success " + responseModel.getResponse());
        RedirectionResponse.getInstance().setSuccess(true);
    }
}
