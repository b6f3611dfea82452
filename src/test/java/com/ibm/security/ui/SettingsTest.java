/*
 * Checks the settings screen. It covers which rows appear for an igi login, an isim login and a
 * QR-registered device; the security row when the password configuration failed to load; log out,
 * reset and deregister; and the logging switch. Each test signs in or registers through the
 * helpers, opens Settings from the dashboard menu, then checks the screen's result, the prefs and
 * the server's tokens. assertRows checks all six known rows at once, so a row left out of the
 * expected list must be hidden.
 */
package com.ibm.security.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;

import com.ibm.security.AppTest;
import com.ibm.security.identify.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

import app.util.AppUtils;
import host.Host;

public class SettingsTest extends AppTest {

    // A20: after a login the rows are log out and reset, plus security questions on isim (with a warning while
    // the person has too few answers); a QR-registered device gets only deregister.
    @Test
    public void settingsRowsFollowTheServerKindAndRegistration() {
        SettingsActivity igi = settings(login(server.igiUrl(), "jdoe", "Passw0rd!"));
        // Without the isim security row, an igi login shows these four rows.
        assertRows(igi, R.id.logout_optn, R.id.configure, R.id.privacy_policy_optn, R.id.switch1);

        // With enforcement off, this account's sign-in reaches the dashboard instead of the
        // enforced-questions screen.
        server.setIsimConfig("enforceCRSetupOnLogin", false);
        SettingsActivity isim = settings(login(server.isimUrl(), "rroe", "Secret#456"));
        // Gives the screen time to load the person's questions before the warning is checked.
        Host.settle(300);
        assertRows(isim, R.id.logout_optn, R.id.configure, R.id.security_ll, R.id.privacy_policy_optn, R.id.switch1);
        // This account has no answers stored yet, so the too-few-answers warning shows.
        assertEquals(View.VISIBLE, isim.findViewById(R.id.settings_warning).getVisibility());

        // A registered device gets deregister in place of log out and reset.
        SettingsActivity registered = settings(registerAndUnlock());
        assertRows(registered, R.id.deregister, R.id.privacy_policy_optn, R.id.switch1);
    }

    // A20: when the password configuration could not be loaded on opening (no network then), the security row
    // still opens the questions once the network is back.
    @Test
    public void securityRowOpensWithoutThePasswordConfiguration() {
        server.setIsimConfig("enforceCRSetupOnLogin", false);
        DashboardActivity dashboard = login(server.isimUrl(), "rroe", "Secret#456");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // The current network is saved first so it can be restored after the screen opens.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection while Settings opens and tries to
        // load the password configuration.
        network.setActiveNetworkInfo(null);
        SettingsActivity settings = settings(dashboard);
        assertTrue(alertText(settings).endsWith(settings.getString(R.string.Unable_to_Connect)));
        pressAlert(settings, false);
        network.setActiveNetworkInfo(online);
        click(settings, R.id.security_ll);
        // Once the network is back, the tap opens the admin-defined questions screen even though
        // no configuration was loaded.
        next(settings, FPAdminQAActivity.class);
    }

    // A20: an isim password configuration answered with a page that is not JSON: the login still opens the
    // dashboard, the settings screen reports it, and nothing is kept of it.
    @Test
    public void unreadableIsimPasswordConfigurationIsReported() {
        server.failing = "GET /itim/rest/password/configuration";
        server.failStatus = 200;
        // The 200 status with an HTML body makes the configuration request look successful until
        // its body is read.
        server.failBody = "<html><body>Maintenance</body></html>";
        SettingsActivity settings = settings(login(server.isimUrl(), "jsmith", "Secret#123"));
        assertTrue(alertText(settings), alertText(settings).endsWith(settings.getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND)));
        // The pref name is spelled as the app uses it; empty means no part of the unreadable body
        // was kept.
        assertEquals("", AppUtils.getStringPref(app, "ISIMPAsswordConfig"));
    }

    // A21: log out ends the igi session on the server, drops the isim session cookies, and returns to the login screen.
    @Test
    public void logOutEndsTheSession() {
        SettingsActivity settings = settings(login(server.igiUrl(), "jdoe", "Passw0rd!"));
        assertFalse(server.liveTokens("auth", "jdoe").isEmpty());
        click(settings, R.id.logout_optn);
        // started returns the next intent the settings screen launched.
        Intent login = started(settings);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(server.liveTokens("auth", "jdoe").isEmpty());
        assertTrue(TextUtils.isEmpty(AppUtils.getStringPref(app, "AuthToken")));
        // Log out keeps the server address, unlike reset below.
        assertEquals(server.igiUrl(), AppUtils.getStringPref(app, "BaseUrl"));

        server.setIsimConfig("enforceCRSetupOnLogin", false);
        settings = settings(login(server.isimUrl(), "jsmith", "Secret#123"));
        assertFalse(TextUtils.isEmpty(AppUtils.getStringPref(app, "LTPAToken")));
        click(settings, R.id.logout_optn);
        assertEquals(LoginActivity.class.getName(), started(settings).getComponent().getClassName());
        assertTrue(TextUtils.isEmpty(AppUtils.getStringPref(app, "LTPAToken")));
        // isim log out drops both cookies kept in the prefs.
        assertTrue(TextUtils.isEmpty(AppUtils.getStringPref(app, "JsessionID")));
    }

    // A22: reset (confirmed) drops the configuration and the session and goes back to registration.
    @Test
    public void resetReturnsToRegistration() {
        SettingsActivity settings = settings(login(server.igiUrl(), "jdoe", "Passw0rd!"));
        click(settings, R.id.configure);
        assertTrue(alertText(settings).endsWith(settings.getString(R.string.reconfigure_msg)));
        // The first press cancels the confirmation, so the server address is still stored.
        pressAlert(settings, false);
        assertEquals(server.igiUrl(), AppUtils.getStringPref(app, "BaseUrl"));

        click(settings, R.id.configure);
        // This time the confirmation is accepted and the reset runs.
        pressAlert(settings, true);
        assertEquals(QRCodeActivity.class.getName(), started(settings).getComponent().getClassName());
        assertTrue(TextUtils.isEmpty(AppUtils.getStringPref(app, "BaseUrl")));
        assertTrue(TextUtils.isEmpty(AppUtils.getStringPref(app, "AuthToken")));
        // Reset also ends the session on the server, not only in the prefs.
        assertTrue(server.liveTokens("auth", "jdoe").isEmpty());

        server.setIsimConfig("enforceCRSetupOnLogin", false);
        settings = settings(login(server.isimUrl(), "jsmith", "Secret#123"));
        assertFalse(TextUtils.isEmpty(AppUtils.getStringPref(app, "LTPAToken")));
        click(settings, R.id.configure);
        pressAlert(settings, true);
        assertEquals(QRCodeActivity.class.getName(), started(settings).getComponent().getClassName());
        assertTrue(TextUtils.isEmpty(AppUtils.getStringPref(app, "LTPAToken")));
    }

    // A23: deregistering a QR-registered device makes the server forget it and its tokens; back to registration.
    @Test
    public void deregisterMakesTheServerForgetTheDevice() {
        SettingsActivity settings = settings(registerAndUnlock());
        // The secure android_id is the identifier the device was registered under on the server.
        String device = Settings.Secure.getString(app.getContentResolver(), "android_id");
        assertTrue(server.isDeviceRegistered(device));
        click(settings, R.id.deregister);
        assertTrue(alertText(settings).endsWith(settings.getString(R.string.deregister_msg)));
        pressAlert(settings, true);
        assertEquals(QRCodeActivity.class.getName(), started(settings).getComponent().getClassName());
        assertFalse(server.isDeviceRegistered(device));
        assertTrue(server.liveTokens("access", "jdoe").isEmpty());
        assertTrue(server.liveTokens("refresh", "jdoe").isEmpty());
        assertTrue(TextUtils.isEmpty(AppUtils.getStringPref(app, "AccessToken")));
        assertTrue(TextUtils.isEmpty(AppUtils.getStringPref(app, "RefreshToken")));
    }

    // A24: the logging switch turns diagnostic logging on and off.
    @Test
    public void loggingSwitchTurnsDiagnosticLoggingOnAndOff() {
        SettingsActivity settings = settings(login(server.igiUrl(), "jdoe", "Passw0rd!"));
        Switch logging = settings.findViewById(R.id.switch1);
        // Logging is off until the switch is used.
        assertFalse(logging.isChecked());
        // Each click flips the switch, and the isAllowedLogging pref follows it.
        click(settings, R.id.switch1);
        assertTrue(AppUtils.getBoolPref(app, "isAllowedLogging"));
        click(settings, R.id.switch1);
        assertFalse(logging.isChecked());
        assertFalse(AppUtils.getBoolPref(app, "isAllowedLogging"));
    }

    private DashboardActivity login(String url, String user, String password) {
        DashboardActivity dashboard = next(signIn(url, user, password), DashboardActivity.class);
        // Gives the work that follows sign-in time to finish before Settings is opened.
        Host.settle(300);
        return dashboard;
    }

    /** Scans jdoe's registration QR, confirms the screen lock on the unlock screen; returns the dashboard. */
    private DashboardActivity registerAndUnlock() {
        QRCodeActivity qr = launch(QRCodeActivity.class);
        scan(qr, server.registrationQr());
        UnlockActivity unlock = next(qr, UnlockActivity.class);
        click(unlock, R.id.access_btn);
        // RESULT_OK is delivered for the credential screen the unlock started, as if the screen
        // lock had been confirmed.
        shadowOf(unlock).receiveResult(started(unlock), Activity.RESULT_OK, null);
        DashboardActivity dashboard = next(unlock, DashboardActivity.class);
        Host.settle(300);
        return dashboard;
    }

    /** Opens the settings from the dashboard's menu. */
    private SettingsActivity settings(DashboardActivity dashboard) {
        // clickMenuItem fires the dashboard's options-menu item as if it were tapped.
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        return next(dashboard, SettingsActivity.class);
    }

    /**
     * Every row in the fixed list is checked: it must be visible exactly when its id is among the
     * shown ids. For a registered device, deregister, privacy and the switch must be visible,
     * while log out, reset and security must not be. The row's resource entry name is the failure
     * message, which names the failing row.
     */
    private static void assertRows(SettingsActivity settings, int... shown) {
        int[] rows = {R.id.logout_optn, R.id.configure, R.id.security_ll, R.id.deregister, R.id.privacy_policy_optn, R.id.switch1};
        for (int row : rows) {
            boolean expected = false;
            for (int s : shown) {
                // The membership test uses |=, so the order of the shown ids does not matter.
                expected |= s == row;
            }
            assertEquals(settings.getResources().getResourceEntryName(row), expected,
                    settings.findViewById(row).getVisibility() == View.VISIBLE);
        }
    }
}
