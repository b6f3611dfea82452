/*
 * Tests the forced password change screen reached when the server requires a new password. It is
 * covered after an igi login, after unlock on a QR-registered device, and on isim with single
 * sign-on and password sync. Each test types the old and new passwords and reads the rule views
 * and invalidRuleCount, which the screen updates while typing. It then submits and checks both the
 * alert and the password the server now holds. Policy rules and isim settings are set on the
 * server before sign-in, because the screen builds its checks from what the server sends.
 */
package com.ibm.security.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ibm.security.AppTest;
import com.ibm.security.identify.R;

import org.junit.Test;

import app.util.AppUtils;
import host.Host;

public class PasswordChangeTest extends AppTest {

    // A12: an igi user who must change the password (login answers 205) gets the rules checked as typed,
    // sets a new password on the server and reaches the dashboard.
    @Test
    public void forcedIgiChangeChecksTheRulesAndOpensTheDashboard() {
        LoginActivity login = signIn(server.igiUrl(), "mchange", "Welcome1!");
        ForceChangePasswordActivity change = next(login, ForceChangePasswordActivity.class);
        Host.settle(300);
        type(change, R.id.first_ed, "Welcome1!");
        // A rule view is enabled when its rule is met. "abc" is short and lowercase only: the
        // length and uppercase rules are unmet and the lowercase rule is met.
        type(change, R.id.second_ed, "abc");
        assertFalse(change.minLengthRule.isEnabled());
        assertFalse(change.uppercaseRule.isEnabled());
        assertTrue(change.lowercaseRule.isEnabled());
        click(change, R.id.chng_password);
        assertTrue(alertText(change), alertText(change).endsWith(change.getString(R.string.password_rules_not_satisfied)));
        pressAlert(change, false);
        // The server still demands a change after the refusal, which shows the screen sent
        // nothing.
        assertTrue(server.igiMustChangePassword("mchange"));

        // Mixes upper and lower case, a digit and a special character with no character repeated,
        // so every rule is met and the count of broken rules drops to 0.
        type(change, R.id.second_ed, "Qz7#mK2pX");
        assertEquals(0, change.invalidRuleCount);
        click(change, R.id.chng_password);
        assertTrue(alertText(change), alertText(change).endsWith(change.getString(R.string.fp_change_password_request_submitted)));
        pressAlert(change, false);
        next(change, DashboardActivity.class);
        assertEquals("Qz7#mK2pX", server.igiPassword("mchange"));
        assertFalse(server.igiMustChangePassword("mchange"));
        // A completed change clears the forced-password flag in the preferences.
        assertFalse(AppUtils.getBoolPref(app, "is_From_Force_Pwd"));
    }

    // A12: an igi policy without a repeated-character limit or a special-character rule: the rules it has are
    // checked as typed and a password that meets them is set.
    @Test
    public void forcedIgiChangeUnderAPolicyWithFewerRules() {
        // Removes the repeated-character limit (set to -1) and the special-character rule from the
        // policy the server sends.
        server.setIgiPolicyRule(1, "maxRepeatedChar", -1);
        server.setIgiPolicyRule(1, "specialChar", null);
        ForceChangePasswordActivity change = next(signIn(server.igiUrl(), "mchange", "Welcome1!"), ForceChangePasswordActivity.class);
        Host.settle(300);
        type(change, R.id.first_ed, "Welcome1!");
        // Three "m"s in a row and no special character would break the two removed rules. A count
        // of 0 shows the screen checks only the rules the server sent.
        type(change, R.id.second_ed, "Qz7mmmK2pX");
        assertEquals(0, change.invalidRuleCount);
        click(change, R.id.chng_password);
        assertTrue(alertText(change), alertText(change).endsWith(change.getString(R.string.fp_change_password_request_submitted)));
        assertEquals("Qz7mmmK2pX", server.igiPassword("mchange"));
    }

    // A12: on a QR-registered device the unlock leads a user who must change the password to the same screen;
    // after the change the device token buys a new session and the dashboard opens.
    @Test
    public void forcedChangeAfterUnlockOpensTheDashboard() {
        QRCodeActivity qr = launch(QRCodeActivity.class);
        scan(qr, server.newRegistrationCode("mchange"));
        UnlockActivity unlock = next(qr, UnlockActivity.class);
        click(unlock, R.id.access_btn);
        // Answers the system's credential check with RESULT_OK directly, so the unlock continues
        // to the server.
        shadowOf(unlock).receiveResult(started(unlock), Activity.RESULT_OK, null);

        ForceChangePasswordActivity change = next(unlock, ForceChangePasswordActivity.class);
        Host.settle(300);
        type(change, R.id.first_ed, "Welcome1!");
        type(change, R.id.second_ed, "Qz7#mK2pX");
        click(change, R.id.chng_password);
        assertTrue(alertText(change), alertText(change).endsWith(change.getString(R.string.fp_change_password_request_submitted)));
        pressAlert(change, false);
        next(change, DashboardActivity.class);
        assertEquals("Qz7#mK2pX", server.igiPassword("mchange"));
        // After the change, the token stored by the app must be one of the server's live tokens
        // for this user, which shows a new session was obtained.
        assertTrue(server.liveTokens("auth", "mchange").contains(AppUtils.getStringPref(app, "AuthToken")));
    }

    // A12: on isim with single sign-on and password sync the old password is not asked, the rules of every
    // account apply, a password that breaks them is refused by the server and a good one is set on every account.
    @Test
    public void forcedIsimChangeWithSsoAndSyncSetsEveryAccount() {
        server.setIsimConfig("enforceCRSetupOnLogin", false);
        server.setIsimConfig("isSSOEnabled", true);
        next(signIn(server.isimUrl(), "jsmith", "Secret#123"), DashboardActivity.class);
        Host.settle(300);
        // Opened directly once the dashboard is up, so the screen works from the isim session just
        // created.
        ForceChangePasswordActivity change = launch(ForceChangePasswordActivity.class);
        Host.settle(300);
        // With single sign-on the old-password field is hidden, so only the new password is typed.
        assertEquals(View.GONE, change.findViewById(R.id.first_ed_ll).getVisibility());
        assertEquals(3, change.affectedAccounts.size());

        // "short1" passes the screen and is refused by the server. The failure alert appears, the
        // field is cleared, and the old password stays on the server.
        type(change, R.id.second_ed, "short1");
        click(change, R.id.chng_password);
        assertTrue(alertText(change), alertText(change).startsWith(": ("));
        pressAlert(change, false);
        assertEquals("", text(change, R.id.second_ed));
        assertEquals("Secret#123", server.isimPassword("jsmith"));

        type(change, R.id.second_ed, "Tq8#Wz5!Rk");
        click(change, R.id.chng_password);
        assertTrue(alertText(change), alertText(change).endsWith(change.getString(R.string.fp_change_password_request_submitted)));
        assertEquals("Tq8#Wz5!Rk", server.isimPassword("jsmith"));
        // With sync, the other account gets the same new password as the person's own.
        assertEquals("Tq8#Wz5!Rk", server.isimAccountPassword("3002"));
    }

    private static String text(ForceChangePasswordActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
