/*
 * Settings screen that offers logout, reconfiguration, device deregistration, security questions,
 * a privacy policy link and a switch for diagnostic logging. setupScreen decides which options are
 * visible from the stored "BaseUrl" and "AccessToken". Taps reach onClick, and confirmed dialogs
 * come back to onButtonClick. Server results arrive through LiveData observers and through the
 * LogoutResponse observable, which update() handles. Every exit path ends by starting
 * LoginActivity, QRCodeActivity or DashboardActivity, and the first two clear the task. Stored
 * credentials and request state are shared with other screens through AppUtils preferences and
 * Identify.instance.
 */
package com.ibm.security.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import approval.ApprovalRequest;
import factory.AuthRequestFactory;
import app.auth.DelegatingClickListener;
import app.auth.SettingsLogoutObserver;
import api.CustomRequest;
import app.util.AppUtils;
import app.auth2.AuthViewModel;
import app.auth2.PassConfigErrorListener;
import app.auth2.PassConfigSuccessListener;
import app.auth2.PasswordViewModel;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ibm.security.Exception.ISIMServerException;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.model.AuthLiveData;
import com.ibm.security.model.LogoutResponse;
import com.ibm.security.model.PasswordConfig;
import com.ibm.security.model.QuestionLookup;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only by a successful password-configuration response in onResume and null until then;
     * the security-questions tap reads it to choose the screen it opens.
     */
    public PasswordConfig.PasswordConfigAttributes passwordConfigAttributes;
    /**
     * Assigned in setupScreen only when "BaseUrl" contains "/itim", which is the same condition
     * onResume checks before it touches the icon.
     */
    public ImageView warningIcon;
    /**
     * A new receiver is created and registered in each onStart, and onStop unregisters it.
     */
    public BroadcastReceiver menuSelectionReceiver;

    /**
     * Full reset back to first-time setup: it drops pending and cached network state, deletes
     * every stored session and account preference, clears cookies and opens the QR-code screen as
     * the only activity. It is static and takes the activity as a parameter, so the logout
     * observer in onButtonClick can call it.
     */
    public static void clearAllSessionData(SettingsActivity settingsActivity) {
        settingsActivity.showProgress(settingsActivity);
        RequestQueue requestQueue = Identify.instance.getRequestQueue();

        // Empty the on-disk response cache
        requestQueue.getCache().clear();

        // Cancels pending requests by tag before the queue is stopped, so no late response can
        // write session data back after the preferences below are removed.
        requestQueue.cancelAll("ActivityRequestTag");
        requestQueue.cancelAll("AccountRequestTag");
        requestQueue.cancelAll("AuthRequest");

        // Stop the dispatcher threads
        requestQueue.stop();

        // Removes the server key, tokens, cookies, user identity, cached lists and the flow flags,
        // so that SplashActivity later finds no "BaseUrl" or "AccessToken" and routes to the
        // QR-code screen.
        AppUtils.removePref(settingsActivity, "serverPublicKey");
        AppUtils.removePref(settingsActivity, "AuthToken");
        AppUtils.removePref(settingsActivity, "AccountsList");
        AppUtils.removePref(settingsActivity, "ActivityList");
        AppUtils.removePref(settingsActivity, "UserID");
        AppUtils.removePref(settingsActivity, "LoggedInUserDetails");
        AppUtils.removePref(settingsActivity, "UserName");
        AppUtils.removePref(settingsActivity, "BaseUrl");
        AppUtils.removePref(settingsActivity, "AccessToken");
        AppUtils.removePref(settingsActivity, "RefreshToken");
        AppUtils.removePref(settingsActivity, "IdentifyNonSessionCookies");
        AppUtils.removePref(settingsActivity, "LastActivity");
        AppUtils.removePref(settingsActivity, "JsessionID");
        AppUtils.removePref(settingsActivity, "LTPAToken");
        AppUtils.removePref(settingsActivity, "CSRFToken");
        AppUtils.removePref(settingsActivity, "is_Acting_as_Delegator");
        AppUtils.removePref(settingsActivity, "is_From_Force_Pwd");
        AppUtils.removePref(settingsActivity, "AccountsListCount");

        // The cookie store is emptied and then the cookie manager and the stopped queue are
        // dropped from Identify.instance.
        Identify.instance.getCookieManager().getCookieStore().removeAll();
        Identify.instance.cookieManager = null;
        Identify.instance.requestQueue = null;

        settingsActivity.dismissProgressDialog();

        // NEW_TASK together with CLEAR_TASK removes every activity of the app, so Back cannot
        // return to a signed-in screen.
        Intent in = new Intent(settingsActivity, QRCodeActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        in.setPackage(settingsActivity.getPackageName());

        settingsActivity.startActivity(in);
        settingsActivity.finish();
    }

    /**
     * Handles the button of a confirmed dialog, identified by a string whose stem matches the tags
     * given in onClick ("Deregister", "ConfigurationReset") and in showMessage ("authError"). An
     * ApprovalRequest is built from "BaseUrl" and pending logs are uploaded before the switch, for
     * every value of s, including unmatched ones.
     */
    @Override
    public final void onButtonClick(String s) {
        super.onButtonClick(s);
        ApprovalRequest approvalRequest = AuthRequestFactory.createRequest(this, AppUtils.getStringPref(this, "BaseUrl"));
        if (AppUtils.getBoolPref(this, "isAllowedLogging")) {
            new AppUtils.LogUploadTask(this).execute();
        }

        switch (s) {
            case "Deregisterbtn2":
                if (AppUtils.isNetworkAvailable(this)) {
                    showProgress(this);
                    // Deregistration is a chain: tokens are invalidated first, and only when that
                    // result arrives is a second request built and logout called. AuthDataObserver
                    // receives this callback object, not the activity.
                    AuthViewModel.getInstance(this).invalidateTokens(approvalRequest).observe(this, new SettingsActivityCallback(SettingsActivity.this) {
                        @Override
                        public void onChanged(AuthLiveData authLiveData) {
                            dismissProgressDialog();
                            if (AppUtils.getBoolPref(SettingsActivity.this, "isAllowedLogging")) {
                                new AppUtils.LogUploadTask(SettingsActivity.this).execute();
                            }

                            // A fresh request is built here instead of reusing approvalRequest
                            // from the enclosing method.
                            ApprovalRequest newApprovalRequest = AuthRequestFactory.createRequest(SettingsActivity.this, AppUtils.getStringPref(SettingsActivity.this, "BaseUrl"));
                            AuthViewModel.getInstance(SettingsActivity.this).logout(newApprovalRequest).observe(SettingsActivity.this, new AuthDataObserver(this));
                        }
                    });
                } else {
                    // With no network, no request is sent and only the connection error dialog is
                    // shown.
                    dismissProgressDialog();
                    showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
                }
                break;
            case "ConfigurationResetbtn2":
                // Logging is switched off before the wipe. clearAllSessionData runs on any
                // logout result, success or failure, because the lambda never inspects
                // authLiveData.
                AppUtils.putBoolPref(this, "isAllowedLogging", false);
                AuthViewModel.getInstance(this).logout(approvalRequest).observe(this, authLiveData -> clearAllSessionData(SettingsActivity.this));
                break;
            // Reached from the session-timeout dialog that the error handlers show with the tag
            // "authError".
            case "authError":
                logout();
                break;
            default:
                break;
        }
    }


    /**
     * Uses arrow-form switch cases, so each branch runs alone with no fall-through. Configure and
     * deregister only open a confirmation dialog; the actual work happens in onButtonClick once it
     * is confirmed.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.configure -> {
                showDialogFragment("!", getString(R.string.reconfigure), getString(R.string.reconfigure_msg), getString(R.string.CANCEL_BTN), getString(R.string.CONTINUE_BTN), "ConfigurationReset");
            }
            case R.id.deregister -> {
                showDialogFragment("!", getString(R.string.deregister_device), getString(R.string.deregister_msg), getString(R.string.CANCEL_BTN), getString(R.string.CONTINUE_BTN), "Deregister");
            }
            case R.id.logout_optn -> {
                // Cancels in-flight list requests and drops the cached account and activity lists,
                // then logs out, with SettingsLogoutObserver handling the result. Credential
                // preferences are cleared in update() when a LogoutResponse arrives.
                showProgress(this);
                RequestQueue requestQueue = Identify.instance.getRequestQueue();
                requestQueue.cancelAll("ActivityRequestTag");
                requestQueue.cancelAll("AccountRequestTag");
                requestQueue.cancelAll("AuthRequest");
                AppUtils.removePref(SettingsActivity.this, "AccountsList");
                AppUtils.removePref(SettingsActivity.this, "ActivityList");
                AppUtils.removePref(SettingsActivity.this, "AccountsListCount");
                AppUtils.removePref(SettingsActivity.this, "ActivityListCount");

                ApprovalRequest approvalRequest = AuthRequestFactory.createRequest(SettingsActivity.this, AppUtils.getStringPref(SettingsActivity.this, "BaseUrl"));
                AuthViewModel.getInstance(SettingsActivity.this).logout(approvalRequest).observe(SettingsActivity.this, new SettingsLogoutObserver(this, SettingsActivity.this));
            }
            // setPackage limits the explicit intent to this app's own package.
            case R.id.privacy_policy_optn -> {

                Intent in = new Intent(SettingsActivity.this, PrivacyPolicyActivity.class);
                in.setPackage(getPackageName());
                startActivity(in);
            }
            // Loads the challenge questions, then opens the user-defined answer screen or the
            // admin-defined one. The row is disabled until the response arrives so that repeated
            // taps cannot start more requests, and it is enabled again on success or on failure.
            case R.id.security_ll -> {

                showProgress(this);
                findViewById(R.id.security_ll).setEnabled(false);
                PasswordViewModel.getInstance(SettingsActivity.this).getChallengeQuestions(AppUtils.getStringPref(SettingsActivity.this, "BaseUrl")).observe(SettingsActivity.this, questionLookupData -> {
                    dismissProgressDialog();

                    if (AppUtils.getBoolPref(SettingsActivity.this, "isAllowedLogging")) {
                        new AppUtils.LogUploadTask(SettingsActivity.this).execute();
                    }

                    findViewById(R.id.security_ll).setEnabled(true);
                    // Both branches pass the same QuestionLookup and attributes; only the target
                    // activity differs.
                    if (questionLookupData.getException() == null) {
                        // passwordConfigAttributes is set only when the configuration request
                        // from onResume succeeds; without it the admin-defined screen opens.
                        if (passwordConfigAttributes != null && passwordConfigAttributes.isChallengeUserDefined()) {
                            dismissProgressDialog();
                            Intent intent = new Intent(SettingsActivity.this, FPUserDefQuestionAnsActivity.class);
                            intent.putExtra("QuestionLookup", (QuestionLookup) questionLookupData.getSuccessObj());
                            intent.putExtra("passwordConfigAttributes", SettingsActivity.this.passwordConfigAttributes);
                            intent.setPackage(getPackageName());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SettingsActivity.this, FPAdminQAActivity.class);
                            intent.putExtra("QuestionLookup", (QuestionLookup) questionLookupData.getSuccessObj());
                            intent.putExtra("passwordConfigAttributes", SettingsActivity.this.passwordConfigAttributes);
                            intent.setPackage(getPackageName());
                            startActivity(intent);
                        }
                    } else {
                        // Errors are handled in three ways: a server error shows the server's own
                        // text, an auth failure shows the session-timeout dialog whose button logs
                        // out, and anything else is turned into a message by
                        // AppUtils.getErrorMessage.
                        if (questionLookupData.getException() instanceof ISIMServerException) {

                            String errorResponse = ((ISIMServerException) questionLookupData.getException()).errorModel.getText();
                            showMessage(": (", "", errorResponse, getString(R.string.APPROVAL_ACTION_OK), "ErrorInAPIResponse");
                        } else if (questionLookupData.getException() instanceof AuthFailureError) {
                            String errorResponse = getString(R.string.SESSION_TIME_OUT_DETAILS);
                            showMessage("!", getString(R.string.SESSION_TIME_OUT_TITLE), errorResponse, getString(R.string.OK), "authError");
                        } else {
                            String errorResponse = AppUtils.getErrorMessage(SettingsActivity.this, questionLookupData.getException());
                            if (errorResponse.equalsIgnoreCase(getString(R.string.SSLException))) {
                                showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), errorResponse, getString(R.string.OK), "ErrorInAPIResponse");
                            } else {
                                showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), errorResponse, getString(R.string.OK), "ErrorInAPIResponse");
                            }
                        }
                    }
                });
            }
            // The pref is read back by setupScreen to restore the switch and by the other flows
            // that upload logs.
            case R.id.switch1 -> {
                Switch mySwitch1 = (Switch) v;
                if (mySwitch1.isChecked()) {
                    AppUtils.putBoolPref(this, "isAllowedLogging", true);
                    // Turning logging on removes the old log file first, so a new capture does not
                    // mix with earlier output.
                    AppUtils.deleteLogFile(this);
                    // Start the capture from an empty logcat buffer
                    try {
                        Runtime.getRuntime().exec("logcat -b all -c");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Turning logging off starts one last upload before the flag is cleared.
                    new AppUtils.LogUploadTask(this).execute();
                    AppUtils.putBoolPref(this, "isAllowedLogging", false);
                }

            }
        }
    }

    /**
     * Switches from a translucent status bar to one drawn in the app's blue colour.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getColor(R.color.bg_blue_color));
    }

    /**
     * Fetches the ISIM password configuration on every resume, but only for servers whose
     * "BaseUrl" contains "/itim". The result controls the warning icon on the security row and
     * fills passwordConfigAttributes.
     */
    @Override
    public final void onResume() {
        super.onResume();

        if (AppUtils.getStringPref(this, "BaseUrl").contains("/itim")) {
            if (AppUtils.isNetworkAvailable(this)) {
                showProgress(this);

                PasswordViewModel passwordViewModel = PasswordViewModel.getInstance(this);
                // A new MutableLiveData is installed before the request, so the observer added
                // below sees only this request's result and not a value left from an earlier
                // resume.
                passwordViewModel.liveData = new MutableLiveData<>();
                String url = AppUtils.getStringPref(this, "BaseUrl")
                        + "/rest/password/configuration?attributes=isSSOEnabled,enforceCRSetupOnLogin";
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // Checks the full locale string and not the language alone: "zh_TW" sends "zh-TW",
                // "pt_BR" sends "pt-BR", and "en_US" falls through to the language code "en".
                if (Locale.getDefault().toString().contains("TW")) {
                    headers.put("Accept-Language", "zh-TW");
                } else if (Locale.getDefault().toString().contains("CN")) {
                    headers.put("Accept-Language", "zh-CN");
                } else if (Locale.getDefault().toString().contains("BR")) {
                    headers.put("Accept-Language", "pt-BR");
                } else {
                    headers.put("Accept-Language", Locale.getDefault().getLanguage());
                }
                headers.put("com.ibm.isim.rest.requestFor", AppUtils.getStringPref(passwordViewModel.context, "SystemUsrRequestFor"));
                headers.put("X-Requested-With", "XMLHttpRequest");
                String cookies = AppUtils.getStringPref(passwordViewModel.context, "IdentifyNonSessionCookies");
                // When "LTPAToken" is non-empty, the header carries the session cookies as every
                // other ISIM call does; otherwise it holds the stored non-session cookies alone.
                headers.put("Cookie",
                        !TextUtils.isEmpty(AppUtils.getStringPref(passwordViewModel.context, "LTPAToken"))
                        ? new StringBuilder("JSESSIONID=").append(AppUtils.getStringPref(passwordViewModel.context, "JsessionID")).append("; LtpaToken2=").append(AppUtils.getStringPref(passwordViewModel.context, "LTPAToken"))
                        .append(cookies).toString() : cookies);
                // Header values hold session cookies, so only the header names are logged
                Log.e("AccessLogs", "ISIM passConfig API headers" + headers.keySet());
                PassConfigErrorListener errorListener = new PassConfigErrorListener();
                PassConfigSuccessListener successListener = new PassConfigSuccessListener();
                // Sent straight to the shared queue, with caching turned off so each resume asks
                // the server again.
                Request request = new CustomRequest(Request.Method.GET, url, headers, successListener, errorListener);
                request.setShouldCache(false);
                Identify.instance.getRequestQueue().add(request);

                // The observer is bound to this activity's lifecycle, so a result that arrives
                // after the activity is destroyed is not delivered.
                passwordViewModel.liveData.observe(this, passwordConfigData -> {

                    dismissProgressDialog();
                    if (passwordConfigData.getException() == null) {

                        passwordConfigAttributes = ((PasswordConfig) passwordConfigData.getSuccessObj()).getPasswordConfigAttributes();
                        // When challenge-response setup is enforced, the warning icon is shown and
                        // the row's accessibility description changes so the warning is also
                        // announced.
                        if (passwordConfigAttributes.isChallengeResponseEnforced()) {
                            warningIcon.setVisibility(View.VISIBLE);
                            findViewById(R.id.security_ll).setContentDescription(getString(R.string.Security_settings_warn_cd));
                        } else {
                            findViewById(R.id.security_ll).setContentDescription(getString(R.string.Security_settings_cd));
                            warningIcon.setVisibility(View.GONE);
                        }
                    } else {
                        // Same error handling as the security-questions request in onClick.
                        if (passwordConfigData.getException() instanceof ISIMServerException) {
                            String errorResponse = ((ISIMServerException) passwordConfigData.getException()).errorModel.getText();
                            showMessage(": (", "", errorResponse, getString(R.string.APPROVAL_ACTION_OK), "ErrorInAPIResponse");
                        } else if (passwordConfigData.getException() instanceof AuthFailureError) {
                            String errorResponse = getString(R.string.SESSION_TIME_OUT_DETAILS);
                            showMessage("!", getString(R.string.SESSION_TIME_OUT_TITLE), errorResponse, getString(R.string.OK), "authError");
                        } else {
                            String errorResponse = AppUtils.getErrorMessage(this, passwordConfigData.getException());
                            if (errorResponse.equalsIgnoreCase(getString(R.string.SSLException))) {
                                showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), errorResponse, getString(R.string.OK), "ErrorInAPIResponse");
                            } else {
                                showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), errorResponse, getString(R.string.OK), "ErrorInAPIResponse");
                            }
                        }
                    }
                });
            } else {
                // Offline, no request is sent, so passwordConfigAttributes keeps whatever value it
                // already had.
                showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");

            }
        }
    }

    /**
     * Marks this screen as the app's current activity and keeps the navigation drawer's checked
     * item in step with AppUtils.selectedMenuId while the screen is visible.
     */
    @Override
    public final void onStart() {
        super.onStart();
        Identify.instance.currentActivity = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("MenuItemSelectionChanged");
        // The drawer view is looked up again on every broadcast, and its checked item is set to
        // the id held in AppUtils.
        menuSelectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                navigationView = findViewById(R.id.base_nav_view);
                navigationView.setCheckedItem(AppUtils.selectedMenuId);
            }
        };
        // RECEIVER_NOT_EXPORTED means only broadcasts from this app reach the receiver.
        registerReceiver(menuSelectionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        AppUtils.updateMenuSelection(this);
    }

    /**
     * Must stay paired with registerReceiver in onStart; the field holds the receiver from the
     * latest onStart.
     */
    @Override
    public final void onStop() {
        super.onStop();
        unregisterReceiver(menuSelectionReceiver);
    }

    /**
     * Removes the registration made in setupScreen, so LogoutResponse no longer holds a reference
     * to a destroyed activity.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        LogoutResponse.getInstance().deleteObserver(this);
    }

    @Override
    public final int getContentLayout() {
        return R.layout.settings_screen;
    }

    @Override
    public final int getSubHeaderTextRes() {
        return R.string.SETTINGS_PAGE_HEADER;
    }

    /**
     * Registers for LogoutResponse and sets up the options. An IGI server ("/igi/" in "BaseUrl")
     * with a stored access token shows only deregistration. Any other setup shows logout and
     * reconfigure, and adds the security row only for "/itim" servers.
     */
    @Override
    public final void setupScreen() {
        LogoutResponse.getInstance().addObserver(this);
        findViewById(R.id.privacy_policy_optn).setOnClickListener(new DelegatingClickListener(this, 0));
        Switch mySwitch = findViewById(R.id.switch1);
        mySwitch.setChecked(AppUtils.getBoolPref(SettingsActivity.this, "isAllowedLogging"));
        // Each option gets a DelegatingClickListener with its own integer argument.
        findViewById(R.id.switch1).setOnClickListener(new DelegatingClickListener(this, 1));

        // Each option row is hidden or shown together with the divider line that belongs to it.
        if (AppUtils.getStringPref(this, "BaseUrl").contains("/igi/") && !TextUtils.isEmpty(AppUtils.getStringPref(this, "AccessToken"))) {
            findViewById(R.id.logout_optn).setVisibility(View.GONE);
            findViewById(R.id.div_sep2).setVisibility(View.GONE);
            findViewById(R.id.security_ll).setVisibility(View.GONE);
            findViewById(R.id.div_sep4).setVisibility(View.GONE);
            findViewById(R.id.configure).setVisibility(View.GONE);
            findViewById(R.id.div_sep6).setVisibility(View.GONE);
            findViewById(R.id.deregister).setVisibility(View.VISIBLE);
            findViewById(R.id.div_sep1).setVisibility(View.VISIBLE);
            findViewById(R.id.deregister).setOnClickListener(new DelegatingClickListener(this, 2));
        } else {

            findViewById(R.id.logout_optn).setVisibility(View.VISIBLE);
            findViewById(R.id.div_sep2).setVisibility(View.VISIBLE);
            findViewById(R.id.configure).setVisibility(View.VISIBLE);
            findViewById(R.id.div_sep6).setVisibility(View.VISIBLE);
            findViewById(R.id.configure).setOnClickListener(new DelegatingClickListener(this, 3));
            findViewById(R.id.deregister).setVisibility(View.GONE);
            findViewById(R.id.div_sep1).setVisibility(View.GONE);

            findViewById(R.id.logout_optn).setOnClickListener(new DelegatingClickListener(this, 4));

            if (AppUtils.getStringPref(this, "BaseUrl").contains("/itim")) {
                findViewById(R.id.security_ll).setVisibility(View.VISIBLE);
                findViewById(R.id.div_sep4).setVisibility(View.VISIBLE);
                findViewById(R.id.security_ll).setOnClickListener(new DelegatingClickListener(this, 5));
                warningIcon = findViewById(R.id.settings_warning);
            } else {
                findViewById(R.id.security_ll).setVisibility(View.GONE);
                findViewById(R.id.div_sep4).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Called by an Observable this activity is registered with. A LogoutResponse clears the
     * session cookies, CSRF token, account list and user id, then opens a new login task. Any
     * other observable just opens the dashboard.
     */
    @Override
    public final void update(Observable o, Object arg) {
        dismissProgressDialog();
        if (o instanceof LogoutResponse) {
            AppUtils.removePref(SettingsActivity.this, "JsessionID");
            AppUtils.removePref(SettingsActivity.this, "LTPAToken");
            AppUtils.removePref(SettingsActivity.this, "CSRFToken");
            AppUtils.removePref(SettingsActivity.this, "AccountsList");
            AppUtils.removePref(SettingsActivity.this, "UserID");
            dismissProgressDialog();
            Intent in = new Intent(this, LoginActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            in.setPackage(getPackageName());
            startActivity(in);
            finish();

        } else {
            // This branch starts the dashboard without calling finish() or clearing preferences.
            Intent in = new Intent(this, DashboardActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            in.setPackage(getPackageName());
            startActivity(in);
        }
    }

    /**
     * Auth-token observer of the deregister flow; AuthDataObserver reaches the activity through it.
     */
    public abstract static class SettingsActivityCallback implements Observer<AuthLiveData> {
        /**
         * Kept so that code which only has this callback can still reach the owning activity.
         */
        public final SettingsActivity activity;

        public SettingsActivityCallback(SettingsActivity activity) {
            this.activity = activity;
        }
    }
}
