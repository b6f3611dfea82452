package com.ibm.security.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.model.DeviceRegObserver;
import com.ibm.security.verifysdk.CloudQRScan;
import com.ibm.security.verifysdk.UIQRScanView;
import com.ibm.security.verifysdk.AppContextHolder;
import com.ibm.security.verifysdk.SdkParcelable;

import app.base.BaseActivity2;
import errors.ErrorMessages;
import app.auth.CancelDialogClickListener;
import app.auth.DialogTextColorListener;
import app.auth.AllowLoggingClickListener;
import app.auth.DenyLoggingClickListener;
import app.auth.ScanQrClickListener;
import app.util.AppUtils;
import app.auth2.DeviceRegViewModel;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

/**
 * Acts as its own click listener for the three buttons wired in onResume, and as the
 * DialogListener that error dialogs from showDialog call back on.
 */
public class QRCodeActivity extends BaseActivity2 implements View.OnClickListener, AlertDialogFragment.DialogListener {

    /**
     * Logging-consent dialog built in onResume. It stays null when consent is already stored,
     * which is why onPause checks it before dismissing.
     */
    public Dialog dialog;
    /**
     * Holds the last error dialog created by showDialog.
     */
    public Fragment fragment;
    /**
     * Assigned in onResume before the click listeners are attached, so the manual_config branch of
     * onClick always sees a value.
     */
    public RestrictionsManager restrictionsManager;
    /**
     * Starts empty so that the TextUtils.isEmpty checks in onResume treat a missing restriction as
     * unset.
     */
    public String userName = "";
    public String serverUrl = "";


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The status bar colour set below only takes effect when the translucent flag is cleared
        // and the window draws the system bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.bg_blue_color));
        AppUtils.putBoolPref(QRCodeActivity.this, "is_From_Force_Pwd",false);
        // Drops the request queue kept on the shared Identify singleton, so it does not carry over
        // into this screen.
        Identify.instance.requestQueue = null;
        setContentView(R.layout.activity_qrcode);
    }


    @Override
    public final void onPause() {
        // Dismissing here keeps the consent dialog's window from outliving the paused activity.
        // onResume builds a new one if consent is still missing, so the dialog reappears on
        // return.
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-marks the user as first-time and clears any stored server public key on every resume,
        // so a registration started here begins without earlier key material.
        AppUtils.putBoolPref(this,"isFirstTimeUser",true);

        AppUtils.removePref(this, "serverPublicKey");

        // Listeners are rebound on every resume. The same activity handles all three ids in
        // onClick.
        View scanButton = findViewById(R.id.scan_qr_btn);
        scanButton.setOnClickListener(this);

        View manualConfig = findViewById(R.id.manual_config);
        manualConfig.setOnClickListener(this);

        View privacyPolicy = findViewById(R.id.privacy_policy);
        privacyPolicy.setOnClickListener(this);

        // Hand the application context to the Verify SDK
        AppContextHolder sdkContext = AppContextHolder.getInstance();
        // Fails with IllegalArgumentException when no application context is available. Otherwise
        // the holder's context is set under both the holder instance's monitor and the static
        // AppContextHolder.lock.
        Context applicationContext = getApplicationContext();
        synchronized (sdkContext) {
            if (applicationContext == null) {
                throw new IllegalArgumentException(ErrorMessages.build(""));
            }
            synchronized (AppContextHolder.lock) {
                sdkContext.context = applicationContext.getApplicationContext();
            }
        }

        // Shown on every resume until the "isAllowedLogging" preference reads true. The continue
        // and cancel listeners each receive this activity twice, as context and as owner.
        if (!AppUtils.getBoolPref(this, "isAllowedLogging")) {
            dialog = new Dialog(this, R.style.DialogStyle);
            dialog.getCurrentFocus();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.terms_dialog);
            TextView tvOK;
            TextView tvCancel;
            // The header is hidden by default in terms_dialog, so it is made visible before its
            // text is set.
            dialog.findViewById(R.id.terms_dia_header).setVisibility(View.VISIBLE);
            TextView title = dialog.findViewById(R.id.terms_dia_header);
            title.setText(getString(R.string.logging_permission_title));
            TextView content = dialog.findViewById(R.id.terms_dia_content);
            content.setText(getString(R.string.logging_msg));

            tvOK = dialog.findViewById(R.id.dia_ok_btn);
            tvOK.setText(getString(R.string.CONTINUE_BTN));
            // Content descriptions repeat the button labels so that screen readers announce them.
            dialog.findViewById(R.id.dia_ok_btn).setContentDescription(getString(R.string.CONTINUE_BTN));
            tvOK.setOnClickListener(new AllowLoggingClickListener( this, this));


            tvCancel = dialog.findViewById(R.id.dia_cancel_btn);
            tvCancel.setText(getString(R.string.CANCEL_BTN));
            dialog.findViewById(R.id.dia_cancel_btn).setContentDescription(getString(R.string.CANCEL_BTN));
            tvCancel.setOnClickListener(new DenyLoggingClickListener(this, this));

            // Tapping outside does not close the dialog, so the user has to use one of the two
            // buttons or system back.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }


        // Managed configuration is read first from RestrictionsManager. A "serverUrl" key takes
        // precedence, so when a bundle holds both keys only serverUrl is read and userName stays
        // empty. For example, {serverUrl, userName} gives serverUrl set and userName = "".
        restrictionsManager = (RestrictionsManager) this.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();
        if (appRestrictions.containsKey("serverUrl")) {
            serverUrl = appRestrictions.getString("serverUrl");
            Log.e("AccessLogs", "Server Url read QRcode screen: " + serverUrl);
        } else if (appRestrictions.containsKey("userName")) {
            userName = appRestrictions.getString("userName");
        } else {
            Log.e("AccessLogs", "Server Url not found QRcode screen: ");
        }
        // The UserManager bundle acts as a fallback. It fills serverUrl only while still empty,
        // and it reads userName only when that first condition fails. For example, if serverUrl is
        // already set from RestrictionsManager, the bundle's userName is used when userName is
        // still empty.
        UserManager myUserManager = (UserManager) getSystemService(Context.USER_SERVICE);
        Bundle restrictionsBundle = myUserManager.getApplicationRestrictions(this.getPackageName());
        if (TextUtils.isEmpty(serverUrl) && restrictionsBundle.containsKey("serverUrl")) {
            serverUrl = restrictionsBundle.getString("serverUrl");
            Log.e("AccessLogs", "Server Url read from user service: ");
        } else if (TextUtils.isEmpty(userName) && restrictionsBundle.containsKey("userName")) {
            userName = restrictionsBundle.getString("userName");
        } else {
            Log.e("AccessLogs", "Server Url not found from user service : ");
        }


    }

    @Override
    public void onClick(View v) {

        // Dispatches on the id of the view that was clicked. Any id other than the three bound in
        // onResume is ignored.
        switch (v.getId()) {
            case R.id.scan_qr_btn:
                // Without camera permission, a non-cancelable explanation dialog appears first.
                // Its OK button hands off to ScanQrClickListener, and "do not allow" just closes
                // it.
                int cameraPermission = getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA);
                if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            QRCodeActivity.this);
                    alertDialog.setTitle(R.string.camera_permission_explanation_title);
                    alertDialog.setMessage(R.string.camera_permission_explanation_message);
                    alertDialog.setCancelable(false);

                    alertDialog.setPositiveButton(R.string.OK,
                            new ScanQrClickListener( this));

                    alertDialog.setNegativeButton(R.string.do_not_allow_btn, new CancelDialogClickListener());
                    final AlertDialog alert = alertDialog.create();

                    //Listening to show dialog event to change color
                    alert.setOnShowListener(new DialogTextColorListener(alert, QRCodeActivity.this));
                    alert.show();

                } else {
                    Log.e("AccessLogs", "Opening scan QR view of Verify SDK");
                    Intent intent = new Intent(getApplicationContext(), UIQRScanView.class);
                    // 42 is the request code that onActivityResult matches to recognise this
                    // scan's result.
                    startActivityForResult(intent, 42);
                }
                break;
            case R.id.manual_config:
                // Relies on the manifest declaring at least one restriction entry, with the first
                // one read as the server list. Its selected string is compared case-insensitively
                // with the managed serverUrl. For example, a non-empty serverUrl that differs from
                // it is saved as "BaseUrl" and opens LoginActivity, while an empty or matching
                // serverUrl opens ConnectionConfigActivity.
                List<RestrictionEntry> restrictionList = restrictionsManager.getManifestRestrictions(this.getPackageName());
                RestrictionEntry serverList = restrictionList.get(0);

                String selectedServer = serverList.getSelectedString();
                if (!TextUtils.isEmpty(serverUrl) && !selectedServer.equalsIgnoreCase(serverUrl)) {
                    AppUtils.putStringPref(this, "BaseUrl", serverUrl);
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    // setPackage keeps the explicit intent resolved inside this app's own package.
                    loginIntent.setPackage(getPackageName());
                    startActivity(loginIntent);
                } else {

                    Intent intent = new Intent(this, ConnectionConfigActivity.class);
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                }
                break;
            case R.id.privacy_policy:
                Intent intent = new Intent(this, PrivacyPolicyActivity.class);
                intent.setPackage(getPackageName());
                startActivity(intent);
                break;
            default:
                break;
        }

    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 42 that carries data is processed. Cancels, other
        // codes and null data fall to the else branch, which logs and optionally uploads logs.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            // The SDK returns its result under the key made from SdkParcelable's class name.
            // Anything other than a CloudQRScan is treated as a failed scan.
            SdkParcelable scanResult = (SdkParcelable) extras.get(SdkParcelable.class.getName());
            if (scanResult != null && scanResult instanceof CloudQRScan) {
                final CloudQRScan qrScanResult =  (CloudQRScan) scanResult;
                String registrationUri = qrScanResult.registerUri;
                try {
                   // Constructing the URL only checks its syntax. A malformed URI jumps to the
                   // MalformedURLException handler, which shows the generic registration failure.
                   new URL(registrationUri);
                    if (!registrationUri.contains("https://")) {
                        Log.e("AccessLogs", "Error in host url");
                        if (registrationUri.contains("http://")) {
                            showDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.SSLException), getString(R.string.APPROVAL_ACTION_OK),"", "NetworkRequest");
                        } else {
                            showDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.CONNECTION_ERROR_CONNECTION_PAGE), getString(R.string.APPROVAL_ACTION_OK),"" ,"NetworkRequest");
                        }
                    } else {
                        // Connectivity is checked before the progress dialog opens, so the offline
                        // case only dismisses any progress dialog already shown and returns.
                        if(!AppUtils.isNetworkAvailable(QRCodeActivity.this)){
                            Identify.instance.dismissProgressDialog();
                            showDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK),"", "NetworkRequest");
                            return;
                        }
                        Identify.instance.showProgressDialog(QRCodeActivity.this);
                        // The view model is a static singleton created lazily and reused by later
                        // instances of this activity.
                        if (DeviceRegViewModel.instance == null) {
                            DeviceRegViewModel.instance = new DeviceRegViewModel(QRCodeActivity.this);
                        }
                        LiveData<DeviceRegObserver> liveData = DeviceRegViewModel.instance.registerDevice(qrScanResult);
                        // Observing with this activity as lifecycle owner means the callback runs
                        // only while the activity is started and is removed when it is destroyed.
                        liveData.observe(QRCodeActivity.this, new Observer<DeviceRegObserver>() {
                            @Override
                            public void onChanged(DeviceRegObserver deviceRegObserver) {
                                Identify.instance.dismissProgressDialog();
                                String messageTitle;
                                String message;
                                // The default title and message serve every failure path that does
                                // not set a more specific message.
                                messageTitle = getString(R.string.APPROVAL_ACTION_ERROR);
                                message = getString(R.string.device_reg_failure);
                                // A null registration JSON means registration failed. The message
                                // is then chosen by the type of the stored exception, and any
                                // exception not matched below keeps device_reg_failure.
                                if (deviceRegObserver.getDeviceRegJson() == null) {
                                    if (deviceRegObserver.getException() instanceof CertificateException ||
                                            deviceRegObserver.getException() instanceof SSLHandshakeException) {

                                        Log.e("AccessLogs","Cert exception", deviceRegObserver.getException());
                                        message = getString(R.string.SSLException);

                                    } else if (deviceRegObserver.getException() instanceof VolleyError) {
                                        VolleyError volleyError = (VolleyError) deviceRegObserver.getException();
                                        if (volleyError instanceof NoConnectionError) {
                                            Log.e("AccessLogs", "Connection error cause" + volleyError.getCause(), volleyError);

                                            // For NoConnectionError the message depends on the
                                            // cause. An SSL handshake cause gives the SSL text, an
                                            // unknown host gives the generic failure, and a
                                            // refused connection gives the timeout text. Any other
                                            // cause also gives the SSL text.
                                            if (volleyError.getCause() instanceof SSLHandshakeException) {
                                                message = getString(R.string.SSLException);
                                            } else if (volleyError.getCause() instanceof UnknownHostException) {
                                                message = getString(R.string.device_reg_failure);
                                            } else if (volleyError.getCause() instanceof ConnectException) {
                                                message = getString(R.string.CONNECTION_TIMED_OUT);
                                            }else{
                                                message = getString(R.string.SSLException);
                                            }
                                        } else if (volleyError != null && volleyError.networkResponse != null) {
                                            Log.e("AccessLogs","error status code from Device reg "+volleyError.networkResponse.statusCode);
                                            // Maps HTTP status codes to messages: 300 gives
                                            // already registered, 409 gives registered by another
                                            // user, and 406 gives invalid QR. Any other status
                                            // keeps device_reg_failure.
                                            switch (volleyError.networkResponse.statusCode) {
                                                case HttpURLConnection.HTTP_MULT_CHOICE:
                                                    message = getString(R.string.DEVICE_ALREADY_REGISTERED);
                                                    break;
                                                case HttpURLConnection.HTTP_CONFLICT:
                                                    message = getString(R.string.DEVICE_REGISTERED_BY_ANOTHER_USER);
                                                    break;
                                                case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                                                    message = getString(R.string.INVALID_QR_CODE);
                                                    break;
                                            }
                                        } else if (volleyError instanceof TimeoutError) {
                                            message = getString(R.string.CONNECTION_TIMED_OUT);
                                        } else {
                                            Log.e("AccessLogs", "Device registration error cause",deviceRegObserver.getException());
                                            message = getString(R.string.device_reg_failure);
                                        }
                                    }
                                    showDialog(": (", messageTitle, message, getString(R.string.OK),"", "Device_Registration_Error");
                                }else{
                                    Log.e("AccessLogs","Scan results are ok:  "+qrScanResult.accountName+qrScanResult.code+qrScanResult.registerUri);
                                    if (deviceRegObserver.getDeviceRegJson() != null && !TextUtils.isEmpty(deviceRegObserver.getDeviceRegJson().getAccessToken())) {
                                        try {
                                            new URL(deviceRegObserver.getDeviceRegJson().getMetadata().getCustomAttributes().getBaseUri());
                                            if (!deviceRegObserver.getDeviceRegJson().getMetadata().getCustomAttributes().getBaseUri().contains("https://")) {
                                                showDialog(": (", messageTitle, message, getString(R.string.OK),"", "Device_Registration_Error");
                                            } else {
                                                // All four values are saved before UnlockActivity
                                                // starts, so the next screen can read user id, base
                                                // URL and both tokens from preferences.
                                                AppUtils.putStringPref(QRCodeActivity.this, "UserName", deviceRegObserver.getDeviceRegJson().getMetadata().getCustomAttributes().getUserId());
                                                AppUtils.putStringPref(QRCodeActivity.this, "BaseUrl", deviceRegObserver.getDeviceRegJson().getMetadata().getCustomAttributes().getBaseUri());
                                                AppUtils.putStringPref(QRCodeActivity.this, "AccessToken", deviceRegObserver.getDeviceRegJson().getAccessToken());
                                                AppUtils.putStringPref(QRCodeActivity.this, "RefreshToken", deviceRegObserver.getDeviceRegJson().getRefreshToken());
                                                Intent unlockActivity = new Intent(getApplicationContext(),UnlockActivity.class);
                                                // NEW_TASK with CLEAR_TASK starts UnlockActivity as
                                                // the root of a fresh task, so back navigation
                                                // cannot return to this screen.
                                                unlockActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                unlockActivity.setPackage(getPackageName());
                                                startActivity(unlockActivity);
                                            }
                                        }catch (Exception e){
                                            showDialog(": (", messageTitle, message, getString(R.string.OK),"", "Device_Registration_Error");
                                        }
                                    }
                                }
                                // After every observed outcome, logs are uploaded only when the
                                // user has consented.
                                if (AppUtils.getBoolPref(QRCodeActivity.this, "isAllowedLogging")) {
                                    AppUtils.LogUploadTask log = new AppUtils.LogUploadTask(QRCodeActivity.this);
                                    log.execute();
                                }
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    Log.e("AccessLogs", "Scan results are not proper instance of cloud qr invalid registration URL", e);
                    showDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.device_reg_failure), getString(R.string.OK),"", "Device_Registration_Error");
                }
            } else {
                // The log distinguishes a null result from a wrong result type before the generic
                // failure dialog appears.
                Log.e("AccessLogs", "Scan results are not proper " + (scanResult == null ? "scan result null" :  (scanResult instanceof CloudQRScan ? "instance of cloud qr":"Not a valid cloudqr")));
                showDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.device_reg_failure), getString(R.string.OK),"", "Device_Registration_Error");
            }
        } else {
            Log.e("AccessLogs", "Scan results returned cancel code ");
            if (AppUtils.getBoolPref(QRCodeActivity.this, "isAllowedLogging")) {
                AppUtils.LogUploadTask log = new AppUtils.LogUploadTask(QRCodeActivity.this);
                log.execute();
            }
        }
    }

    /**
     * Always passes ": (" as the title and "" as the negative label, whatever title and negButton
     * are given. type serves both as the fragment tag and as the value returned to onButtonClick.
     * Because the dialog is non-cancelable, only its button closes it.
     */
    public final void showDialog(String title, String titleDesc, String dialogMsg, String posButton, String negButton, String type) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = fragmentManager.findFragmentByTag(type);
        DialogFragment dialogFragment = AlertDialogFragment.newInstance(": (", titleDesc, dialogMsg, posButton,"", type);
        fragment = dialogFragment;
        dialogFragment.setCancelable(false);
        ((AlertDialogFragment) fragment).show(fragmentManager, type);
    }

    @Override
    public final void onButtonClick(String dialogType) {
        // Uploads logs when consented, then removes every AlertDialogFragment, each in its own
        // committed transaction, not just the one that was clicked.
        if (AppUtils.getBoolPref(this, "isAllowedLogging")) {
            AppUtils.LogUploadTask log = new AppUtils.LogUploadTask(this);
            log.execute();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            List<Fragment> fragmentList = fragmentManager.getFragments();
            if (fragmentList != null) {
                for (Fragment fragment : fragmentList) {
                    if (fragment != null && fragment instanceof AlertDialogFragment) {
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.remove(fragment);
                        ft.commit();
                    }
                }
            }
        }
        // For "Device_Registration_Error" the consented log upload runs again, so this dialog type
        // triggers the upload task twice.
        switch (dialogType) {
            case "Device_Registration_Error":
                if (AppUtils.getBoolPref(QRCodeActivity.this, "isAllowedLogging")) {
                    AppUtils.LogUploadTask log = new AppUtils.LogUploadTask(QRCodeActivity.this);
                    log.execute();
                }
                break;
            default:
                break;
        }
    }

}
