/*
 * Gates the app behind the device's screen lock credential before routing to the dashboard, the
 * forced password change screen or back to QR code pairing. requestDeviceCredential starts the
 * system confirm screen with request code 221, and onActivityResult handles the outcome. If no
 * "AuthToken" preference is stored, it authenticates through an ApprovalRequest whose result
 * arrives on the AuthViewModel's authObserver live data. Errors are shown through showErrorDialog,
 * where the payload string is both the fragment tag and the value later handed to onButtonClick,
 * which decides what to do next. A receiver registered in onStart and unregistered in onStop
 * listens for "SSOIGITOKENRefetched" broadcasts, which report the outcome of a token refetch.
 */
package com.ibm.security.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import factory.AuthRequestFactory;
import app.auth2.AuthViewModel;
import app.util.AppUtils;

import approval.ApprovalRequest;

import app.base.BaseActivity2;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.igi.TokenManager;
import com.ibm.security.model.AuthLiveData;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.SearchAccount;

import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

// Unlock screen that asks for the device credential before continuing
public class UnlockActivity extends BaseActivity2 implements View.OnClickListener, AlertDialogFragment.DialogListener {

    /**
     * Takes a View so it can serve as a click handler, and starts the same credential prompt as
     * the access button.
     */
    public void authenticateAgain(View view) {
        requestDeviceCredential();
    }

    // This method is triggered when the user clicks on the button of the dialog
    @Override
    public final void onButtonClick(String payload) {
        // Every AlertDialogFragment is removed, each in its own transaction, before the payload is
        // acted on, so the old dialog is gone before any new screen or dialog appears.
        FragmentManager fm = getSupportFragmentManager();

        if (fm != null && fm.getFragments() != null) {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != null && fragment instanceof AlertDialogFragment) {
                    FragmentTransaction fragTransaction = fm.beginTransaction();
                    fragTransaction.remove(fragment);
                    fragTransaction.commit();
                }
            }
        }
        switch (payload) {
            // The broadcast receiver uses this payload when the refetch error message matches
            // refresh_err_msg.
            case "Error in fetching tokens":
                if (AppUtils.isNetworkAvailable(this)) {
                    Identify.instance.showProgressDialog(UnlockActivity.this);
                    //Fetching the auth token
                    ApprovalRequest mApprovalRequestChecker = AuthRequestFactory.createRequest(this, AppUtils.getStringPref(this, "BaseUrl"));
                    AuthViewModel myViewmodel = AuthViewModel.getInstance(this);
                    // The live data is observed with this activity as lifecycle owner, so the
                    // callback only runs while the activity is started. On any result the session
                    // is cleared and pairing starts again on the QR code screen.
                    myViewmodel.invalidateTokens(mApprovalRequestChecker).observe(this, new androidx.lifecycle.Observer<Object>() {
                        @Override
                        public final void onChanged(Object o) {
                            AuthLiveData authLiveData = (AuthLiveData) o;
                            //To hide the progress loader
                            hideLoader();
                            AppUtils.clearSession(UnlockActivity.this);
                            Intent intent = new Intent(UnlockActivity.this, QRCodeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage(getPackageName());
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    hideLoader();
                    //To show no internet dialog
                    showErrorDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR),
                            getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK),
                            "", "No network connectivity");
                }
                Identify.instance.showProgressDialog(UnlockActivity.this);
                AppUtils.clearSession(UnlockActivity.this);
                hideLoader();
                Intent intent = new Intent(UnlockActivity.this, QRCodeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(getPackageName());
                startActivity(intent);
                break;
            // This payload comes from an SSL handshake or unknown host failure during
            // authentication, or from a refetch error whose message is "UnexpectedServerError".
            case "UnexpectedServerError":
                // Return to the QR code screen
                AppUtils.clearSession(UnlockActivity.this);
                Intent intentObj = new Intent(UnlockActivity.this, QRCodeActivity.class);
                intentObj.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intentObj.setPackage(getPackageName());
                startActivity(intentObj);
                finish();
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 221 is the request code used by requestDeviceCredential, and other request codes are
        // ignored here.
        if (requestCode == 221) {
            switch (resultCode) {
                case RESULT_OK:
                    // The request is created with an empty base URL for this authenticate call.
                    ApprovalRequest mApprovalRequestChecker = AuthRequestFactory.createRequest(this, "");
                    // A network authentication only runs when no auth token is stored. With a
                    // token, the user goes straight on to the next screen.
                    if (TextUtils.isEmpty(AppUtils.getStringPref(this, "AuthToken"))) {
                        if (AppUtils.isNetworkAvailable(this)) {
                            Identify.instance.showProgressDialog(this);
                            AuthViewModel viewModel = AuthViewModel.getInstance(this);
                            // A new MutableLiveData replaces authObserver before authenticate is
                            // called, so the observer added below can't receive a value left over
                            // from an earlier attempt, since LiveData hands its last value to each
                            // new observer.
                            viewModel.authObserver = new androidx.lifecycle.MutableLiveData<>();
                            mApprovalRequestChecker.authenticate("", "", "", viewModel);
                            // The live data object calls this function when the network call completes
                            viewModel.authObserver.observe(this, new androidx.lifecycle.Observer<Object>() {
                                @Override
                                public final void onChanged(Object o) {
                                    AuthLiveData authLiveData = (AuthLiveData) o;
                                    // Logs are uploaded on every authentication result, success or
                                    // failure, whenever the "isAllowedLogging" preference is true.
                                    if (AppUtils.getBoolPref(UnlockActivity.this, "isAllowedLogging")) {
                                        AppUtils.LogUploadTask logUploadTask = new AppUtils.LogUploadTask(UnlockActivity.this);
                                        logUploadTask.execute();
                                    }
                                    if (authLiveData.isSucess()) {
                                        hideLoader();
                                        // If stored accounts are waiting ("AccountsListCount"
                                        // above zero), the forced password change screen opens on
                                        // top without finishing this one. Otherwise the dashboard
                                        // replaces the whole task.
                                        if (AppUtils.getIntPref(UnlockActivity.this, "AccountsListCount") > 0) {
                                            Log.e("AccessLogs","call the forcechangepassword screen" );
                                            Gson gson = null;
                                            String accountsListJson = AppUtils.getStringPref(UnlockActivity.this, "AccountsList");
                                            gson = new Gson();
                                            SearchAccount[] accounts = gson.fromJson(accountsListJson, SearchAccount[].class);
                                            Intent intent = new Intent(UnlockActivity.this, ForceChangePasswordActivity.class);
                                            intent.setPackage(getPackageName());
                                            startActivity(intent);
                                        } else {
                                            Log.e("AccessLogs","Unlock screen igi authentocation successful" );
                                            Intent intent = new Intent(UnlockActivity.this, DashboardActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setPackage(UnlockActivity.this.getPackageName());
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {
                                        // An auth failure shows an "Auth_Error" dialog and starts
                                        // a token refetch. The loader stays up here and is hidden
                                        // when the refetch broadcast reaches tokenReceiver.
                                        if (authLiveData.getException() instanceof AuthFailureError) {
                                            //To show invalid error message
                                            showErrorDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.auth_token_msg),
                                                    getString(R.string.OK), "",
                                                    "Auth_Error");
                                            //call the Token refetch method
                                            Log.e("AccessLogs","Unlock screen igi token expired trying to refetch " );
                                            TokenManager.refetchIgiToken(UnlockActivity.this);
                                        } else if (authLiveData.getException() instanceof NoConnectionError) {
                                            //To hide the progress loader
                                            hideLoader();
                                            Log.e("AccessLogs","Unlock screen exception", authLiveData.getException());
                                            // A connection error caused by an SSL handshake or
                                            // host lookup failure uses the "UnexpectedServerError"
                                            // payload, so closing the dialog clears the session
                                            // and returns to the QR code screen. Other connection
                                            // errors only show the message built by
                                            // AppUtils.buildErrorModel.
                                            if (authLiveData.getException().getCause() instanceof SSLHandshakeException ||
                                                    authLiveData.getException().getCause() instanceof UnknownHostException) {
                                                //To show invalid error message
                                                showErrorDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR),
                                                        getString(R.string.SSLException), getString(R.string.OK), "",
                                                        "UnexpectedServerError");
                                            } else {
                                                //To show invalid error message
                                                showErrorDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR),
                                                        AppUtils.buildErrorModel(UnlockActivity.this,
                                                                (VolleyError) authLiveData.getException()).getMsg(), getString(R.string.OK), "",
                                                        "Auth_Error");
                                            }
                                        } else {
                                            Log.e("AccessLogs","Unlock screen exception", authLiveData.getException());
                                            //To hide the progress loader
                                            hideLoader();
                                            //To show invalid error message
                                            showErrorDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR),
                                                    AppUtils.buildErrorModel(UnlockActivity.this,
                                                            (VolleyError) authLiveData.getException()).getMsg(), getString(R.string.OK), "",
                                                    "Auth_Error");
                                        }
                                    }
                                }
                            });
                        } else {
                            hideLoader();
                            //To show no internet dialog
                            showErrorDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR),
                                    getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK),
                                    "", "No network connectivity");
                          Log.e("AccessLogs","Unlock screen no internet conection to get auth token" );
                        }

                    } else if(AppUtils.getBoolPref(this, "is_From_Force_Pwd")){
                        Intent intentObj = new Intent(UnlockActivity.this, ForceChangePasswordActivity.class);
                        intentObj.setPackage(getPackageName());
                        startActivity(intentObj);
                    } else {
                        Intent intentObj = new Intent(UnlockActivity.this, DashboardActivity.class);
                        intentObj.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentObj.setPackage(getPackageName());
                        startActivity(intentObj);
                        finish();
                    }
                    break;
                // RESULT_CANCELED comes back when the user backs out of the credential screen or
                // it fails. Any other result code is ignored.
                case RESULT_CANCELED:
                    //To show invalid error message
                    showErrorDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR),
                            getString(R.string.Auth_failure), getString(R.string.OK), "",
                            "Auth_Error");
                    //Auth_failure
                    Log.e("AccessLogs","Unlock screen pattern failed" );
                    if (AppUtils.getBoolPref(UnlockActivity.this, "isAllowedLogging")) {
                        AppUtils.LogUploadTask logUploadTask = new AppUtils.LogUploadTask(this);
                        logUploadTask.execute();
                    }
                    break;
            }
        }
    }

    @Override
    //Click handler
    public void onClick(View view) {
        if (view.getId() == R.id.access_btn) {
            requestDeviceCredential();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_id);
        // When the preferences say a forced password change is pending with at least one stored
        // account, that screen opens right away on top of this one, which stays underneath.
        if(AppUtils.getBoolPref(this, "is_From_Force_Pwd")){
            if(AppUtils.getIntPref(UnlockActivity.this, "AccountsListCount") > 0){
            Log.e("AccessLogs","call the forcechangepassword screen" );
            Gson gson = null;
            String accountsListJson = AppUtils.getStringPref(UnlockActivity.this, "AccountsList");
            gson = new Gson();
            SearchAccount[] accounts = gson.fromJson(accountsListJson, SearchAccount[].class);
            Intent intent = new Intent(this, ForceChangePasswordActivity.class);
            intent.setPackage(getPackageName());
            startActivity(intent);
            }
        }

        findViewById(R.id.access_btn).setOnClickListener(this);
        // Content description for accessibility
        View header = findViewById(R.id.unlock_disabled_header);
        // Accessibility services read the header and the body as one description, with the two
        // strings joined by ";".
        header.setContentDescription(getString(R.string.unlock_header) + ";" + getString(R.string.unlock_content));
    }

    /**
     * A new receiver is created on each onStart and must be unregistered in onStop. It is only
     * non-null between those calls.
     */
    public BroadcastReceiver tokenReceiver;

    /* This method is for getting the status of token fetch */
    @Override
    public final void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SSOIGITOKENRefetched");
        tokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                //To hide the progress loader
                hideLoader();
                // A missing "isTokenRefetchSuccess" extra counts as failure.
                if (intent.getBooleanExtra("isTokenRefetchSuccess", false)) {
                    Log.e("AccessLogs","Unlock screen successfully refetched tokens " );
                    Intent intentObj = new Intent(UnlockActivity.this, DashboardActivity.class);
                    intentObj.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentObj.setPackage(getPackageName());
                    startActivity(intentObj);
                    finish();
                } else {
                    //To hide the progress loader
                    hideLoader();
                    // On failure the "Token error" extra is expected to hold an ErrorModel, and
                    // its message picks the payload: refresh_err_msg gives "Error in fetching
                    // tokens", the literal "UnexpectedServerError" gives that payload, and any
                    // other message is shown as it is with "operationFailed", which onButtonClick
                    // only closes.
                    ErrorModel errorModel = (ErrorModel) intent.getSerializableExtra("Token error");
                    Log.e("AccessLogs","Unlock screen Error in tokens refetch " + errorModel.getMsg());
                    if (errorModel.getMsg().equals(getString(R.string.refresh_err_msg))) {
                        showErrorDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.refresh_err_msg),
                                getString(R.string.OK), "",
                                "Error in fetching tokens");
                    } else if (errorModel.getMsg().equals("UnexpectedServerError")) {
                        showErrorDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.refresh_err_msg),
                                getString(R.string.OK), "",
                                "UnexpectedServerError");
                    } else {
                        showErrorDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), errorModel.getMsg(),
                                getString(R.string.OK), "",
                                "operationFailed");
                    }
                }
            }
        };
        // From Android 13 the receiver is registered as not exported, so only broadcasts sent from
        // within the app reach it. Older versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(tokenReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(tokenReceiver, intentFilter);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Unregistering balances the registration in onStart. Unregistering a receiver that isn't
        // registered throws IllegalArgumentException.
        unregisterReceiver(tokenReceiver);
    }

    //To check for Device credentials
    public final void requestDeviceCredential() {
        Intent intent = null;
        // createConfirmDeviceCredentialIntent returns null when the device has no secure lock
        // screen. Starting a null intent then throws, and the catch sends the user to
        // UnlockDisabledActivity to set one up.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        {
            // Create the Confirm Credentials screen.
            intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        }
        try {
            startActivityForResult(intent, 221);
        }
        catch (Exception e) {
            Intent reDirectIntent = new Intent(this, UnlockDisabledActivity.class);
            reDirectIntent.setPackage(getPackageName());
            startActivity(reDirectIntent);
        }
    }

    public final void hideLoader() {
        // The progress dialog is owned by the shared Identify instance, so the loader is shown and
        // hidden there rather than in this activity.
        Identify.instance.dismissProgressDialog();
    }

    public Fragment currentFragment;

    // To show Error dialog
    public final void showErrorDialog(String title,
                                String msg,
                                String msgBody,
                                String btnLabel,
                                String btnLabel2,
                                String payload) {
        FragmentManager fm = getSupportFragmentManager();
        currentFragment = fm.findFragmentByTag(payload);
        // The payload is passed to the dialog and also used as its fragment tag, so the button
        // click reports it back to onButtonClick.
        DialogFragment dialogFragment = AlertDialogFragment.newInstance(": (", msg, msgBody,
                btnLabel, "", payload);
        currentFragment = dialogFragment;
        // The dialog can't be cancelled by Back or outside touches, so the only way out is its
        // button, which always goes through onButtonClick.
        dialogFragment.setCancelable(false);
        ((AlertDialogFragment) currentFragment).show(fm, payload);
    }
}
