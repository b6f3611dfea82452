/*
 * Checks how the app starts. It covers the branding screen on first run, the screen the launcher
 * and splash routers pick from stored prefs, accepting or refusing the terms, and the privacy
 * statement. State is set through prefs before a screen is launched, and the screen that gets
 * started is read back from the intent. routeOf launches a router and returns the class name of
 * the activity it started; launcherIntent asserts which activity the manifest uses as launcher.
 */
package com.ibm.security.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ibm.security.AppTest;
import com.ibm.security.identify.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppUtils;

public class StartTest extends AppTest {

    // A1: on first run the launcher shows the branding screen; Continue opens the terms, the link the privacy statement.
    @Test
    public void firstRunShowsBrandingWithTermsAndPrivacyLinks() {
        // An unaccepted terms pref is what makes this a first run.
        AppUtils.putBoolPref(app, "IsAcceptedTermsConditions", false);
        // Launched with the launcher intent from the manifest, as the home screen would start it.
        ProductBrandingActivity branding = launch(ProductBrandingActivity.class, launcherIntent());
        // The version text must match exactly, number in brackets included.
        assertEquals("Version 1.0 (73)", ((TextView) branding.findViewById(R.id.version_code)).getText().toString());
        click(branding, R.id.continueButton);
        next(branding, TermsConditionsActivity.class);
        click(branding, R.id.privacy_policy_tv);
        next(branding, PrivacyPolicyActivity.class);
        // The branding screen stays open beneath the screens it started.
        assertFalse(branding.isFinishing());
    }

    // A1: once the terms are accepted the launcher (and the splash router) open the screen the stored state calls for.
    @Test
    public void launcherRoutesByStoredState() {
        // Each step below adds to the prefs of the one before. With no tokens, the router picks
        // registration. An access token leads to unlock, even once a server address is stored.
        // With no access token but a server address, it goes to login. A session token leads to
        // the dashboard. The force-password flag wins over the session token, and unaccepted terms
        // win over everything on the splash router.
        assertEquals(QRCodeActivity.class.getName(), routeOf(ProductBrandingActivity.class));
        AppUtils.putStringPref(app, "AccessToken", "device-token");
        assertEquals(UnlockActivity.class.getName(), routeOf(ProductBrandingActivity.class));
        AppUtils.putStringPref(app, "BaseUrl", server.igiUrl());
        assertEquals(UnlockActivity.class.getName(), routeOf(SplashActivity.class));
        AppUtils.removePref(app, "AccessToken");
        assertEquals(LoginActivity.class.getName(), routeOf(ProductBrandingActivity.class));
        AppUtils.putStringPref(app, "AuthToken", "session-token");
        assertEquals(DashboardActivity.class.getName(), routeOf(ProductBrandingActivity.class));
        AppUtils.putBoolPref(app, "is_From_Force_Pwd", true);
        assertEquals(ForceChangePasswordActivity.class.getName(), routeOf(ProductBrandingActivity.class));
        assertEquals(ForceChangePasswordActivity.class.getName(), routeOf(SplashActivity.class));
        AppUtils.putBoolPref(app, "IsAcceptedTermsConditions", false);
        assertEquals(TermsConditionsActivity.class.getName(), routeOf(SplashActivity.class));
    }

    // A2: agreeing stores the acceptance and opens the registration screen in a fresh task.
    @Test
    public void acceptingTheTermsOpensRegistration() {
        AppUtils.putBoolPref(app, "IsAcceptedTermsConditions", false);
        TermsConditionsActivity terms = launch(TermsConditionsActivity.class);
        assertTrue(((TextView) terms.findViewById(R.id.page_content)).getText().length() > 0);
        click(terms, R.id.agree_btn);
        Intent next = started(terms);
        assertEquals(QRCodeActivity.class.getName(), next.getComponent().getClassName());
        // The clear-task flag bit is set, so registration starts in a new task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(AppUtils.getBoolPref(app, "IsAcceptedTermsConditions"));
    }

    // A2: refusing asks to confirm; going back keeps the terms open, confirming closes the app unaccepted.
    @Test
    public void refusingTheTermsClosesTheAppAfterConfirmation() {
        AppUtils.putBoolPref(app, "IsAcceptedTermsConditions", false);
        TermsConditionsActivity terms = launch(TermsConditionsActivity.class);
        terms.findViewById(R.id.disagree_btn).performClick();
        // getLatestDialog returns the confirmation just shown by the disagree tap.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // dia_ok_btn only closes the dialog; the terms stay open and unaccepted.
        confirm.findViewById(R.id.dia_ok_btn).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(terms.isFinishing());
        terms.findViewById(R.id.disagree_btn).performClick();
        confirm = ShadowDialog.getLatestDialog();
        // dia_cancel_btn confirms the refusal and finishes the terms screen.
        confirm.findViewById(R.id.dia_cancel_btn).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(terms.isFinishing());
        assertFalse(AppUtils.getBoolPref(app, "IsAcceptedTermsConditions"));
        // Nothing else was started, so refusing closes the app rather than moving on.
        assertNull(shadowOf(terms).peekNextStartedActivity());
    }

    // A3: the privacy statement opened from the registration screen shows its text and closes with Done.
    @Test
    public void privacyStatementShowsAndCloses() {
        AppUtils.putBoolPref(app, "isAllowedLogging", true);
        QRCodeActivity qr = launch(QRCodeActivity.class);
        click(qr, R.id.privacy_policy);
        PrivacyPolicyActivity policy = next(qr, PrivacyPolicyActivity.class);
        String text = ((TextView) policy.findViewById(R.id.policy_content)).getText().toString();
        // The text must begin with the statement's heading and include its rights section.
        assertTrue(text.startsWith("Acme Privacy Statement"));
        assertTrue(text.contains("Your Rights"));
        click(policy, R.id.done_tv);
        assertTrue(policy.isFinishing());
    }

    /** What the home screen starts: the manifest's launcher activity. */
    private Intent launcherIntent() {
        // Asks the package manager for the manifest's launcher intent; the next line asserts it
        // names ProductBrandingActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ProductBrandingActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen a router opens for the stored state. */
    private String routeOf(Class<? extends Activity> router) {
        Activity a = launch(router);
        // A router opens no screen of its own; the class name of the intent it started is its
        // route.
        return started(a).getComponent().getClassName();
    }
}
