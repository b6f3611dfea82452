/*
 * Shows the home dashboard with account and approval counts, loading accounts first and then
 * approvals through shared view models, and turning errors into dialogs whose keys are handled in
 * onButtonClick. On each resume it registers two app-only receivers and compares a server URL from
 * the app restrictions with the stored BaseUrl. When they match, or no URL is set, it loads the
 * dashboard; when they differ it logs out, clears stored session data and sends the user to sign
 * in again. loadDashboard builds both observers, and the account observer starts the approval
 * load, except in delegate mode, where approvals load alone. Receivers are unregistered in onPause
 * and Observable subscriptions are removed in onStop.
 */
package com.ibm.security.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.volley.AuthFailureError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.security.Exception.NoCSRFToken;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.igi.TokenManager;
import com.ibm.security.model.AccountLiveData;
import com.ibm.security.model.AccountResponse;
import com.ibm.security.model.ActivityResponseforISIM;
import com.ibm.security.model.ApprovalLiveData;
import com.ibm.security.model.AuthLiveData;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ISIMUserProfileResponse;
import com.ibm.security.model.LogoutResponse;
import com.ibm.security.model.PasswordConfig;

import factory.AuthRequestFactory;
import approval.ApprovalRequest;
import app.util.AppUtils;
import app.auth2.AccountListViewModel;
import app.auth2.ApprovalCountViewModel;
import app.auth2.AuthViewModel;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

/**
 * Besides the activity role, update receives notifications from the four response singletons
 * subscribed in loadDashboard, and uncaughtException only logs.
 */
public class DashboardActivity extends BaseActivity implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "AccessLogs";
    /**
     * Found in setupScreen and written by setAccountCount and setApprovalCount, so those helpers
     * need setupScreen to have run first.
     */
    public TextView accountCountView, approvalCountView;


    /**
     * Kept from onCreateOptionsMenu, the latest menu the framework passed in.
     */
    public Menu menu;
    /**
     * Assigned in loadDashboard; the token refetch receiver reuses accountObserver to reload
     * accounts after a token is fetched again.
     */
    public Observer<AccountLiveData> accountObserver;
    public Observer<ApprovalLiveData> approvalObserver;
    /**
     * Approval list from the last load with a positive count and no exception; passed as a
     * Serializable extra when the approval card is tapped.
     */
    public List approvals;
    /**
     * Both receivers are rebuilt on every onResume and unregistered in onPause, so each register
     * has exactly one matching unregister.
     */
    public BroadcastReceiver menuSelectionReceiver;
    public BroadcastReceiver tokenRefetchReceiver;
    /**
     * Managed server URL from the app restrictions, kept as a field because the logout observer
     * and the "MDMUrlChanged" button case both write it into BaseUrl later.
     */
    public String serverUrl = "";


    /**
     * Clearing the translucent-status flag and adding the system-bar-background flag are both
     * required for setStatusBarColor to have any effect.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.bg_blue_color));
    }

    /**
     * Only when BaseUrl contains "/itim" (case-insensitive) and a password config is stored does
     * item 0 change: a warning icon and title when challenge-response is enforced, the plain
     * settings icon otherwise. Item 0 is assumed to be the settings entry of R.menu.dashboard.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard, menu);
        this.menu = menu;
        if (AppUtils.getStringPref(this, "BaseUrl").toLowerCase(Locale.ROOT).contains("/itim")) {
            String passwordConfig = AppUtils.getStringPref(this, "ISIMPAsswordConfig");
            if (!TextUtils.isEmpty(passwordConfig)) {
                JsonParser parser = new JsonParser();
                // The stored string is parsed to a JsonObject and then mapped to PasswordConfig
                // with Gson; a stored value that is not a JSON object makes this cast fail.
                JsonObject jsonObject = (JsonObject) parser.parse(passwordConfig);
                Gson gson = new Gson();
                PasswordConfig passwordConfigurationData = gson.fromJson(jsonObject.getAsJsonObject(), PasswordConfig.class);
                if (passwordConfigurationData.getPasswordConfigAttributes().isChallengeResponseEnforced()) {
                    menu.getItem(0).setIcon(getDrawable(R.drawable.settings_notice));
                    menu.getItem(0).setTitle(getString(R.string.settings_with_warning));
                } else {
                    menu.getItem(0).setIcon(getDrawable(R.drawable.settings));
                }
            }
        }
        return true;
    }

    /**
     * Only the settings item is handled here; every other item falls through to the parent's
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.setPackage(getPackageName());
            startActivity(intent);
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Undoes the two registrations from onResume, uploads logs on every pause while logging is
     * allowed, and dismisses any progress dialog left open.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(menuSelectionReceiver);
        unregisterReceiver(tokenRefetchReceiver);
        if (AppUtils.getBoolPref(this, "isAllowedLogging")) {
            new AppUtils.LogUploadTask(this).execute();
        }
        dismissProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this activity as the app's current activity on the shared Identify instance.
        Identify.instance.currentActivity = this;
        IntentFilter menuSelectionIntentFilter = new IntentFilter();
        menuSelectionIntentFilter.addAction("MenuItemSelectionChanged");

        // Keeps the navigation drawer's checked item in step with AppUtils.selectedMenuId whenever
        // a "MenuItemSelectionChanged" broadcast arrives.
        menuSelectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                navigationView = findViewById(R.id.base_nav_view);
                navigationView.setCheckedItem(AppUtils.selectedMenuId);
            }
        };
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        registerReceiver(menuSelectionReceiver,
                menuSelectionIntentFilter, Context.RECEIVER_NOT_EXPORTED);

        AppUtils.updateMenuSelection(this);
        // Forces onCreateOptionsMenu to run again, so the settings icon reflects a password config
        // stored since the last resume.
        invalidateOptionsMenu();

        //Server Url for App reset
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SSOIGITOKENRefetched");
        RestrictionsManager myRestrictionsMgr = (RestrictionsManager)
                this.getSystemService(Context.RESTRICTIONS_SERVICE);
        // Managed app restrictions as a Bundle; only the "serverUrl" key is read here.
        Bundle appRestrictions = myRestrictionsMgr.getApplicationRestrictions();

        // Three outcomes: no key loads the dashboard; a non-empty value equal to BaseUrl
        // (case-insensitive) loads it too; a different non-empty value triggers the reset. A key
        // holding an empty string does neither: no load and no reset.
        if (appRestrictions.containsKey("serverUrl")) {
            serverUrl = appRestrictions.getString("serverUrl");
            Log.e(TAG, "Server Url read : " + serverUrl);
            if (!TextUtils.isEmpty(serverUrl)) {
                if (serverUrl.equalsIgnoreCase(AppUtils.getStringPref(DashboardActivity.this, "BaseUrl"))) {
                    loadDashboard();
                } else {
                    //Trigger App Reset in background
                    ApprovalRequest approvalRequest;
                    // The request is built from the old BaseUrl. The observer below replaces
                    // BaseUrl with serverUrl after the refresh reports back, and OK on the
                    // "MDMUrlChanged" message replaces it at once.
                    approvalRequest = AuthRequestFactory.createRequest(DashboardActivity.this, AppUtils.getStringPref(DashboardActivity.this, "BaseUrl"));
                    AuthViewModel authViewModel = AuthViewModel.getInstance(DashboardActivity.this);

                    // The observer runs when the logout result arrives, whether or not it
                    // succeeded, and then stores the new URL.
                    authViewModel.logout(approvalRequest).observe(this, new Observer<AuthLiveData>() {
                        @Override
                        public void onChanged(AuthLiveData authLiveData) {
                            dismissProgressDialog();
                            AppUtils.putStringPref(DashboardActivity.this, "BaseUrl", serverUrl);
                        }
                    });


                    // Clears cached account and activity lists and counts, cookies, session
                    // tokens, user identity and the delegate flag, so nothing from the old server
                    // is kept.
                    AppUtils.removePref(DashboardActivity.this, "AccountsList");
                    AppUtils.removePref(DashboardActivity.this, "ActivityList");
                    AppUtils.removePref(DashboardActivity.this, "AccountsListCount");
                    AppUtils.removePref(DashboardActivity.this, "ActivityListCount");
                    Identify.instance.getCookieManager().getCookieStore().removeAll();
                    AppUtils.removePref(DashboardActivity.this, "JsessionID");
                    AppUtils.removePref(DashboardActivity.this, "LTPAToken");
                    AppUtils.removePref(DashboardActivity.this, "CSRFToken");
                    AppUtils.removePref(DashboardActivity.this, "AccountsList");
                    AppUtils.removePref(DashboardActivity.this, "UserID");
                    AppUtils.putBoolPref(DashboardActivity.this, "is_Acting_as_Delegator", false);
                    AppUtils.removePref(DashboardActivity.this, "is_From_Force_Pwd");
                    AppUtils.removePref(this, "AuthToken");
                    AppUtils.removePref(this, "JsessionID");
                    AppUtils.removePref(this, "LTPAToken");
                    AppUtils.removePref(this, "UserID");
                    AppUtils.removePref(this, "LoggedInUserDetails");
                    AppUtils.removePref(this, "UserName");

                    // Waits for the user; the "MDMUrlChanged" key makes onButtonClick store the
                    // URL and open the login screen.
                    showMessage("!",getString(R.string.MDM_CONFIG_CHANGED_TITLE), getString(R.string.MDM_CONFIG_CHANGED_MESG), getString(R.string.OK), "MDMUrlChanged");

                }
            }
        } else {
            Log.e(TAG, "Server Url not found : ");
            loadDashboard();
        }


        // Checks the force-password flag first, before the success extra; on failure it maps the
        // ErrorModel's message to a dialog key.
        tokenRefetchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AppUtils.getBoolPref(DashboardActivity.this, "is_From_Force_Pwd")) {
                    showMessage("!", getString(R.string.force_change_pwd_title), getString(R.string.Force_change_pwd_msg), getString(R.string.OK), "Force_Pwd_Flag_Enabled");
                } else if (intent.getBooleanExtra("isTokenRefetchSuccess", false)) {
                    if (AppUtils.isNetworkAvailable(DashboardActivity.this)) {
                        ApprovalRequest approvalRequest = AuthRequestFactory.createRequest(DashboardActivity.this, AppUtils.getStringPref(DashboardActivity.this, "BaseUrl"));
                        Log.e(TAG, "Dashboard refreshing data post auth token refetched");
                        // Reloads accounts with the shared accountObserver, which in turn starts
                        // the approval load once accounts arrive.
                        AccountListViewModel.getInstance(DashboardActivity.this).loadAccounts(approvalRequest).observe(DashboardActivity.this, accountObserver);
                    } else {
                        dismissProgressDialog();
                        showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
                    }
                } else {
                    dismissProgressDialog();
                    // The error arrives as a Serializable extra under "Token error"; its message
                    // picks the dialog and key.
                    ErrorModel errorModel = (ErrorModel) intent.getSerializableExtra("Token error");
                    if (errorModel.getMsg().equals(getString(R.string.refresh_err_msg))) {
                        showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.refresh_err_msg), getString(R.string.OK), "Error in fetching tokens");
                    } else if (errorModel.getMsg().equals(getString(R.string.Auth_failure))) {
                        showMessage("!", getString(R.string.SESSION_TIME_OUT_TITLE), getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "authError");
                    } else if (errorModel.getMsg().equals("UnexpectedServerError")) {
                        showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.refresh_err_msg), getString(R.string.OK), "UnexpectedServerError");
                    } else {
                        showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), errorModel.getMsg(), getString(R.string.OK), "operationFailed");
                    }
                }
            }
        };
        registerReceiver(tokenRefetchReceiver,
                intentFilter, Context.RECEIVER_NOT_EXPORTED);


    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Subscribes to the response singletons, builds one request shared by both observers, then
     * starts either the approval load (delegate mode) or the account load. The progress dialog
     * shown here is dismissed by the observers or by the offline branches.
     */
    public void loadDashboard() {
        // Removed again in onStop; update acts only on LogoutResponse.
        AccountResponse.getInstance().addObserver(this);
        ActivityResponseforISIM.getInstance().addObserver(this);
        ISIMUserProfileResponse.getInstance().addObserver(this);
        LogoutResponse.getInstance().addObserver(this);
        ApprovalRequest approvalRequest;
        approvalRequest = AuthRequestFactory.createRequest(DashboardActivity.this, AppUtils.getStringPref(DashboardActivity.this, "BaseUrl"));

        // Three cases: a positive count with no exception shows the approval card; zero with no
        // exception hides the section and, in delegate mode, shows the empty view; anything else
        // shows the cached "ActivityListCount" and hands the exception to handleAuthException.
        approvalObserver = new Observer<ApprovalLiveData>() {
            @Override
            public void onChanged(ApprovalLiveData approvalLiveData) {
                dismissProgressDialog();
                // Uploads logs once for a first-time user who allowed logging; clearing both flags
                // stops later loads from uploading again.
                if (AppUtils.getBoolPref(DashboardActivity.this, "isFirstTimeUser") && AppUtils.getBoolPref(DashboardActivity.this, "isAllowedLogging")) {
                    new AppUtils.LogUploadTask(DashboardActivity.this).execute();
                    AppUtils.putBoolPref(DashboardActivity.this, "isAllowedLogging", false);
                    AppUtils.putBoolPref(DashboardActivity.this, "isFirstTimeUser", false);
                }
                int iApprovalCount = approvalLiveData.getiApprovalCount();
                if (iApprovalCount > 0 && approvalLiveData.getException() == null) {
                    approvals = approvalLiveData.getApprovals();
                    setApprovalMenuVisible(true);
                    setApprovalCount(DashboardActivity.this, iApprovalCount);
                } else if (iApprovalCount == 0 && approvalLiveData.getException() == null) {

                    findViewById(R.id.mgReqtitle).setVisibility(View.GONE);
                    setApprovalMenuVisible(false);
                    findViewById(R.id.app_card_view).setVisibility(View.GONE);
                    if (AppUtils.getBoolPref(DashboardActivity.this, "is_Acting_as_Delegator")) {
                        findViewById(R.id.empty_ll).setVisibility(View.VISIBLE);
                        TextView acthdrTv = findViewById(R.id.act_as_hdr);
                        // Header text is the act_hdr string, a space, then the stored
                        // DelegateUserID.
                        acthdrTv.setText(getString(R.string.act_hdr) + " " + AppUtils.getStringPref(DashboardActivity.this, "DelegateUserID"));
                    } else {
                        findViewById(R.id.empty_ll).setVisibility(View.GONE);
                    }

                } else {
                    setApprovalMenuVisible(true);
                    // On failure the cached count is shown instead of the failed result.
                    iApprovalCount = AppUtils.getIntPref(DashboardActivity.this, "ActivityListCount");
                    setApprovalCount(DashboardActivity.this, iApprovalCount);
                    handleAuthException(DashboardActivity.this, approvalLiveData.getException());
                }
            }
        };

        // A non-null account list means success: the count is shown and the approval load starts.
        // A null list means failure: the cached "AccountsListCount" is shown and the exception is
        // handled.
        accountObserver = new Observer<AccountLiveData>() {
            @Override
            public void onChanged(AccountLiveData accountLiveData) {
                if (accountLiveData.getAccountList() != null) {
                    //Start Approval Service here
                    if (ApprovalCountViewModel.instance == null) {
                        // The shared ApprovalCountViewModel is created lazily and reused across
                        // activities.
                        ApprovalCountViewModel.instance = new ApprovalCountViewModel();
                    }
                    ApprovalCountViewModel approvalCountViewModel = ApprovalCountViewModel.instance;
                    // A fresh MutableLiveData holds no value, so observing it does not replay a
                    // result from an earlier load to approvalObserver.
                    approvalCountViewModel.liveData = new MutableLiveData<>();
                    approvalRequest.loadApprovals(approvalCountViewModel);
                    approvalCountViewModel.liveData.observe(DashboardActivity.this, approvalObserver);
                    int iAccountCount = accountLiveData.getAccountCount();
                    setAccountCount(DashboardActivity.this, iAccountCount);
                } else {
                    dismissProgressDialog();
                    int iAccountCount = AppUtils.getIntPref(DashboardActivity.this, "AccountsListCount");
                    setAccountCount(DashboardActivity.this, iAccountCount);
                    handleAuthException(DashboardActivity.this, accountLiveData.getException());
                    if (AppUtils.getBoolPref(DashboardActivity.this, "isFirstTimeUser") && AppUtils.getBoolPref(DashboardActivity.this, "isAllowedLogging")) {
                        new AppUtils.LogUploadTask(DashboardActivity.this).execute();
                        AppUtils.putBoolPref(DashboardActivity.this, "isAllowedLogging", false);
                        AppUtils.putBoolPref(DashboardActivity.this, "isFirstTimeUser", false);
                    }
                }
            }
        };


        // Delegate mode hides the account section and loads approvals directly; otherwise the
        // account section is shown and approvals load only after accounts succeed.
        if (AppUtils.getBoolPref(this, "is_Acting_as_Delegator")) {
            findViewById(R.id.mgPasstitle).setVisibility(View.GONE);
            findViewById(R.id.acc_card_view).setVisibility(View.GONE);
            if (AppUtils.isNetworkAvailable(this)) {
                showProgressDialog(this);
                if (ApprovalCountViewModel.instance == null) {
                    ApprovalCountViewModel.instance = new ApprovalCountViewModel();
                }
                ApprovalCountViewModel approvalCountViewModel = ApprovalCountViewModel.instance;
                approvalCountViewModel.liveData = new MutableLiveData<>();
                approvalRequest.loadApprovals(approvalCountViewModel);
                approvalCountViewModel.liveData.observe(DashboardActivity.this, approvalObserver);
            } else {
                dismissProgressDialog();
                Log.e(TAG, "No internet on dashboard");
                showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
            }

        } else {
            findViewById(R.id.empty_ll).setVisibility(View.GONE);
            findViewById(R.id.mgPasstitle).setVisibility(View.VISIBLE);
            findViewById(R.id.acc_card_view).setVisibility(View.VISIBLE);
            if (AppUtils.isNetworkAvailable(this)) {
                showProgressDialog(this);
                Log.e(TAG, "Dashboard fetching Account data");
                AccountListViewModel accountListViewModel = AccountListViewModel.getInstance(this);
                accountListViewModel.loadAccounts(approvalRequest).observe(this, accountObserver);

            } else {
                dismissProgressDialog();
                Log.e(TAG, "No internet on dashboard");
                showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
            }
        }
    }

    /**
     * Mirrors the addObserver calls in loadDashboard so the singletons stop notifying a stopped
     * activity.
     */
    @Override
    public void onStop() {
        super.onStop();
        AccountResponse.getInstance().deleteObserver(this);
        ActivityResponseforISIM.getInstance().deleteObserver(this);
        ISIMUserProfileResponse.getInstance().deleteObserver(this);
        LogoutResponse.getInstance().deleteObserver(this);
    }


    @Override
    public int getSubHeaderTextRes() {
        // Zero means this screen supplies no sub-header text resource.
        return 0;
    }

    @Override
    public int getContentLayout() {
        return R.layout.app_bar_dashboard;
    }

    /**
     * Finds the count views, sets the initial accessibility descriptions and wires each card to
     * its list screen.
     */
    @Override
    public void setupScreen() {
        accountCountView = findViewById(R.id.acc_count);
        approvalCountView = findViewById(R.id.act_count);
        // The description joins the title, the current count text, the word "button" and a
        // description; setAccountCount rewrites it when the count changes.
        findViewById(R.id.acc_card_view).setContentDescription(getString(R.string.DASHBOARD_HOME_MYACCOUNTS_TITLE) + accountCountView.getText() + "button" + getString(R.string.DASHBOARD_HOME_MYACCOUNTS_DESC));
        findViewById(R.id.acc_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Create an Intent that will start the Account Activity. */
                Intent intent = new Intent(DashboardActivity.this, AccountListActivity.class);
                intent.setPackage(getPackageName());
                startActivity(intent);
            }
        });
        findViewById(R.id.app_card_view).setContentDescription(getString(R.string.DASHBOARD_HOME_MGAPPROVAL_TITLE) + approvalCountView.getText() + "button" + getString(R.string.DASHBOARD_HOME_MGAPPROVAL_DESC));
        findViewById(R.id.app_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DashboardActivity.this, ApprovalListActivity_new.class);
                // Null until an approval load has reported a positive count with no exception.
                intent.putExtra("Approval_List", (Serializable) approvals);
                intent.setPackage(getPackageName());
                startActivity(intent);
            }
        });


    }

    /**
     * Handles the dialog keys passed to showMessage across this class, after the parent has seen
     * the key; unknown keys do nothing here.
     */
    @Override
    public void onButtonClick(String key) {
        super.onButtonClick(key);
        switch (key) {
            case "NetworkRequest":
                dismissProgressDialog();
                break;
            case "UnexpectedServerError":
                // Clears the session and opens the QR code screen; NEW_TASK plus CLEAR_TASK drops
                // the whole back stack, so Back cannot return here.
                AppUtils.clearSession(DashboardActivity.this);
                Intent signInHome = new Intent(this, QRCodeActivity.class);
                signInHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                signInHome.setPackage(getPackageName());
                startActivity(signInHome);
                finish();
                break;

            case "dataRefresh in background":
                // Entered after the AuthFailureError dialog in token mode; the result comes back
                // through tokenRefetchReceiver.
                showProgressDialog(DashboardActivity.this);
                TokenManager.refetchIgiToken(this);
                break;

            // Uploads logs if allowed, stores the managed URL, then restarts at the login screen
            // with the back stack cleared.
            case "MDMUrlChanged":
                if(AppUtils.getBoolPref(this,"isAllowedLogging")){
                    new AppUtils.LogUploadTask(this).execute();
                }
                dismissProgressDialog();
                // The refresh observer dies with this activity, so the managed URL is stored here too.
                AppUtils.putStringPref(DashboardActivity.this, "BaseUrl", serverUrl);
                Intent loginScreen = new Intent(DashboardActivity.this, LoginActivity.class);
                loginScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                loginScreen.setPackage(getPackageName());
                startActivity(loginScreen);
                finish();
                break;
            // Invalidates tokens on the server, then clears the session and opens the QR code
            // screen whatever the result; offline it only shows the connection error.
            case "Error in fetching tokens":
                if (AppUtils.isNetworkAvailable(DashboardActivity.this)) {
                    showProgressDialog(DashboardActivity.this);
                    ApprovalRequest approvalRequest = AuthRequestFactory.createRequest(DashboardActivity.this, AppUtils.getStringPref(DashboardActivity.this, "BaseUrl"));
                    AuthViewModel authViewModel = AuthViewModel.getInstance(DashboardActivity.this);
                    authViewModel.invalidateTokens(approvalRequest).observe(this, new Observer<AuthLiveData>() {
                        @Override
                        public void onChanged(AuthLiveData authenticateLiveData) {
                            dismissProgressDialog();
                            AppUtils.clearSession(DashboardActivity.this);
                            Intent signInHome = new Intent(DashboardActivity.this, QRCodeActivity.class);
                            signInHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            signInHome.setPackage(getPackageName());
                            startActivity(signInHome);
                            finish();
                        }
                    });
                } else {
                    dismissProgressDialog();
                    showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
                }
                break;
            case "authError":
                dismissProgressDialog();
                // Session timeout dialogs end in a logout through the parent's logout method.
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * An empty AccessToken marks the manual login flow. There, a BaseUrl containing "/igi/"
     * refreshes the token, AuthFailureError or NoCSRFToken shows a session timeout, and other
     * errors show their message. With a token, AuthFailureError offers a refresh or, in delegate
     * mode, a fallback notice.
     */
    public static void handleAuthException(DashboardActivity dashboardActivity, final Exception exception) {
        if (TextUtils.isEmpty(AppUtils.getStringPref(dashboardActivity, "AccessToken"))) {//Manual LOgin flow
            Log.e(TAG, "Manual login Exception on dashboard", exception);
            if (AppUtils.getStringPref(dashboardActivity, "BaseUrl").contains("/igi/")) {
                dashboardActivity.showMessage("!", dashboardActivity.getString(R.string.refreshing_data_hdr), dashboardActivity.getString(R.string.auth_token_msg), dashboardActivity.getString(R.string.OK), "operationFailed");
                // The refresh starts at once, without waiting for the user to dismiss the dialog.
                TokenManager.refreshIgiToken(dashboardActivity);
            } else {
                // The non-short-circuit | evaluates both instanceof tests; the result equals ||
                // here since neither side has effects.
                if ((exception instanceof AuthFailureError) | (exception instanceof NoCSRFToken)) {
                    dashboardActivity.showMessage("!", dashboardActivity.getString(R.string.SESSION_TIME_OUT_TITLE), dashboardActivity.getString(R.string.SESSION_TIME_OUT_DETAILS), dashboardActivity.getString(R.string.OK), "authError");
                } else {
                    // AppUtils.getErrorMessage turns the exception into text for the dialog body.
                    String errorMessage = AppUtils.getErrorMessage(dashboardActivity, exception);
                    if (errorMessage.equalsIgnoreCase(dashboardActivity.getString(R.string.SSLException))) {
                        dashboardActivity.showMessage(": (", dashboardActivity.getString(R.string.APPROVAL_ACTION_ERROR), errorMessage, dashboardActivity.getString(R.string.OK), "operationFailed");
                    } else {
                        dashboardActivity.showMessage(": (", dashboardActivity.getString(R.string.APPROVAL_ACTION_ERROR), errorMessage, dashboardActivity.getString(R.string.OK), "operationFailed");
                    }
                }
            }
        } else {
            Log.e(TAG, "Authfailure Exception on dashboard", exception);
            if (exception instanceof AuthFailureError) {
                if (AppUtils.getBoolPref(dashboardActivity, "is_Acting_as_Delegator")) {
                    // The "AuthError in Delagate" key has no case in this class's switch, so here
                    // it reaches only the default.
                    dashboardActivity.showMessage("!", dashboardActivity.getString(R.string.SESSION_TIME_OUT_TITLE), dashboardActivity.getString(R.string.fallback_to_Selfmode), dashboardActivity.getString(R.string.OK), "AuthError in Delagate");
                } else {
                    // When this dialog is dismissed, the "dataRefresh in background" key shows
                    // the progress dialog and refetches the IGI token.
                    dashboardActivity.showMessage("!", dashboardActivity.getString(R.string.refreshing_data_hdr), dashboardActivity.getString(R.string.auth_token_msg), dashboardActivity.getString(R.string.OK), "dataRefresh in background");
                }

            } else {
                String errorMessage = AppUtils.getErrorMessage(dashboardActivity, exception);

                if (errorMessage.equalsIgnoreCase(dashboardActivity.getString(R.string.SSLException))) {
                    dashboardActivity.showMessage(": (", dashboardActivity.getString(R.string.APPROVAL_ACTION_ERROR), errorMessage, dashboardActivity.getString(R.string.OK), "operationFailed");
                } else {
                    dashboardActivity.showMessage(": (", dashboardActivity.getString(R.string.APPROVAL_ACTION_ERROR), errorMessage, dashboardActivity.getString(R.string.OK), "operationFailed");
                }

            }

        }
    }

    /**
     * Only logs the throwable with the dashboard tag; nothing else is done.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e(TAG, "uncaughtException on Dashboard ", e);
    }

    /**
     * Only a LogoutResponse notification acts: it clears the session prefs and opens the login
     * screen with the back stack cleared; other observables are ignored.
     */
    @Override
    public void update(Observable o, Object data) {
        if (o instanceof LogoutResponse) {
            dismissProgressDialog();
            AppUtils.removePref(DashboardActivity.this, "JsessionID");
            AppUtils.removePref(DashboardActivity.this, "LTPAToken");
            AppUtils.removePref(DashboardActivity.this, "CSRFToken");
            AppUtils.removePref(DashboardActivity.this, "AccountsList");
            AppUtils.removePref(DashboardActivity.this, "UserID");
            Intent signInHome = new Intent(this, LoginActivity.class);
            signInHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            signInHome.setPackage(getPackageName());
            startActivity(signInHome);
            finish();
        }
    }

    /**
     * Counts of 1000 or more are shown in thousands, floored to one decimal: 1234 gives 1.234,
     * times 10 is 12.34, floored to 12, divided by 10 is 1.2. That gives "1.2k" in locales
     * starting with "en", "ja_", "ko_" or "zh_", and "1,2k" in all others. 1999 shows 1.9k, not
     * 2.0k. A zero decimal is dropped, so 2000 gives "2k". Counts under 1000 are shown as plain
     * numbers.
     */
    public static void setAccountCount(DashboardActivity dashboardActivity, int iAccountCount) {
        String sAccountCount;
        if (iAccountCount >= 1000) {
            String kNotation;
            // "ja", "ko" or "zh" without a country part does not match and gets the comma form.
            if (Locale.getDefault().toString().startsWith("en") | Locale.getDefault().toString().startsWith("ja_") | Locale.getDefault().toString().startsWith("ko_") | Locale.getDefault().toString().startsWith("zh_")) {
                kNotation = Double.toString(Math.floor(((double) iAccountCount / 1000) * 10) / 10);
                String[] tmp = kNotation.split("[.]");
                if (tmp.length > 1 && tmp[1].equalsIgnoreCase("0")) {
                    sAccountCount = tmp[0] + "k";
                } else {
                    sAccountCount = kNotation + "k";
                }
            } else {
                kNotation = Double.toString(Math.floor(((double) iAccountCount / 1000) * 10) / 10);
                String[] tmp1 = kNotation.split("[.]");
                if (tmp1.length > 1 && tmp1[1].equalsIgnoreCase("0")) {
                    sAccountCount = tmp1[0] + "k";
                } else {
                    sAccountCount = tmp1[0] + "," + tmp1[1] + "k";
                }
            }
        } else {
            sAccountCount = String.valueOf(iAccountCount);
        }

        // The accessibility description is rebuilt with the formatted count so screen readers hear
        // the displayed value.
        dashboardActivity.accountCountView.setText(sAccountCount);
        dashboardActivity.findViewById(R.id.acc_card_view).setContentDescription(dashboardActivity.getString(R.string.DASHBOARD_HOME_MYACCOUNTS_TITLE) + sAccountCount + "button" + dashboardActivity.getString(R.string.DASHBOARD_HOME_MYACCOUNTS_DESC));
    }

    /**
     * Shows the approval title and card and hides the empty view before setting the count, so it
     * also undoes the zero-count layout. Formatting matches setAccountCount: 1050 gives 10.5 after
     * multiplying, floored to 10, then 1.0, and the zero decimal is dropped to give "1k".
     */
    public static void setApprovalCount(DashboardActivity dashboardActivity, int iApprovalCount) {
        dashboardActivity.findViewById(R.id.mgReqtitle).setVisibility(View.VISIBLE);
        dashboardActivity.findViewById(R.id.app_card_view).setVisibility(View.VISIBLE);
        dashboardActivity.findViewById(R.id.empty_ll).setVisibility(View.GONE);

        String sApprovalCount;
        if (iApprovalCount >= 1000) {
            String kNotation;
            if (Locale.getDefault().toString().startsWith("en") | Locale.getDefault().toString().startsWith("ja_") | Locale.getDefault().toString().startsWith("ko_") | Locale.getDefault().toString().startsWith("zh_")) {
                kNotation = Double.toString(Math.floor(((double) iApprovalCount / 1000) * 10) / 10);
                String[] tmp = kNotation.split("[.]");
                if (tmp.length > 1 && tmp[1].equalsIgnoreCase("0")) {
                    sApprovalCount = tmp[0] + "k";
                } else {
                    sApprovalCount = kNotation + "k";
                }
            } else {
                kNotation = Double.toString(Math.floor(((double) iApprovalCount / 1000) * 10) / 10);
                String[] tmp1 = kNotation.split("[.]");
                if (tmp1.length > 1 && tmp1[1].equalsIgnoreCase("0")) {
                    sApprovalCount = tmp1[0] + "k";
                } else {
                    sApprovalCount = tmp1[0] + "," + tmp1[1] + "k";
                }
            }
        } else {
            sApprovalCount = String.valueOf(iApprovalCount);
        }

        dashboardActivity.approvalCountView.setText(sApprovalCount);
        dashboardActivity.findViewById(R.id.app_card_view).setContentDescription(dashboardActivity.getString(R.string.DASHBOARD_HOME_MGAPPROVAL_TITLE) + sApprovalCount + "button" + dashboardActivity.getString(R.string.DASHBOARD_HOME_MGAPPROVAL_DESC));
    }
}
