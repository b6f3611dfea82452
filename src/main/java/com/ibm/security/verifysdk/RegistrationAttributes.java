/*
 * Maps each device or application property sent at registration to its wire key, held in value and
 * returned by toString, and computes the property's current value in getValue. getValue draws on
 * the passed Context, platform services and the shared preferences from AuthenticatorContext, and
 * returns either a String or an autoboxed Boolean depending on the attribute. A null context gives
 * a placeholder message, an empty string or false, depending on the attribute; TENANT_IDENTIFIER
 * does not use the context. DEVICE_IDENTIFIER and TENANT_IDENTIFIER are created as random UUIDs on
 * first request and stored, so later calls return the same value.
 */
package com.ibm.security.verifysdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;

import rootdetection.RootDetector;

import java.util.UUID;

/** Registration attributes. A set of attributes, provided at enrollment during the metadata
 *  registration, to identify properties related to the device.
 */
@SuppressLint("LongLogTag")
public enum RegistrationAttributes {

    /** Device's unique identifier.
     */
    DEVICE_IDENTIFIER("deviceId"),

    /** Device's name.
     */
    DEVICE_NAME("deviceName"),

    /** Device type.
     */
    DEVICE_TYPE("deviceType"),

    /** Device's operating system version.
     */
    OS_VERSION("osVersion"),

    /** Indicates the fingerprint scanner capability.
     */
    FINGERPRINT_SUPPORT("fingerprintSupport"),

    /** Indicates whether at least one fingerprint is enrolled. Requires the
     *  {@code Manifest.permission#USE_FINGERPRINT} permission.
     */
    FINGERPRINT_ENROLLED("fingerprintEnrolled"),

    /** Indicates whether the device has a frontal camera.
     */
    FRONTCAMERA_SUPPORT("frontCameraSupport"),

    /** Push notification token.
     */
    PUSH_NOTIFICATION_IDENTIFIER("pushToken"),

    /** SDK application identifier.
     */
    APPLICATION_IDENTIFIER("applicationId"),

    /** The account name.
     */
    ACCOUNT_NAME("accountName"),

    /** SDK application version.
     */
    APPLICATION_VERSION("applicationVersion"),

    /** Verify SDK version.
     */
    VERIFY_SDK_VERSION("verifySdkVersion"),

    /** Tenant identifier.
     */
    TENANT_IDENTIFIER("tenantId"),

    /**  Device support for facial recognition.
     */
    FACE_SUPPORT("faceSupport"),

    /** Platform type.
     */
    PLATFORM_TYPE("platformType"),

    /** Indicates whether the device has been rooted.
     */
    DEVICE_ROOTED("deviceRooted"),

    /** Indicates whether the device is considered insecure.
     */
    DEVICE_INSECURE("deviceInsecure"),

    /** Indicates whether biometrics are enrolled.
     */
    BIOMETRIC_ENROLLED("biometricEnrolled");

    /**
     * Wire key for the attribute. Because toString returns it, string concatenation uses this key
     * rather than the constant name, so "Can not retrieve " + APPLICATION_IDENTIFIER produces "Can
     * not retrieve applicationId".
     */
    @NonNull public final String value;

    /** Constructor.
     *
     *  @param  value  Registration attributes string value.
     */
    RegistrationAttributes(@NonNull final String value) {
        this.value = value;
    }

    /**
     * Each case returns directly, and the result type differs per attribute, so callers must check
     * or cast the Object. Switching on a null ra throws NullPointerException before any case runs.
     */
    @NonNull
    public static Object getValue(final @Nullable Context context,
                                  final @NonNull RegistrationAttributes ra) {

        switch (ra) {
            case APPLICATION_IDENTIFIER:
                if (context == null) {
                    return "Can not retrieve " + APPLICATION_IDENTIFIER;
                }
                return context.getPackageName();

            case ACCOUNT_NAME:
                return "";

            case APPLICATION_VERSION:
                if (context == null) {
                    return "Can not retrieve " + APPLICATION_VERSION;
                }
                try {
                    final PackageManager pacman = context.getPackageManager();
                    // The test package gets the fixed SDK version string without a package manager
                    // lookup. Any other package gets the versionName of its own package info, and
                    // a failed lookup yields "applicationVersion not found".
                    return context.getPackageName().equalsIgnoreCase("com.ibm.security.verifysdk.test") ? "2.1.9" : pacman.getPackageInfo(context.getPackageName(), 0).versionName;
                }
                catch (final PackageManager.NameNotFoundException nnfe) {
                    return APPLICATION_VERSION + " not found";
                }

            case DEVICE_IDENTIFIER:
                if (context == null) {
                    return "";
                }

                // Created lazily: the first call with a non-null context stores a random UUID
                // under PREF_UNIQUE_ID, and later calls read it back. apply writes asynchronously,
                // but the in-memory preferences already hold the value for the next read. A null
                // context returns an empty string and creates nothing.
                String uniqueID = null;
                SharedPreferences sharedPrefs = AuthenticatorContext.getInstance().getPreferences();
                uniqueID = sharedPrefs.getString("PREF_UNIQUE_ID", null);

                if (uniqueID == null) {
                    uniqueID = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("PREF_UNIQUE_ID", uniqueID);
                    editor.apply();
                }

                return uniqueID;

            case DEVICE_NAME:
                if (context == null) {
                    return "";
                }
                // The global device-name setting can be unset; null becomes an empty string, so
                // the result is never null.
                String deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
                return deviceName == null ? "" : deviceName;

            case DEVICE_ROOTED:
            // Both attributes report the same root-detection result, so they always agree for a
            // given context.
            case DEVICE_INSECURE:
                if (context == null) {
                    return false;
                }
                RootDetector rootDetector = new RootDetector(context);
                return rootDetector.isRooted();

            case BIOMETRIC_ENROLLED:
                if (context == null) {
                    return false;
                }
                BiometricManager biometricManager = BiometricManager.from(context);
                // Only BIOMETRIC_SUCCESS counts as enrolled. Missing or unavailable hardware, no
                // enrolment and any other status code all give false.
                switch (biometricManager.canAuthenticate()) {
                    case BiometricManager.BIOMETRIC_SUCCESS:
                        return true;
                    case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    default:
                        return false;
                }

            case DEVICE_TYPE:
                return android.os.Build.MODEL;

            case FRONTCAMERA_SUPPORT:
                if (context == null) {
                    return false;
                }
                return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

            case FACE_SUPPORT:
                if (context == null) {
                    return false;
                }
                // True if the device declares either the standard face feature or the
                // vendor-specific face feature string.
                return ((context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FACE)) ||
                        (context.getPackageManager().hasSystemFeature("com.samsung.android.bio.face")));

            case FINGERPRINT_ENROLLED:
                if (context == null) {
                    return false;
                }
                // Without the USE_FINGERPRINT permission the answer is false, without querying
                // FingerprintManager. The null check on fm covers devices that offer no
                // fingerprint service.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                    final FingerprintManager fm =
                          (FingerprintManager)context.getSystemService(Context.FINGERPRINT_SERVICE);
                    return (fm != null) && fm.hasEnrolledFingerprints();
                }
                return false;

            case FINGERPRINT_SUPPORT:
                if (context == null) {
                    return false;
                }
                return context.getPackageManager().
                       hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);

            case OS_VERSION:
                return android.os.Build.VERSION.RELEASE;

            case PLATFORM_TYPE:
                return "Android";

            case PUSH_NOTIFICATION_IDENTIFIER:
                if (context == null) {
                    return "";
                }
                final SharedPreferences prefs =
                    AuthenticatorContext.getInstance().getPreferences();
                // The token is read from the "pushToken" preference, and an empty string is
                // returned when none is stored.
                return prefs.getString("pushToken", "");

            case TENANT_IDENTIFIER:

                // This case has no context check and always uses the AuthenticatorContext
                // preferences. It follows the same lazy-UUID pattern as DEVICE_IDENTIFIER but
                // under its own key, so the two identifiers are generated independently.
                SharedPreferences preferences = AuthenticatorContext.getInstance().getPreferences();
                String tenantId = preferences.getString("com.ibm.security.verifysdk.tenantId", null);
                if (tenantId == null) {
                    tenantId = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("com.ibm.security.verifysdk.tenantId", tenantId);
                    editor.apply();
                }
                return tenantId;

            case VERIFY_SDK_VERSION:
                return "2.1.9";
        }
        // Java does not treat an enum switch as exhaustive, so this return is needed to compile.
        // With the current constants, every case returns before this point.
        return "Unknown attribute";
    }

    @NonNull
    @Override
    public String toString() {
        return value;
    }
}
