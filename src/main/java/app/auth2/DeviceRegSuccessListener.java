/*
 * Takes the body string from a successful registration ResponseModel and forwards only that
 * string, without the headers, to the shared DeviceRegViewModel under DEVICE_REGISTRATION for
 * parsing.
 */
package app.auth2;

import android.util.Log;

import com.android.volley.Response;
import com.ibm.security.model.ResponseModel;
import com.ibm.security.request.RequestTags;

public final class DeviceRegSuccessListener implements Response.Listener {

    @Override
    public void onResponse(Object response) {
        ResponseModel responseModel = (ResponseModel) response;
        Log.e("AccessLogs", "device registration response Success");
        DeviceRegViewModel.instance.onResponse(RequestTags.DEVICE_REGISTRATION, responseModel.getResponse());
    }
}
