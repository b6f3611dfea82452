/*
 * Runs the login screen: it checks the configured server address and the typed credentials, then
 * sends them through a request object that a factory picks for that address. The result comes back
 * on a LiveData held by a shared AuthViewModel. Its observer hides progress and re-enables the
 * button, then on success routes to the dashboard, to a forced password change, or to
 * challenge-question setup; on failure it turns the error into a dialog. update() does the same
 * success and failure routing for results published by the AuthResponse observable, and onDestroy
 * unregisters from it. Every error dialog goes through showDialog, and onButtonClick re-enables
 * sign-in and removes open AlertDialogFragments.
 */
package com.ibm.security.ui;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import factory.AuthRequestFactory;
import approval.ApprovalRequest;
import app.auth2.AuthViewModel;
import app.auth2.PasswordViewModel;
import app.util.AppUtils;
import app.base.BaseActivity2;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.model.AuthLiveData;
import com.ibm.security.model.AuthResponse;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ErrorResponseModel;
import com.ibm.security.model.PasswordConfig;
import com.ibm.security.model.SearchAccount;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

public class LoginActivity extends BaseActivity2 implements Observer, AlertDialogFragment.DialogListener {

    /**
     * Hold the last submitted form values; login() fills them, and the success callback stores
     * userName under the "UserName" preference.
     */
    public String userName = "", password = "";
    public TextInputEditText emailInput, passwordInput;
    /**
     * Read from preferences in onCreate and replaced in login() when a managed serverUrl differs;
     * a "/itim" substring in it turns on the ISIM-specific link and post-login checks.
     */
    public String baseUrl;
    /**
     * The most recent dialog created by showDialog.
     */
    public Fragment dialogFragment;

    /**
     * Dialog listener callback; reqTag is not consulted, so every button press re-enables sign-in,
     * which the click handler disabled, and removes all AlertDialogFragments.
     */
    @Override
    public final void onButtonClick(String reqTag) {
        // Any exception from finding or enabling the button is ignored so the dialog removal below
        // still runs.
        try {
            findViewById(R.id.email_sign_in_button).setEnabled(true);
        } catch (Exception ex) {
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && fm.getFragments() != null) {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != null && fragment instanceof AlertDialogFragment) {
                    // Each matching fragment gets its own transaction, so several stacked dialogs
                    // are all removed in one call.
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commit();
                }
            }
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Clearing the count here stops a value left from an earlier session from sending the next
        // successful login to the forced password change screen, which both the login callback and
        // update() check.
        AppUtils.removePref(LoginActivity.this, "AccountsListCount");
        //reset the impersonation flag here
        AppUtils.removePref(LoginActivity.this, "is_Acting_as_Delegator");
        setTitle(getString(R.string.loginScreenlbl));
        Window window = getWindow();
        // FLAG_SECURE blocks screenshots and hides the window contents in the recent-apps view
        // while credentials are on screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.bg_blue_color));

        // Set up the login form.
        baseUrl = AppUtils.getStringPref(LoginActivity.this, "BaseUrl");
        emailInput = findViewById(R.id.email);
        // Managed app restrictions can prefill the user name; when the key is absent the field
        // stays empty and only a log line is written.
        RestrictionsManager myRestrictionsMgr = (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle appRestrictions = myRestrictionsMgr.getApplicationRestrictions();
        if (appRestrictions.containsKey("userName")) {
            String username = appRestrictions.getString("userName");
            emailInput.setText(username);
        } else {
            Log.e("AccessLogs", "userName not found : ");
        }

        // The ISIM forgot-password link is shown only when the server address contains "/itim".
        if (baseUrl.contains("/itim")) {
            findViewById(R.id.fp_isim_link).setVisibility(View.VISIBLE);
            findViewById(R.id.fp_isim_link).setOnClickListener(new LoginForgotClickListener(LoginActivity.this));
        } else {
            findViewById(R.id.fp_isim_link).setVisibility(View.GONE);
        }
        TextView versionTextView = findViewById(R.id.version_code);
        String version = AppUtils.getAppVersion(this);
        // The label reads "Version " + version + " (73)", and it is set only when the version is
        // non-empty, otherwise the layout's own text stays.
        String versionCode = "Version " + version + " (73)";
        if (!TextUtils.isEmpty(version)) {
            versionTextView.setText(versionCode);
            versionTextView.setContentDescription(getString(R.string.version_cd) + versionCode);
        }
        passwordInput = findViewById(R.id.password);
        // The keyboard's Done action, or IME_NULL as sent for Enter, submits directly; unlike the
        // button path it does not disable the sign-in button first.
        passwordInput.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                login();
                return true;
            }
            return false;
        });

        findViewById(R.id.eye_icon_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int inputType = passwordInput.getInputType();
                // The else branch sets exactly TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                // (0x91, which is 145), so this equality matches only the state that branch leaves
                // behind.
                if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) { // password currently visible
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    findViewById(R.id.eye_icon_btn).setContentDescription(getString(R.string.SHOW_PASSWORD));
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hide, 0);
                } else {
                    findViewById(R.id.eye_icon_btn).setContentDescription(getString(R.string.HIDE_PASSWORD));
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show, 0);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Changing the input type moves the cursor, so the selection is put back after the
                // last character.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        final Button loginButton = findViewById(R.id.email_sign_in_button);
        // A null transformation shows the button label exactly as written instead of transformed,
        // for example into all caps.
        loginButton.setTransformationMethod(null);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before login() to stop double submission; the callback, the no-network
                // branch and onButtonClick re-enable it.
                loginButton.setEnabled(false);
                login();
            }
        });

        // Reconfiguring forgets the server URL and account count, turns logging off, and finishes
        // this screen so the QR code screen starts a fresh setup.
        findViewById(R.id.configure_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.removePref(LoginActivity.this, "BaseUrl");
                AppUtils.removePref(LoginActivity.this, "AccountsListCount");
                AppUtils.putBoolPref(LoginActivity.this, "isAllowedLogging", false);
                Intent intent = new Intent(LoginActivity.this, QRCodeActivity.class);
                intent.setPackage(getPackageName());
                startActivity(intent);
                finish();
            }
        });
    }


    /**
     * Dismissing progress here keeps the shared progress dialog from outliving the activity, and
     * deleting the observer stops AuthResponse from calling update() on a destroyed screen.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        hideProgress();
        AuthResponse.getInstance().deleteObserver(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Reads the fields, applies any managed serverUrl, validates the stored URL in three stages,
     * checks both fields, then checks the network and authenticates; each failed step shows one
     * dialog and stops.
     */
    public final void login() {
        userName = emailInput.getText().toString();
        password = passwordInput.getText().toString();
        
        RestrictionsManager myRestrictionsMgr = (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle appRestrictions = myRestrictionsMgr.getApplicationRestrictions();
        // A managed serverUrl wins only when non-empty and different, ignoring case, from the
        // stored one; it then becomes both the field and the stored preference, so the checks
        // below see it.
        if (appRestrictions.containsKey("serverUrl")) {
            String serverUrl = appRestrictions.getString("serverUrl");
            if (!TextUtils.isEmpty(serverUrl) && !serverUrl.equalsIgnoreCase(AppUtils.getStringPref(LoginActivity.this, "BaseUrl"))) {
                baseUrl = serverUrl;
                AppUtils.putStringPref(LoginActivity.this, "BaseUrl", serverUrl);
            }
        } else {
            Log.e("AccessLogs", "serverUrl change not found : ");
        }
        
        String configuredUrl = AppUtils.getStringPref(LoginActivity.this, "BaseUrl");
        
        if (!configuredUrl.toLowerCase().endsWith("/igi/v2") && !configuredUrl.toLowerCase().endsWith("/itim")) {
            showDialog(": (",
                    getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.MDM_Incorrect_url),
                    getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
        } else {
            
            if (!configuredUrl.contains("https://") || (!configuredUrl.contains("/igi/") && !configuredUrl.contains("/itim"))) {
                showDialog(": (",
                        getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.MDM_Incorrect_url),
                        getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
            } else {
                
                try {
                    // The URL object is built only to test syntax; a MalformedURLException shows
                    // the same incorrect-URL dialog and returns before any request.
                    new URL(configuredUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    showDialog(": (",
                            getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.MDM_Incorrect_url),
                            getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
                    return;
                }
                
                // The non-short-circuit | evaluates both checks; either field empty shows the
                // dialog tagged "Error_Req".
                if (TextUtils.isEmpty(password) | TextUtils.isEmpty(userName)) {
                    showDialog(": (",
                            getString(R.string.Auth_failure), getString(R.string.LOGIN_EMPTY_DESC),
                            getString(R.string.APPROVAL_ACTION_OK), "Error_Req");
                } else {
                    // Shown before the network check, so the no-network branch below has to hide
                    // it again.
                    Identify.instance.showProgressDialog(this);
                    
                    
                    if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
                        ApprovalRequest request = AuthRequestFactory.createRequest(this, AppUtils.getStringPref(LoginActivity.this, "BaseUrl"));
                        AuthViewModel authViewModel = AuthViewModel.getInstance(this);
                        // A fresh LiveData per attempt means the observer attached below sees only
                        // this attempt's result; a value set before observe() is still delivered
                        // once the activity is active.
                        authViewModel.authObserver = new MutableLiveData<>();
                        request.authenticate(userName, password, baseUrl, authViewModel);
                        // The observer is tied to this activity's lifecycle, so results arrive
                        // only while it is started and the observer is dropped on destroy.
                        authViewModel.authObserver.observe(this, new LoginCallback(LoginActivity.this) {
                            @Override
                            public void onChanged(AuthLiveData authLiveData) {
                                hideProgress();
                                findViewById(R.id.email_sign_in_button).setEnabled(true);
                                if (authLiveData.isSucess()) {
                                    AppUtils.putStringPref(LoginActivity.this, "UserName", userName);
                                    // ISIM route: if the stored ISIM password config both enforces
                                    // challenge-response and requires its setup on login, user
                                    // details are fetched and LoginConfigObserver continues; a
                                    // missing config or either flag false goes to the dashboard.
                                    if (baseUrl.contains("/itim")) {
                                        if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
                                            String strConfig = AppUtils.getStringPref(LoginActivity.this, "ISIMPAsswordConfig");
                                            if (!TextUtils.isEmpty(strConfig)) {
                                                // The stored config must parse as a top-level JSON
                                                // object for this cast to succeed.
                                                final JsonObject jsonConfig = (JsonObject) new JsonParser().parse(strConfig);
                                                final PasswordConfig passwordConfig = new Gson().fromJson(jsonConfig.getAsJsonObject(), PasswordConfig.class);
                                                if (passwordConfig.getPasswordConfigAttributes().isEnforceCRSetupOnLogin() &&
                                                        passwordConfig.getPasswordConfigAttributes().isChallengeResponseEnforced()) {
                                                    // fetch challenge questions
                                                    Identify.instance.showProgressDialog(LoginActivity.this);
                                                    PasswordViewModel csqReq = PasswordViewModel.getInstance(LoginActivity.this);
                                                    csqReq.getUserDetails(LoginActivity.this, baseUrl).observe(LoginActivity.this,
                                                            new LoginConfigObserver(this, passwordConfig));
                                                } else {
                                                    Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                                                    // NEW_TASK with CLEAR_TASK replaces the back stack,
                                                    // so Back from the dashboard cannot return to login.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    intent.setPackage(getPackageName());
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            } else {
                                                Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.setPackage(getPackageName());
                                                startActivity(intent);
                                                finish();
                                            }
                                        } else {
                                            showDialog(": (",
                                                    getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect),
                                                    getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
                                        }
                                    } else {
                                        // Non-ISIM route: a positive account count opens the
                                        // forced password change screen without finishing, so
                                        // login stays on the back stack; otherwise the dashboard
                                        // replaces the task.
                                        if (AppUtils.getIntPref(LoginActivity.this, "AccountsListCount") > 0) {
                                            Log.e("AccessLogs", "call the changepassword screen");
                                            String strConfig = AppUtils.getStringPref(LoginActivity.this, "AccountsList");
                                            SearchAccount[] accounts = new Gson().fromJson(strConfig, SearchAccount[].class);
                                            Intent intent = new Intent(LoginActivity.this, ForceChangePasswordActivity.class);
                                            intent.setPackage(getPackageName());
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.setPackage(getPackageName());
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                } else {
                                    try {
                                        findViewById(R.id.email_sign_in_button).setEnabled(true);
                                    } catch (Exception ex) {
                                    }
                                    // Error mapping: timeout gives the timed-out message, no
                                    // connection gives the incorrect-URL message, other errors on
                                    // "/igi/" servers are read from the response body, and on
                                    // other servers AuthFailureError means invalid credentials.
                                    VolleyError volleyError = (VolleyError) authLiveData.getException();
                                    ErrorModel errorModel = new ErrorModel();
                                    errorModel.setHeader(": (");
                                    errorModel.setSubHeader(getString(R.string.APPROVAL_ACTION_ERROR));
                                    errorModel.setButtonText(getString(R.string.OK));
                                    if (volleyError instanceof TimeoutError) {
                                        errorModel.setMsg(getString(R.string.CONNECTION_TIMED_OUT));
                                    } else if (volleyError instanceof NoConnectionError) {
                                        errorModel.setMsg(getString(R.string.MDM_Incorrect_url));
                                    } else {
                                        String url = AppUtils.getStringPref(LoginActivity.this, "BaseUrl");
                                        if (url.contains("/igi/")) {
                                            // The body is parsed only when a network response
                                            // exists; without one the preset sub-header and button
                                            // text are kept.
                                            if (null != volleyError && null != volleyError.networkResponse) {
                                                try {
                                                    errorModel.setSubHeader(getString(R.string.Auth_failure));
                                                    // The raw response bytes are decoded with the
                                                    // platform default charset before JSON parsing.
                                                    String responseBody = new String(volleyError.networkResponse.data);
                                                    ErrorResponseModel errorBody = new Gson().fromJson(responseBody, ErrorResponseModel.class);
                                                    // SCIM type "WRONG_PASSWORD" or "invalidValue" means
                                                    // invalid credentials, "EXCESSIVE_WRONG_PASSWORD"
                                                    // means too many attempts, and any other value gives
                                                    // the generic backend message.
                                                    if (errorBody.getScimType().equals("WRONG_PASSWORD") | errorBody.getScimType().equals("invalidValue")) {
                                                        errorModel.setSubHeader(getString(R.string.Auth_failure));
                                                        errorModel.setMsg(getString(R.string.INVALID_CREDENTIAL_POPUP));
                                                    } else if (errorBody.getScimType().equals("EXCESSIVE_WRONG_PASSWORD")) {
                                                        errorModel.setSubHeader(getString(R.string.Auth_failure));
                                                        errorModel.setMsg(getString(R.string.MAXIMUM_ATTEMPTS_REACHED));
                                                    } else {
                                                        errorModel.setMsg(getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND));
                                                    }
                                                } catch (RuntimeException e) {
                                                    // Malformed JSON, a null body or a null scimType all
                                                    // end here as the generic backend message.
                                                    errorModel.setMsg(getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND));
                                                }
                                            }
                                        } else {
                                            if (volleyError instanceof AuthFailureError) {
                                                errorModel.setSubHeader(getString(R.string.Auth_failure));
                                                errorModel.setMsg(getString(R.string.INVALID_CREDENTIAL_POPUP));
                                            } else {
                                                errorModel.setMsg(getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND));
                                            }
                                        }
                                    }
                                    // Every failure branch ends with this one non-cancelable
                                    // dialog tagged "NetworkRequest".
                                    showDialog(errorModel.getHeader(), errorModel.getSubHeader(), errorModel.getMsg(), errorModel.getButtonText(), "NetworkRequest");
                                }
                            }
                        });
                    } else {
                        // No network: the progress shown above is hidden and the button re-enabled
                        // before the unable-to-connect dialog.
                        hideProgress();
                        try {
                            findViewById(R.id.email_sign_in_button).setEnabled(true);
                        } catch (RuntimeException re) {
                        }
                        showDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect),
                                getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
                    }
                }
            }
            
        }
    }

    /**
     * Delegates to the app-wide Identify instance, which owns the progress dialog shared by every
     * path above.
     */
    public final void hideProgress() {
        Identify.instance.dismissProgressDialog();
    }

    /**
     * Each call builds a new AlertDialogFragment under reqTag; setting it non-cancelable means
     * Back or an outside tap cannot close it, so it closes through its button.
     */
    public final void showDialog(String header, String subheader, String msg, String buttonText, String reqTag) {
        FragmentManager fm = getSupportFragmentManager();
        dialogFragment = fm.findFragmentByTag(reqTag);
        dialogFragment = AlertDialogFragment.newInstance(header, subheader, msg, buttonText, "", reqTag);
        ((DialogFragment) dialogFragment).setCancelable(false);
        ((AlertDialogFragment) dialogFragment).show(fm, reqTag);
    }

    /**
     * Observer callback for AuthResponse: success goes to the forced password change when accounts
     * are pending, otherwise to the dashboard; failure re-enables sign-in and shows the error
     * model that AuthResponse holds.
     */
    @Override
    public final void update(Observable observable, Object arg) {
        hideProgress();
        if (observable instanceof AuthResponse) {
            boolean isSuccess = AuthResponse.getInstance().isSuccess();
            if (isSuccess) {
                if (AppUtils.getIntPref(LoginActivity.this, "AccountsListCount") > 0) {
                    Log.e("AccessLogs", "call the changepassword screen");
                    String strConfig = AppUtils.getStringPref(LoginActivity.this, "AccountsList");
                    SearchAccount[] accounts = new Gson().fromJson(strConfig, SearchAccount[].class);
                    Intent intent = new Intent(LoginActivity.this, ForceChangePasswordActivity.class);
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, DashboardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                    finish();
                }
            } else {
                try {
                    findViewById(R.id.email_sign_in_button).setEnabled(true);
                } catch (Exception ex) {
                }
                ErrorModel errorModel = AuthResponse.getInstance().getError();
                showDialog(errorModel.getHeader(), errorModel.getSubHeader(), errorModel.getMsg(), errorModel.getButtonText(), "NetworkRequest");
            }
        }
    }
}
