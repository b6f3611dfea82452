/*
 * Tests device registration and the first sign-in paths that start from the QR screen. It covers
 * scanning the server's registration QR, the camera explanation and scanner, manual server
 * configuration, the isim forgot-password link, and unlocking with the device's screen lock. Each
 * test launches QRCodeActivity and follows the activities it starts. It asserts on alert text,
 * stored preferences and the server's own state, such as pending codes, registered devices and the
 * request log. message rebuilds the full ": ( / " alert text, so failures are compared as a whole
 * rather than by their end.
 */
package com.ibm.security.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.vision.CameraSource;
import com.ibm.security.AppTest;
import com.ibm.security.identify.R;
import com.ibm.security.model.QuestionLookup;
import com.ibm.security.verifysdk.UIQRScanView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import app.util.AppUtils;
import host.Host;

public class RegistrationTest extends AppTest {

    // A4: consent to logging, scan the registration QR: the server registers the device, its tokens are stored, unlock opens.
    @Test
    public void scanningTheRegistrationQrRegistersTheDevice() {
        QRCodeActivity qr = launch(QRCodeActivity.class);
        // The logging consent dialog is already showing once the screen is launched.
        Dialog consent = qr.dialog;
        assertEquals(app.getString(R.string.logging_permission_title),
                ((TextView) consent.findViewById(R.id.terms_dia_header)).getText().toString());
        consent.findViewById(R.id.dia_ok_btn).performClick();
        assertFalse(consent.isShowing());
        // Tapping OK closes the dialog and stores the consent in the preferences.
        assertTrue(AppUtils.getBoolPref(app, "isAllowedLogging"));

        scan(qr, server.registrationQr());
        assertEquals(UnlockActivity.class.getName(), opened(qr));
        assertEquals("jdoe", AppUtils.getStringPref(app, "UserName"));
        assertEquals(server.igiUrl(), AppUtils.getStringPref(app, "BaseUrl"));
        // Registration stores both tokens from the server. The session token is fetched later, at
        // unlock.
        assertFalse(TextUtils.isEmpty(AppUtils.getStringPref(app, "AccessToken")));
        assertFalse(TextUtils.isEmpty(AppUtils.getStringPref(app, "RefreshToken")));
        // The code is used up and the device's android_id is now known to the server.
        assertTrue(server.pendingRegistrationCodes().isEmpty());
        assertTrue(server.isDeviceRegistered(Settings.Secure.getString(app.getContentResolver(), "android_id")));
    }

    // A4: a QR of another kind, a used code, a device registered by another user or already registered: each its message.
    @Test
    public void refusedRegistrationsShowTheirMessage() {
        QRCodeActivity qr = launch(QRCodeActivity.class);
        String jdoeQr = server.registrationQr();
        String asmithQr = server.newRegistrationCode("asmith");
        scan(qr, "{\"code\":\"XYZ789\",\"client_id\":\"AuthenticatorClient\",\"version\":1,"
                + "\"details_url\":\"" + server.baseUrl() + "/mga/sps/mmfa/user/mgmt/details\"}");
        assertEquals(message(R.string.device_reg_failure), alertText(qr));
        pressAlert(qr, false);

        // The first scan of this code registers the device; scanning the same code again is
        // refused as invalid because it is used up.
        scan(qr, jdoeQr);
        assertEquals(UnlockActivity.class.getName(), opened(qr));
        scan(qr, jdoeQr);
        assertEquals(message(R.string.INVALID_QR_CODE), alertText(qr));
        pressAlert(qr, false);
        // A code for another user, scanned on a device already registered to the first user.
        scan(qr, asmithQr);
        assertEquals(message(R.string.DEVICE_REGISTERED_BY_ANOTHER_USER), alertText(qr));
        pressAlert(qr, false);
        // A fresh code for the same user is refused too, because the device is already registered.
        scan(qr, server.newRegistrationCode("jdoe"));
        assertEquals(message(R.string.DEVICE_ALREADY_REGISTERED), alertText(qr));
        // Two codes stay pending: the other user's code and the fresh code, both refused without
        // being consumed.
        assertEquals(2, server.pendingRegistrationCodes().size());
    }

    // A4: without the camera the app first explains why it needs it; in the scanner, text that is no QR of any kind
    // is ignored, and backing out changes nothing.
    @Test
    public void scannerOpensAfterTheCameraExplanationAndIgnoresOtherText() {
        QRCodeActivity qr = launch(QRCodeActivity.class);
        qr.findViewById(R.id.scan_qr_btn).performClick();
        // The first tap only shows the explanation dialog; no scanner is started yet.
        AlertDialog why = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(qr).getNextStartedActivityForResult());
        why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The permission is granted only after the positive button, as the person would after
        // reading the explanation.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        started(qr);
        ShadowActivity.IntentForResult request = shadowOf(qr).getNextStartedActivityForResult();
        // The scanner must be started with request code 42.
        assertEquals(42, request.requestCode);
        UIQRScanView scanner = launch(UIQRScanView.class, request.intent);
        // Both texts reach the scanner, which ignores them and stays open.
        assertTrue(CameraSource.showQrCode("hello world"));
        assertTrue(CameraSource.showQrCode("100% sure"));
        assertFalse(scanner.isFinishing());
        shadowOf(scanner).clickMenuItem(R.id.action_cancel);
        assertTrue(scanner.isFinishing());
        // The cancel result is passed back by hand, since nothing delivers it automatically here.
        shadowOf(qr).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Host.settle(300);
        // Backing out sent no request to the server and started no screen.
        assertTrue(server.requestLog().isEmpty());
        assertNull(shadowOf(qr).peekNextStartedActivity());
    }

    // A5: "manual config" opens the server form; URL, user and password connect to the dashboard.
    @Test
    public void manualConfigurationConnectsToTheServer() {
        ConnectionConfigActivity config = openManualConfig();
        type(config, R.id.host_url, server.igiUrl());
        type(config, R.id.user_name, "jdoe");
        // The password is read from the server, so the login matches whatever it holds for the
        // user.
        type(config, R.id.password, server.igiPassword("jdoe"));
        click(config, R.id.connect_btn);
        assertEquals(DashboardActivity.class.getName(), opened(config));
        assertEquals(server.igiUrl(), AppUtils.getStringPref(app, "BaseUrl"));
        assertEquals("jdoe", AppUtils.getStringPref(app, "UserName"));
        assertFalse(TextUtils.isEmpty(AppUtils.getStringPref(app, "AuthToken")));
    }

    // A5: a URL that is no server address, an empty password and a wrong password each show their message.
    @Test
    public void manualConfigurationRejectsBadInput() {
        ConnectionConfigActivity config = openManualConfig();
        type(config, R.id.host_url, "http://localhost/igi/v2");
        type(config, R.id.user_name, "jdoe");
        click(config, R.id.connect_btn);
        assertEquals(message(R.string.MDM_Incorrect_url), alertText(config));
        pressAlert(config, false);
        // Each later step fixes the earlier fault, so the next check is reached: a valid URL with
        // an empty password, then a wrong password.
        type(config, R.id.host_url, server.igiUrl());
        click(config, R.id.connect_btn);
        assertEquals(message(R.string.LOGIN_EMPTY_DESC), alertText(config));
        pressAlert(config, false);
        type(config, R.id.password, "wrong-Passw0rd");
        click(config, R.id.connect_btn);
        assertEquals(message(R.string.INVALID_CREDENTIAL_POPUP), alertText(config));
        // A refused login stores no token and opens no screen.
        assertTrue(TextUtils.isEmpty(AppUtils.getStringPref(app, "AuthToken")));
        assertNull(shadowOf(config).peekNextStartedActivity());
    }

    // A5: the forgot-password link (isim URLs only) looks up the person's questions and opens the answer screen.
    @Test
    public void forgotPasswordLinkLooksUpTheQuestions() {
        ConnectionConfigActivity config = openManualConfig();
        type(config, R.id.host_url, server.igiUrl());
        // The link follows the URL as it is typed: hidden for the igi URL, shown for the isim URL.
        assertEquals(View.GONE, config.findViewById(R.id.fp_isim_tv).getVisibility());
        type(config, R.id.host_url, server.isimUrl());
        assertEquals(View.VISIBLE, config.findViewById(R.id.fp_isim_tv).getVisibility());
        type(config, R.id.user_name, "jsmith");
        click(config, R.id.fp_isim_tv);
        Intent answers = started(config);
        assertEquals(FPQuestionAnsActivity.class.getName(), answers.getComponent().getClassName());
        // The looked-up questions travel to the answer screen as a serialized extra and must equal
        // the server's list for the user.
        QuestionLookup lookup = (QuestionLookup) answers.getSerializableExtra("QuestionLookup");
        assertEquals(server.isimQuestions("jsmith"), Arrays.asList(lookup.getChallengeArray()));
        // The lookup also stores the URL and user name, so the answer screen can use them.
        assertEquals(server.isimUrl(), AppUtils.getStringPref(app, "BaseUrl"));
        assertEquals("jsmith", AppUtils.getStringPref(app, "UserName"));
        // A person who set no questions gets the server's reason.
        type(config, R.id.user_name, "rroe");
        click(config, R.id.fp_isim_tv);
        // The whole alert text is checked, so the server's reason must be passed through
        // unchanged.
        assertEquals(": ( / No security questions are set for this user.", alertText(config));
        assertNull(shadowOf(config).peekNextStartedActivity());
    }

    // A7: after registration the person confirms the screen lock; a session token is fetched and the dashboard opens.
    @Test
    public void unlockWithTheScreenLockOpensTheDashboard() {
        UnlockActivity unlock = registeredDevice();
        confirmCredential(unlock, Activity.RESULT_OK);
        assertEquals(DashboardActivity.class.getName(), opened(unlock));
        assertFalse(TextUtils.isEmpty(AppUtils.getStringPref(app, "AuthToken")));
    }

    // A7: a failed credential check shows its message and fetches no token.
    @Test
    public void failedCredentialCheckKeepsTheAppLocked() {
        UnlockActivity unlock = registeredDevice();
        confirmCredential(unlock, Activity.RESULT_CANCELED);
        assertEquals(message(R.string.Auth_failure), alertText(unlock));
        assertTrue(TextUtils.isEmpty(AppUtils.getStringPref(app, "AuthToken")));
        // Only the registration reached the server, so a cancelled check requested no token.
        assertEquals(List.of("POST /device/register 200"), server.requestLog());
    }

    // A7: on a device without a screen lock the unlock screen sends the person to set one.
    @Test
    public void unlockWithoutScreenLockAsksToSetOne() {
        // Replaces app with a device that has no screen lock. Terms acceptance is stored on it
        // before registration.
        app = Host.device(false);
        AppUtils.putBoolPref(app, "IsAcceptedTermsConditions", true);
        UnlockActivity unlock = registeredDevice();
        click(unlock, R.id.access_btn);
        next(unlock, UnlockDisabledActivity.class);
        assertTrue(TextUtils.isEmpty(AppUtils.getStringPref(app, "AuthToken")));
    }

    /** Taps Unlock and answers the system's confirm-credential screen (request 221) with the given result. */
    private void confirmCredential(UnlockActivity unlock, int result) {
        click(unlock, R.id.access_btn);
        // Consumes the started intent before reading the request for a result.
        started(unlock);
        ShadowActivity.IntentForResult confirm = shadowOf(unlock).getNextStartedActivityForResult();
        assertEquals(221, confirm.requestCode);
        shadowOf(unlock).receiveResult(confirm.intent, result, null);
    }

    /** A device registered by scanning the server's QR, on the unlock screen the registration opened. */
    private UnlockActivity registeredDevice() {
        QRCodeActivity qr = launch(QRCodeActivity.class);
        scan(qr, server.registrationQr());
        return next(qr, UnlockActivity.class);
    }

    private ConnectionConfigActivity openManualConfig() {
        QRCodeActivity qr = launch(QRCodeActivity.class);
        click(qr, R.id.manual_config);
        return next(qr, ConnectionConfigActivity.class);
    }

    /** The screen the activity opens next (not started here). */
    private String opened(Activity from) {
        // The class name of the intent the activity started, for comparing with a screen's class
        // name.
        return started(from).getComponent().getClassName();
    }

    /** The alert text (title / message) that shows the string. */
    private String message(int id) {
        // Builds the alert text in its title / message form, with ": (" as the title.
        return ": ( / " + app.getString(id);
    }
}
