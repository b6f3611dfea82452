/*
 * Registers this device from a scanned QR code. registerDevice posts the scan's code and a block
 * of device attributes to the URI in the scan, then returns a stream that later receives a
 * DeviceRegObserver. The Volley listeners call back into the static instance, so that field must
 * point at the object that made the request; its liveData is replaced on every call. onResponse
 * parses the body string and passes any parsing failure to onError, so observers see either parsed
 * data or an exception.
 */
package app.auth2;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import api.CustomRequest;
import api.RequestResultListener;
import app.util.AppUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.model.DeviceRegObserver;
import com.ibm.security.request.RequestTags;
import com.ibm.security.verifysdk.CloudQRScan;
import com.ibm.security.verifysdk.RegistrationAttributes;

import java.util.HashMap;

public final class DeviceRegViewModel extends ViewModel implements RequestResultListener {
    /**
     * Replaced by each registerDevice call; callbacks post to whichever stream is current.
     */
    public MutableLiveData liveData;
    public Context context;

    public static DeviceRegViewModel instance;

    public DeviceRegViewModel(Context context) {
        this.context = context;
    }

    /**
     * The request body has the shape {"code": ..., "attributes": {...}}, and the stream is
     * returned before the request completes.
     */
    public MutableLiveData<DeviceRegObserver> registerDevice(CloudQRScan qrScan) {
        liveData = new MutableLiveData<>();
        String url = qrScan.registerUri;
        HashMap headers = new HashMap<>();
        // Only realm and Content-Type are sent; unlike DelegateViewModel.buildHeaders, no
        // Authorization header is added.
        headers.put("realm", "IDEAS");
        headers.put("Content-Type", "application/scim+json");
        Response.Listener successListener = new DeviceRegSuccessListener();
        Response.ErrorListener errorListener = new DeviceRegErrorListener();
        CustomRequest customRequest = new CustomRequest(Request.Method.POST, url, headers, successListener, errorListener);
        customRequest.setShouldCache(false);
        JsonObject data = new JsonObject();
        data.addProperty("code", qrScan.code);
        JsonObject parameter = new JsonObject();
        parameter.addProperty("applicationVersion", AppUtils.getAppVersion(context));
        // These casts require RegistrationAttributes to return Boolean values for the three
        // support keys; a null would fail on unboxing.
        parameter.addProperty("fingerprintSupport", (boolean) RegistrationAttributes.getValue(context, RegistrationAttributes.FINGERPRINT_SUPPORT));
        parameter.addProperty("frontCameraSupport", (boolean) RegistrationAttributes.getValue(context, RegistrationAttributes.FRONTCAMERA_SUPPORT));
        parameter.addProperty("faceSupport", (boolean) RegistrationAttributes.getValue(context, RegistrationAttributes.FACE_SUPPORT));
        parameter.addProperty("platformType", (String) RegistrationAttributes.getValue(context, RegistrationAttributes.PLATFORM_TYPE));
        String deviceNameFriendly = getName();
        parameter.addProperty("deviceName", deviceNameFriendly);
        // Tablet or Mobile comes from the isTablet boolean resource, so it follows whichever
        // resource qualifiers the device matches.
        parameter.addProperty("deviceType", context.getResources().getBoolean(R.bool.isTablet) ? "Tablet" : "Mobile");
        parameter.addProperty("applicationId", context.getApplicationContext().getPackageName());
        // Reads the ANDROID_ID secure setting.
        parameter.addProperty("deviceId", Settings.Secure.getString(context.getContentResolver(), "android_id"));
        parameter.addProperty("accountName", qrScan.accountName);
        parameter.addProperty("osVersion", (String) RegistrationAttributes.getValue(context, RegistrationAttributes.OS_VERSION));
        parameter.addProperty("verifySdkVersion", (String) RegistrationAttributes.getValue(context, RegistrationAttributes.VERIFY_SDK_VERSION));
        String PushToken = "<PUSH_TOKEN>";
        parameter.addProperty("pushToken", PushToken);
        Log.e("AccessLogs", "attribute json to device registration " + parameter.toString());
        data.add("attributes", parameter);
        // The body is set before the request is queued, since the queue may start sending as soon
        // as the request is added.
        customRequest.body = data;
        Identify.instance.getRequestQueue().add(customRequest);
        return liveData;
    }

    // Prefers the user-visible device name and falls back to the model name
    private String getName() {
        String deviceNameFriendly = Settings.System.getString(context.getContentResolver(), "bluetooth_name");
        if (TextUtils.isEmpty(deviceNameFriendly)) {
            deviceNameFriendly = Settings.System.getString(context.getContentResolver(), "device_name");
            if (TextUtils.isEmpty(deviceNameFriendly)) {
                // The secure bluetooth_name setting is read only at SDK level 31 or lower; above
                // that, an empty result so far drops straight to Build.MODEL.
                if (Build.VERSION.SDK_INT <= 31) {
                    deviceNameFriendly = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
                }
                if (TextUtils.isEmpty(deviceNameFriendly)) {
                    // Last fallback, reached when every settings lookup tried gave null or an
                    // empty string.
                    deviceNameFriendly = Build.MODEL;
                }
            }
        }
        return deviceNameFriendly;
    }


    @Override
    public void onResponse(RequestTags requestTags, Object response) {
        // Catching RuntimeException covers a non-JSON body, a body that is not an object (through
        // the JsonObject cast) and Gson mapping errors. Each is rerouted to onError, so the
        // observer still receives a value.
        switch (requestTags) {
            case DEVICE_REGISTRATION: {
                try {
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse((String) response);
                    DeviceRegObserver.DeviceRegJson deviceRegJson = new Gson().fromJson(jsonObject, DeviceRegObserver.DeviceRegJson.class);
                    liveData.postValue(new DeviceRegObserver(deviceRegJson, null));

                } catch (RuntimeException exception) {
                    onError(RequestTags.DEVICE_REGISTRATION, exception);
                }
            }
            break;
        }
    }

    @Override
    public void onError(RequestTags requestTags, Exception exception) {
        switch (requestTags) {
            case DEVICE_REGISTRATION: {
                liveData.postValue(new DeviceRegObserver(null, exception));
            }
        }
    }
}
