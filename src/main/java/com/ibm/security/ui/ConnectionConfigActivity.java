/*
 * Lets a user enter a server URL and credentials, validates them, and signs in through a request
 * from AuthRequestFactory, watching the result on AuthViewModel's LiveData. After sign-in, an isim
 * server (URL containing /itim) goes on to read the password configuration and may start
 * challenge-response setup. Other servers open the force-change screen when accounts are counted,
 * or else the dashboard. hostUrl is shared state that is set before each network step and read by
 * the result callbacks. Message dialogs are AlertDialogFragments, and onButtonClick removes them
 * and re-enables the connect button.
 */
package com.ibm.security.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.model.AuthLiveData;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ErrorResponseModel;
import com.ibm.security.model.ForgotPasswordLiveData;
import com.ibm.security.model.PasswordConfig;

import api.CustomRequest;
import app.auth.ConnectionConfigObserver;
import app.auth2.AuthViewModel;
import app.auth2.PassConfigErrorListener;
import app.auth2.PassConfigSuccessListener;
import app.auth2.PasswordViewModel;
import app.base.BaseActivity2;
import app.isim.IsimAuthenticator;
import app.util.AppUtils;
import approval.ApprovalRequest;
import factory.AuthRequestFactory;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Manual server set-up: the user types the server URL, user name and password and connects as on
 * the login screen. For isim a forgot-password link looks up the user's security questions.
 */
public class ConnectionConfigActivity extends BaseActivity2 implements AlertDialogFragment.DialogListener {

    /**
     * Server URL as typed, trimmed; set when a connect or a forgot-password lookup starts.
     */
    public String hostUrl = "";
    /**
     * View references bound in onCreate; they are null before it runs, so connect and
     * forgotPassword depend on onCreate having run first.
     */
    public EditText hostUrlField;
    public EditText usernameField;
    public EditText passwordField;
    public Button connectButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_config);
        setTitle(getString(R.string.manual_config_lbl));
        Window window = getWindow();
        // FLAG_SECURE keeps the credentials out of screenshots and the recents thumbnail.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Clearing translucent status and asking to draw system bar backgrounds is what lets
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.bg_blue_color));

        hostUrlField = findViewById(R.id.host_url);
        usernameField = findViewById(R.id.user_name);
        passwordField = findViewById(R.id.password);

        // As on the login screen, the forgot-password link is offered for isim URLs only.
        findViewById(R.id.fp_isim_tv).setVisibility(View.GONE);
        hostUrlField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                findViewById(R.id.fp_isim_tv).setVisibility(s.toString().trim().toLowerCase().endsWith("/itim") ? View.VISIBLE : View.GONE);
            }
        });
        findViewById(R.id.fp_isim_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });

        connectButton = findViewById(R.id.connect_btn);
        // A null transformation method stops the button text being shown in all caps by default.
        connectButton.setTransformationMethod(null);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-enabled by the result observer, the offline path and onButtonClick.
                connectButton.setEnabled(false);
                connect();
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The progress dialog is dismissed here so it does not outlive the activity.
        hideLoader();
    }

    /**
     * Same URL checks as LoginActivity: ends in /igi/v2 or /itim, https, well formed.
     */
    public final boolean isValidUrl(String url) {
        // The suffix test ignores case, so /IGI/V2 passes, but a trailing slash or any path after
        // the suffix fails.
        if (!url.toLowerCase().endsWith("/igi/v2") && !url.toLowerCase().endsWith("/itim")) {
            return false;
        }
        if (!url.contains("https://")) {
            return false;
        }
        try {
            // The URL object is discarded; building it only serves as a syntax check.
            new URL(url);
        } catch (MalformedURLException e) {
            Log.e("AccessLogs", "Malformed server URL ", e);
            return false;
        }
        return true;
    }

    /**
     * Checks the URL first, then the credentials, then connectivity, and shows one dialog for the
     * first failure. Only when all checks pass does it save the URL, start authentication and
     * observe the result. After a validation failure the button stays disabled until onButtonClick
     * re-enables it.
     */
    public final void connect() {
        // The URL is trimmed, but the user name and password are taken as typed, so surrounding
        // spaces are part of the credentials.
        final String url = hostUrlField.getText().toString().trim();
        final String userName = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        if (!isValidUrl(url)) {
            showMessageDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.MDM_Incorrect_url),
                    getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
        } else if (TextUtils.isEmpty(password) | TextUtils.isEmpty(userName)) {
            // Reached when either field is empty; the non-short-circuit | simply evaluates both
            // tests.
            showMessageDialog(": (", getString(R.string.Auth_failure), getString(R.string.LOGIN_EMPTY_DESC),
                    getString(R.string.APPROVAL_ACTION_OK), "Error_Req");
        } else {
            // The progress dialog is shown before the network check, so the offline branch has to
            // hide it again.
            Identify.instance.showProgressDialog(this);
            if (AppUtils.isNetworkAvailable(this)) {
                hostUrl = url;
                // The clients read the server address from this preference.
                AppUtils.putStringPref(this, "BaseUrl", hostUrl);
                ApprovalRequest request = AuthRequestFactory.createRequest(this, hostUrl);
                AuthViewModel authViewModel = AuthViewModel.getInstance(this);
                // A fresh LiveData is set before authenticate, which receives the view model, so
                // observers of earlier attempts are not handed this result.
                authViewModel.authObserver = new MutableLiveData<>();
                request.authenticate(userName, password, hostUrl, authViewModel);
                // Observing after the request starts still delivers a result posted earlier, since
                // LiveData gives its latest value to a newly active observer.
                authViewModel.authObserver.observe(this, new ConnectionConfigCallback<AuthLiveData>(this) {
                    @Override
                    public void onChanged(AuthLiveData authLiveData) {
                        hideLoader();
                        connectButton.setEnabled(true);
                        if (authLiveData.isSucess()) {
                            AppUtils.putStringPref(ConnectionConfigActivity.this, "UserName", userName);
                            // A validated URL ends in /itim or /igi/v2, so this test selects isim
                            // servers; loadPasswordConfig receives this callback as its host.
                            if (hostUrl.contains("/itim")) {
                                loadPasswordConfig(this);
                            } else if (AppUtils.getIntPref(ConnectionConfigActivity.this, "AccountsListCount") > 0) {
                                Intent intent = new Intent(ConnectionConfigActivity.this, ForceChangePasswordActivity.class);
                                intent.setPackage(getPackageName());
                                startActivity(intent);
                            } else {
                                openDashboard();
                            }
                        } else {
                            // If the exception is null, showConnectError ends in the generic
                            // backend-error message.
                            showConnectError((VolleyError) authLiveData.getException());
                        }
                    }
                });
            } else {
                // Offline: the progress dialog and button lock taken above are undone before the
                // message is shown.
                hideLoader();
                connectButton.setEnabled(true);
                showMessageDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect),
                        getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
            }
        }
    }

    /**
     * After an isim connect: with challenge-response set-up enforced the questions are set up
     * first (ConnectionConfigForgotObserver, ForgotPasswordDataHandler); otherwise the dashboard opens.
     */
    public final void loadPasswordConfig(ConnectionConfigCallback callback) {
        // Offline, the configuration read is skipped and the dashboard opens directly, so no
        // challenge-response check happens in that case.
        if (!AppUtils.isNetworkAvailable(this)) {
            openDashboard();
            return;
        }
        Identify.instance.showProgressDialog(this);
        PasswordViewModel passwordViewModel = PasswordViewModel.getInstance(this);
        // A fresh LiveData per call keeps observers from an earlier call from receiving this
        // result.
        passwordViewModel.liveData = new MutableLiveData<>();
        // The path with its query appears twice: appended to hostUrl for the request and bare for
        // buildHeaders, so the two strings have to stay identical.
        String url = hostUrl + "/rest/password/configuration?attributes=isSSOEnabled,enforceCRSetupOnLogin";
        Request request = new CustomRequest(Request.Method.GET, url,
                IsimAuthenticator.instance.buildHeaders("/rest/password/configuration?attributes=isSSOEnabled,enforceCRSetupOnLogin"),
                new PassConfigSuccessListener(), new PassConfigErrorListener());
        // Caching is off, so each connect reads the current configuration.
        request.setShouldCache(false);
        Identify.instance.getRequestQueue().add(request);
        // This anonymous observer is later passed as this to ConnectionConfigForgotObserver, so
        // that observer is built from it rather than from the activity.
        passwordViewModel.liveData.observe(this, new ConnectionConfigCallbackHost<ForgotPasswordLiveData>(callback) {
            @Override
            public void onChanged(ForgotPasswordLiveData configData) {
                hideLoader();
                // A failed configuration read does not stop the connect, as at login.
                if (configData.getException() == null) {
                    PasswordConfig passwordConfig = (PasswordConfig) configData.getSuccessObj();
                    // Both flags must be true to require question setup; for example, enforced
                    // challenge-response without enforceCRSetupOnLogin falls through to the
                    // dashboard.
                    if (passwordConfig.getPasswordConfigAttributes().isEnforceCRSetupOnLogin()
                            && passwordConfig.getPasswordConfigAttributes().isChallengeResponseEnforced()) {
                        // The loader hidden above is shown again for the user-details request, and
                        // the return keeps openDashboard from running while setup is pending.
                        Identify.instance.showProgressDialog(ConnectionConfigActivity.this);
                        PasswordViewModel.getInstance(ConnectionConfigActivity.this).getUserDetails(ConnectionConfigActivity.this, hostUrl)
                                .observe(ConnectionConfigActivity.this, new ConnectionConfigForgotObserver(this, passwordConfig));
                        return;
                    }
                } else {
                    Log.e("AccessLogs", "Error while reading the password configuration ", configData.getException());
                }
                // Reached after a configuration error, or when setup is not required.
                openDashboard();
            }
        });
    }

    public final void openDashboard() {
        Intent intent = new Intent(this, DashboardActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task so Back cannot return here; finish ends this
        // activity explicitly as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setPackage(getPackageName());
        startActivity(intent);
        finish();
    }

    /**
     * Same messages as the login screen.
     */
    public final void showConnectError(VolleyError volleyError) {
        // Starts from a generic header, subheader and OK button; only the message, and for
        // credential errors the subheader, change by case. Timeout and no-connection are tested
        // before the server type, so they win on either server.
        ErrorModel errorModel = new ErrorModel();
        errorModel.setHeader(": (");
        errorModel.setSubHeader(getString(R.string.APPROVAL_ACTION_ERROR));
        errorModel.setButtonText(getString(R.string.OK));
        if (volleyError instanceof TimeoutError) {
            errorModel.setMsg(getString(R.string.CONNECTION_TIMED_OUT));
        } else if (volleyError instanceof NoConnectionError) {
            errorModel.setMsg(getString(R.string.MDM_Incorrect_url));
        } else if (hostUrl.contains("/igi/")) {
            errorModel.setMsg(getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND));
            if (volleyError != null && volleyError.networkResponse != null) {
                try {
                    // An empty body makes fromJson return null and malformed JSON throws; both end
                    // as a RuntimeException, which the catch below handles.
                    ErrorResponseModel errorBody = new Gson().fromJson(new String(volleyError.networkResponse.data), ErrorResponseModel.class);
                    if (errorBody.getScimType().equals("WRONG_PASSWORD") | errorBody.getScimType().equals("invalidValue")) {
                        errorModel.setSubHeader(getString(R.string.Auth_failure));
                        errorModel.setMsg(getString(R.string.INVALID_CREDENTIAL_POPUP));
                    } else if (errorBody.getScimType().equals("EXCESSIVE_WRONG_PASSWORD")) {
                        errorModel.setSubHeader(getString(R.string.Auth_failure));
                        errorModel.setMsg(getString(R.string.MAXIMUM_ATTEMPTS_REACHED));
                    }
                } catch (RuntimeException e) {
                    errorModel.setMsg(getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND));
                }
            }
        } else if (volleyError instanceof AuthFailureError) {
            errorModel.setSubHeader(getString(R.string.Auth_failure));
            errorModel.setMsg(getString(R.string.INVALID_CREDENTIAL_POPUP));
        } else {
            errorModel.setMsg(getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND));
        }
        // Tagged NetworkRequest like the other connect dialogs; onButtonClick does not look at the
        // tag.
        showMessageDialog(errorModel.getHeader(), errorModel.getSubHeader(), errorModel.getMsg(), errorModel.getButtonText(), "NetworkRequest");
    }

    /**
     * Looks up the user's security questions; ConnectionConfigObserver opens FPQuestionAnsActivity.
     */
    public final void forgotPassword() {
        // Unlike connect, this checks the user name before the URL and needs no password.
        String url = hostUrlField.getText().toString().trim();
        if (TextUtils.isEmpty(usernameField.getText().toString())) {
            showMessageDialog(": (", getString(R.string.EMPTY_USERNAME), getString(R.string.Username_MISSING),
                    getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
        } else if (!isValidUrl(url)) {
            showMessageDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.MDM_Incorrect_url),
                    getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
        } else if (AppUtils.isNetworkAvailable(this)) {
            // hostUrl is set here too, so later steps use the URL this lookup was made against.
            hostUrl = url;
            // Disabled while the lookup runs; the observer enables it again.
            findViewById(R.id.fp_isim_tv).setEnabled(false);
            Identify.instance.showProgressDialog(this);
            // The user name is sent trimmed, and the observer gets both this activity and the URL
            // used.
            PasswordViewModel.getInstance(this).lookupQuestions(hostUrl, usernameField.getText().toString().trim())
                    .observe(this, new ConnectionConfigObserver(this, hostUrl));
        } else {
            showMessageDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect),
                    getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
        }
    }

    public final void hideLoader() {
        // Goes through the app-wide Identify instance, the same one that showProgressDialog uses.
        Identify.instance.dismissProgressDialog();
    }

    public final void showMessageDialog(String header, String subheader, String msg, String buttonText, String reqTag) {
        // The dialog is not cancelable, so Back and outside taps leave it open. reqTag is both
        // passed to newInstance and used as the fragment tag, and the fifth argument is an empty
        // string.
        FragmentManager fm = getSupportFragmentManager();
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(header, subheader, msg, buttonText, "", reqTag);
        dialogFragment.setCancelable(false);
        dialogFragment.show(fm, reqTag);
    }

    @Override
    public final void onButtonClick(String reqTag) {
        // Any dialog button re-enables connect, which unlocks it after a validation or error
        // dialog. Every AlertDialogFragment is removed, not only the one tagged reqTag.
        connectButton.setEnabled(true);
        FragmentManager fm = getSupportFragmentManager();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof AlertDialogFragment) {
                fm.beginTransaction().remove(fragment).commit();
            }
        }
    }
}
