/*
 * Logs a failed device registration request and forwards the Volley error to the shared
 * DeviceRegViewModel instance under DEVICE_REGISTRATION.
 */
package app.auth2;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ibm.security.request.RequestTags;

public final class DeviceRegErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("AccessLogs", "device registration Error ", error);
        DeviceRegViewModel.instance.onError(RequestTags.DEVICE_REGISTRATION, error);
    }
}
