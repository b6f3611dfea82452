/*
 * Checks how the app handles expired or revoked tokens when it is reopened. On a QR-registered
 * device, the session token is renewed with the access token, and the device tokens with the
 * refresh token. After an igi login, the session token is refreshed. Where no renewal is left, the
 * app goes back to registration or login and drops the stored tokens. Each test expires or revokes
 * tokens on the test server, reopens a screen and then compares the token prefs with the server's
 * live tokens. renewedOnDashboard marks the server's request log before reopening, so only
 * requests made after that point count as the dashboard loading.
 */
package com.ibm.security.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ibm.security.AppTest;
import com.ibm.security.identify.R;

import org.junit.Test;

import java.util.function.Supplier;

import app.util.AppUtils;
import host.Host;

public class SessionTest extends AppTest {

    // A27: on a QR-registered device an expired session token is renewed with the access token, and expired
    // device tokens with the refresh token; the dashboard then loads its data.
    @Test
    public void registeredDeviceRenewsExpiredTokens() {
        registerAndUnlock();
        // Kept so that the renewal can be shown to have replaced the token, not just kept it.
        String session = AppUtils.getStringPref(app, "AuthToken");
        server.expireTokens("auth", "jdoe");
        renewedOnDashboard(this::unlock);
        assertNotEquals(session, AppUtils.getStringPref(app, "AuthToken"));

        String access = AppUtils.getStringPref(app, "AccessToken");
        String refresh = AppUtils.getStringPref(app, "RefreshToken");
        server.expireTokens("auth", "jdoe");
        // With the session and access tokens both expired, the only way to renew is the refresh
        // token.
        server.expireTokens("access", "jdoe");
        renewedOnDashboard(this::unlock);
        assertNotEquals(access, AppUtils.getStringPref(app, "AccessToken"));
        assertTrue(server.liveTokens("access", "jdoe").contains(AppUtils.getStringPref(app, "AccessToken")));
        assertTrue(server.liveTokens("refresh", "jdoe").contains(AppUtils.getStringPref(app, "RefreshToken")));
        // The old refresh token is no longer live, so the refresh issued a new one in its place.
        assertFalse(server.liveTokens("refresh", "jdoe").contains(refresh));
    }

    // A27: on a QR-registered device whose refresh token is no longer valid the session cannot be renewed:
    // the person is told so and the app goes back to registration, its tokens dropped.
    @Test
    public void deviceWithRevokedRefreshTokenRegistersAgain() {
        registerAndUnlock();
        server.expireTokens("auth", "jdoe");
        server.expireTokens("access", "jdoe");
        // With all three tokens unusable, no renewal path is left.
        server.revokeTokens("refresh", "jdoe");
        DashboardActivity dashboard = unlock();
        // The refreshing message comes first; the failure dialog only appears after it is
        // answered, so waitFor is needed before reading that dialog.
        assertEquals(dashboard.getString(R.string.auth_token_msg), message(dashboard));
        pressAlert(dashboard, false);
        String failed = dashboard.getString(R.string.refresh_err_msg);
        Host.waitFor("the refresh failure", 20, () -> shown(dashboard, failed) != null);
        // shown is called again after the wait to get the dialog fragment; dia_btn is its only
        // button.
        shown(dashboard, failed).getView().findViewById(R.id.dia_btn).performClick();
        next(dashboard, QRCodeActivity.class);
        // Dropped tokens read back as an empty string, not as a missing value.
        assertEquals("", AppUtils.getStringPref(app, "AccessToken"));
        assertEquals("", AppUtils.getStringPref(app, "AuthToken"));
    }

    // A27: after a user/password login on igi an expired session token is refreshed and the dashboard loads.
    @Test
    public void expiredIgiLoginSessionIsRefreshed() {
        login(server.igiUrl(), "jdoe", "Passw0rd!");
        String session = AppUtils.getStringPref(app, "AuthToken");
        server.expireTokens("auth", "jdoe");
        renewedOnDashboard(() -> launch(DashboardActivity.class));
        assertNotEquals(session, AppUtils.getStringPref(app, "AuthToken"));
    }

    // A27: where no renewal is possible (igi session token revoked, isim session expired) the person is
    // told the session expired and goes back to login, the session dropped.
    @Test
    public void endedSessionLeadsBackToLogin() {
        login(server.igiUrl(), "jdoe", "Passw0rd!");
        server.revokeTokens("auth", "jdoe");
        DashboardActivity dashboard = launch(DashboardActivity.class);
        sessionExpired(dashboard);
        assertEquals("", AppUtils.getStringPref(app, "AuthToken"));

        login(server.isimUrl(), "jsmith", "Secret#123");
        // expireTokens returns how many tokens it expired, so exactly one LTPA token existed for
        // this login.
        assertEquals(1, server.expireTokens("ltpa", "jsmith"));
        dashboard = launch(DashboardActivity.class);
        sessionExpired(dashboard);
        assertEquals("", AppUtils.getStringPref(app, "LTPAToken"));
    }

    private void login(String url, String user, String password) {
        next(signIn(url, user, password), DashboardActivity.class);
        // Gives the work that follows sign-in time to finish before the test changes server state.
        Host.settle(300);
    }

    /** The "session expired" alert comes; its OK leads to the login screen. */
    private void sessionExpired(DashboardActivity dashboard) {
        String expired = dashboard.getString(R.string.SESSION_TIME_OUT_DETAILS);
        Host.waitFor("the session-expired alert", 20, () -> shown(dashboard, expired) != null);
        shown(dashboard, expired).getView().findViewById(R.id.dia_btn).performClick();
        next(dashboard, LoginActivity.class);
    }

    /**
     * Returns the alert dialog fragment whose message equals the given text. Fragments without a
     * view are skipped because they are not shown yet. contentEquals compares the CharSequence
     * directly. Returns null when none matches, and waitFor keeps checking until it gets a match.
     */
    private static AlertDialogFragment shown(FragmentActivity a, String message) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment && f.getView() != null
                    && message.contentEquals(((AlertDialogFragment) f).messageView.getText())) {
                return (AlertDialogFragment) f;
            }
        }
        return null;
    }

    /** The dashboard says it refreshes the session; after OK its data loads with the renewed token. */
    private void renewedOnDashboard(Supplier<DashboardActivity> open) {
        // The log's size before the screen opens marks where this attempt's requests start.
        int before = server.requestLog().size();
        DashboardActivity dashboard = open.get();
        assertEquals(dashboard.getString(R.string.auth_token_msg), message(dashboard));
        pressAlert(dashboard, false);
        Host.waitFor("the dashboard's data", 20, () -> server.requestLog().subList(before, server.requestLog().size())
                .stream().anyMatch(r -> r.matches("POST .*/requests/\\.search 200")));
        // The token in the prefs must be one the server still accepts, so the renewed token was
        // actually stored.
        assertTrue(server.liveTokens("auth", "jdoe").contains(AppUtils.getStringPref(app, "AuthToken")));
    }

    /** Scans jdoe's registration QR on QRCodeActivity, then unlocks. */
    private void registerAndUnlock() {
        QRCodeActivity qr = launch(QRCodeActivity.class);
        scan(qr, server.registrationQr());
        confirmCredential(next(qr, UnlockActivity.class));
        Host.settle(300);
    }

    /** The app opened again: the unlock screen, the device credential confirmed; returns the dashboard. */
    private DashboardActivity unlock() {
        return confirmCredential(launch(UnlockActivity.class));
    }

    private DashboardActivity confirmCredential(UnlockActivity unlock) {
        click(unlock, R.id.access_btn);
        // started returns the credential-confirmation intent; receiveResult feeds back RESULT_OK
        // as if the screen lock had been confirmed.
        Intent credential = started(unlock);
        shadowOf(unlock).receiveResult(credential, Activity.RESULT_OK, null);
        return next(unlock, DashboardActivity.class);
    }

    private String message(FragmentActivity a) {
        // Reads the message view of the current alert dialog fragment.
        return alert(a).messageView.getText().toString();
    }
}
