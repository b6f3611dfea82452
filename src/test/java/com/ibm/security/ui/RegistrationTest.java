package com.ibm.security.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.ibm.security.AppTest;
import com.ibm.security.identify.R;
import com.ibm.security.verifysdk.UIQRScanView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppUtils;
import host.Host;

public class RegistrationTest extends AppTest {

    // A4: consent to logging, scan the registration QR: the server registers the device, its tokens are stored, unlock opens.
    @Test
    public void scanningTheRegistrationQrRegistersTheDevice() {
        QRCodeActivity qr = launch(QRCodeActivity.class);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.logging_permission_title),
                ((TextView) consent.findViewById(R.id.terms_dia_header)).getText().toString());
        consent.findViewById(R.id.dia_ok_btn).performClick();
        assertFalse(consent.isShowing());
        assertTrue(AppUtils.getBoolPref(app, "isAllowedLogging"));

        scan(qr, server.registrationQr());
        assertEquals(UnlockActivity.class.getName(), started(qr).getComponent().getClassName());
        assertEquals("jdoe", AppUtils.getStringPref(app, "UserName"));
        assertEquals(server.igiUrl(), AppUtils.getStringPref(app, "BaseUrl"));
        assertFalse(TextUtils.isEmpty(AppUtils.getStringPref(app, "AccessToken")));
        assertFalse(TextUtils.isEmpty(AppUtils.getStringPref(app, "RefreshToken")));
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

        scan(qr, jdoeQr);
        assertEquals(UnlockActivity.class.getName(), started(qr).getComponent().getClassName());
        scan(qr, jdoeQr);
        assertEquals(message(R.string.INVALID_QR_CODE), alertText(qr));
        pressAlert(qr, false);
        scan(qr, asmithQr);
        assertEquals(message(R.string.DEVICE_REGISTERED_BY_ANOTHER_USER), alertText(qr));
        pressAlert(qr, false);
        scan(qr, server.newRegistrationCode("jdoe"));
        assertEquals(message(R.string.DEVICE_ALREADY_REGISTERED), alertText(qr));
        assertEquals(2, server.pendingRegistrationCodes().size());
    }

    // A4: text that is no QR of any kind leaves the scanner open; backing out of it changes nothing.
    @Test
    public void scannerIgnoresTextThatIsNoQrAndCanBeLeft() {
        QRCodeActivity qr = launch(QRCodeActivity.class);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(qr, R.id.scan_qr_btn);
        started(qr);
        ShadowActivity.IntentForResult request = shadowOf(qr).getNextStartedActivityForResult();
        UIQRScanView scanner = launch(UIQRScanView.class, request.intent);
        assertTrue(CameraSource.showQrCode("hello world"));
        assertFalse(scanner.isFinishing());
        shadowOf(scanner).clickMenuItem(R.id.action_cancel);
        assertTrue(scanner.isFinishing());
        shadowOf(qr).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Host.settle(300);
        assertTrue(server.requestLog().isEmpty());
        assertEquals(null, shadowOf(qr).peekNextStartedActivity());
    }

    private String message(int id) {
        return app.getString(R.string.APPROVAL_ACTION_ERROR) + " / " + app.getString(id);
    }

    /** Taps Scan, holds the QR text in front of the camera and hands the scanner's result back, as Android would. */
    private void scan(QRCodeActivity qr, String text) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(qr, R.id.scan_qr_btn);
        started(qr);
        ShadowActivity.IntentForResult request = shadowOf(qr).getNextStartedActivityForResult();
        assertEquals(42, request.requestCode);
        UIQRScanView scanner = launch(UIQRScanView.class, request.intent);
        assertTrue(CameraSource.showQrCode(text));
        assertTrue(scanner.isFinishing());
        shadowOf(qr).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }
}
