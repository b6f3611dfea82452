/*
 * Checks sign-in against the igi and isim back ends of the test server. A successful login must
 * reach the dashboard and leave a session token that the server also lists as live. A refused
 * login must show its matching alert and leave the sign-in button usable for another try. Checks
 * read both the app's preferences and the server's token list, so a token stored by the app but
 * unknown to the server fails the test.
 */
package com.ibm.security.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.ibm.security.AppTest;
import com.ibm.security.identify.R;

import org.junit.Test;

import app.util.AppUtils;
import host.Host;
import server.IdentityServer;

public class LoginTest extends AppTest {

    // A6: user and password against the igi back end lead to the dashboard with a session token stored, also
    // when the reply lacks the response-source header (as on HTTP stacks that do not add it).
    @Test
    public void igiLoginOpensTheDashboard() {
        next(signIn(server.igiUrl(), "jdoe", "Passw0rd!"), DashboardActivity.class);
        assertFalse(TextUtils.isEmpty(AppUtils.getStringPref(app, "AuthToken")));

        // From here the server omits the response-source header. The stored token is cleared, so
        // only the second login can fill it, and the server must list the new token as live.
        server.sendResponseSource = false;
        AppUtils.putStringPref(app, "AuthToken", "");
        next(signIn(server.igiUrl(), "jdoe", "Passw0rd!"), DashboardActivity.class);
        assertTrue(server.liveTokens("auth", "jdoe").contains(AppUtils.getStringPref(app, "AuthToken")));
    }

    // A6: user and password against the isim back end open a session and lead to the dashboard, which offers no
    // delegation.
    @Test
    public void isimLoginOpensTheDashboard() {
        // Turned off so that this login ends on the dashboard, which the test expects.
        server.setIsimConfig("enforceCRSetupOnLogin", false);
        LoginActivity login = signIn(server.isimUrl(), "jsmith", "Secret#123");
        DashboardActivity dashboard = next(login, DashboardActivity.class);
        assertEquals("jsmith", AppUtils.getStringPref(app, "UserName"));
        assertFalse(dashboard.navigationView.getMenu().findItem(R.id.act_as_delegate).isVisible());
        // An isim login leaves a live ltpa token on the server rather than an auth token.
        assertFalse(server.liveTokens("ltpa", "jsmith").isEmpty());
    }

    // A6: a bad URL, an empty field, a wrong password (igi and isim) and a locked account each show their message.
    @Test
    public void refusedLoginsShowTheirMessages() {
        assertRefused(signIn("http://localhost" + IdentityServer.IGI, "jdoe", "Passw0rd!"), R.string.MDM_Incorrect_url);
        assertRefused(signIn(server.igiUrl(), "jdoe", ""), R.string.LOGIN_EMPTY_DESC);
        assertRefused(signIn(server.igiUrl(), "jdoe", "wrong"), R.string.INVALID_CREDENTIAL_POPUP);
        assertRefused(signIn(server.isimUrl(), "jsmith", "wrong"), R.string.INVALID_CREDENTIAL_POPUP);
        // Four more wrong passwords make five: the server locks the account, even against the right password.
        for (int i = 0; i < 4; i++) {
            signIn(server.igiUrl(), "jdoe", "wrong");
            Host.settle(300);
        }
        assertRefused(signIn(server.igiUrl(), "jdoe", "Passw0rd!"), R.string.MAXIMUM_ATTEMPTS_REACHED);
        assertTrue(AppUtils.getStringPref(app, "AuthToken").isEmpty());
        assertTrue(server.liveTokens("auth", "jdoe").isEmpty());
    }

    private void assertRefused(LoginActivity login, int message) {
        // Compared with endsWith because the alert text starts with its title before the message.
        assertTrue(alertText(login), alertText(login).endsWith(app.getString(message)));
        pressAlert(login, false);
        // After the alert the sign-in button must be enabled again, so the user can try once more.
        assertTrue(login.findViewById(R.id.email_sign_in_button).isEnabled());
    }
}
