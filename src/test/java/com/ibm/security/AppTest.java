/*
 * Base for the app's Robolectric tests. Before each test it resets the IdentityServer from Host,
 * builds a device with Host.device(true) and sets the terms preference; after each test it lets
 * requests still in flight finish. The helpers act as a user and as Android would: launch builds
 * an activity up to resumed, signIn fills and submits the login form, started and next follow the
 * intents a screen starts, and alert, alertText and pressAlert find and use the
 * AlertDialogFragment on screen. Actions end with Host.settle so that posted work runs before the
 * test reads the screen.
 */
package com.ibm.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.vision.CameraSource;
import com.ibm.security.identify.R;
import com.ibm.security.ui.AlertDialogFragment;
import com.ibm.security.ui.LoginActivity;
import com.ibm.security.ui.QRCodeActivity;
import com.ibm.security.verifysdk.UIQRScanView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.util.AppUtils;
import host.Host;
import server.IdentityServer;

/** The app on a fresh device with a screen lock, talking to the server stand-in; what a person does with it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Reset before every test, so no test sees changes another one made on the server.
     */
    protected IdentityServer server;
    protected Application app;

    @Before
    public void freshDevice() {
        server = Host.server();
        server.reset();
        app = Host.device(true);
        // Set before any screen launches, so every activity in the test reads the terms as
        // accepted.
        AppUtils.putBoolPref(app, "IsAcceptedTermsConditions", true);
    }


    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; the settle afterwards lets
        // work it posted on start run.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.settle(100);
        return activity;
    }

    /** Opens the login screen for a server URL and signs in with the given user and password. */
    protected LoginActivity signIn(String baseUrl, String user, String password) {
        // Stored before the login screen starts, so it reads this URL when it is created.
        AppUtils.putStringPref(app, "BaseUrl", baseUrl);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.email, user);
        type(login, R.id.password, password);
        click(login, R.id.email_sign_in_button);
        return login;
    }

    /** Taps Scan, holds the QR text in front of the camera and hands the scanner's result back, as Android would. */
    protected void scan(QRCodeActivity qr, String text) {
        ShadowActivity.IntentForResult request = tapScan(qr);
        UIQRScanView scanner = launch(UIQRScanView.class, request.intent);
        // The camera sees the QR text, and the scanner must then finish by itself with a result.
        assertTrue(CameraSource.showQrCode(text));
        assertTrue(scanner.isFinishing());
        // Delivers the scanner's result code and intent to the QR screen under the original
        // request, the way Android returns an activity result.
        shadowOf(qr).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Taps Scan (camera allowed): the scanner is asked for under request code 42. */
    protected ShadowActivity.IntentForResult tapScan(QRCodeActivity qr) {
        // Granted before the tap, so no permission prompt stands between the tap and the scanner
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(qr, R.id.scan_qr_btn);
        started(qr);
        ShadowActivity.IntentForResult request = shadowOf(qr).getNextStartedActivityForResult();
        assertEquals(42, request.requestCode);
        return request;
    }

    /** The intent of the next activity that `from` starts (waits for it). */
    protected Intent started(Activity from) {
        // Waits with a limit of 20 until an intent is queued. getNextStartedActivity then takes it
        // off the queue, so the next call sees the following one.
        Host.waitFor("an activity started by " + from.getClass().getSimpleName(), 20,
                () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the next activity that `from` starts, as Android would, and checks its type. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        // The intent's component is compared by class name, so a screen that starts the wrong
        // activity fails here rather than when it is launched.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return launch(type, intent);
    }

    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected void click(Activity a, int id) {
        View v = a.findViewById(id);
        // View.performClick returns false when no click listener ran, which points to an unwired
        // button.
        if (!v.performClick()) {
            throw new AssertionError("nothing listens to clicks on " + a.getResources().getResourceEntryName(id));
        }
        Host.settle(100);
    }

    /** The alert the screen shows (waits for it). */
    protected AlertDialogFragment alert(FragmentActivity a) {
        AlertDialogFragment[] found = new AlertDialogFragment[1];
        // A one-element array carries the match out of the lambda. Only an alert with a created
        // view counts, so a fragment still being added is waited for.
        Host.waitFor("an alert on " + a.getClass().getSimpleName(), 20, () -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof AlertDialogFragment && f.getView() != null) {
                    found[0] = (AlertDialogFragment) f;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Title and message of the alert on screen. */
    protected String alertText(FragmentActivity a) {
        AlertDialogFragment f = alert(a);
        // Title and message are joined with " / ", which is why callers check with startsWith for
        // the title and endsWith for the message.
        return f.titleView.getText() + " / " + f.messageView.getText();
    }

    /** Presses the alert's first (or second) button. */
    protected void pressAlert(FragmentActivity a, boolean second) {
        alert(a).getView().findViewById(second ? R.id.dia_btn2 : R.id.dia_btn).performClick();
        Host.settle(100);
    }

    /** Lets the requests a test leaves in flight finish, so their answers do not land in the next test's preferences. */
    @After
    public void settleRequests() {
        // Runs after every test so that late answers land before the next test's fresh device.
        Host.settle(150);
    }
}
