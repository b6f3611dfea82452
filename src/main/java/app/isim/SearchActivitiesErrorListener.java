/*
 * Error callback for the activity search. It reports through no callback; instead it stores an
 * ErrorModel on the SearchActivityResponse singleton, where the receiver reads it.
 * AppUtils.buildErrorModel builds the model from the original error, except for an HTTP 400 whose
 * whole body equals, ignoring case, com.ibm.isim.ui.SESSION_EXPIRED or com.ibm.isim.ui.HTTP_ERROR.
 * That case is built from an AuthFailureError instead.
 */
package app.isim;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.SearchActivityResponse;

import com.android.volley.NetworkResponse;
import app.util.AppUtils;

public final class SearchActivitiesErrorListener implements Response.ErrorListener {
    public final IsimApiClient client;

    public SearchActivitiesErrorListener(IsimApiClient client) {
        this.client = client;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ErrorModel errorModel;
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            if (networkResponse.statusCode == 400) {
                String reason = null;
                try {
                    reason = new String(networkResponse.data);

                    Log.e("AccessLogs", "session timed out Error in searchActivities" + reason);

                    if (reason.equalsIgnoreCase("com.ibm.isim.ui.SESSION_EXPIRED")
                            || reason.equalsIgnoreCase("com.ibm.isim.ui.HTTP_ERROR")) {
                        errorModel = AppUtils.buildErrorModel(client.context, new AuthFailureError());
                    } else {
                        errorModel = AppUtils.buildErrorModel(client.context, error);
                    }
                } catch (JsonSyntaxException exception) {
                    errorModel = AppUtils.buildErrorModel(client.context, error);
                }

            } else {
                errorModel = AppUtils.buildErrorModel(client.context, error);
            }
        } else {
            errorModel = AppUtils.buildErrorModel(client.context, error);
        }
        // errorModel is assigned on every branch, so a model is stored even when the status is not
        // 400 or no network response exists.
        SearchActivityResponse.getInstance().setmError(errorModel);
    }
}
