/*
 * Gives every drawer screen one shell: onCreate inflates the subclass's content into it, fills the
 * sub-header and toolbar, wires the drawer, then calls setupScreen. Between
 * registerDrawerReceivers and unregisterDrawerReceivers, app broadcasts keep the drawer's checked
 * item current and turn failed token refetches into alerts. Every alert is non-cancelable and
 * tagged. Its button press returns to onButtonClick, where this class first clears the alerts and
 * handles the session tags, leaving the rest to subclasses. logout and two of those tags leave the
 * screen for login or unlock in a fresh task.
 */
package com.ibm.security.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.base.BaseActivity2;
import app.util.AppUtils;

import com.google.android.material.navigation.NavigationView;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.LogoutResponse;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the drawer screens: toolbar, sub-header, navigation drawer and the subclass's content
 * layout. Dialog button presses arrive in onButtonClick.
 */
public abstract class BaseActivity extends BaseActivity2 implements Observer, AlertDialogFragment.DialogListener,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate and looked up again by the menu receiver; setApprovalMenuVisible reads it,
     * so it needs onCreate to have run.
     */
    public NavigationView navigationView;
    public Dialog helpDialog;
    /**
     * Both receivers are created by registerDrawerReceivers, so unregisterDrawerReceivers must
     * come after it.
     */
    private BroadcastReceiver menuSelectionReceiver;
    private BroadcastReceiver tokenRefetchReceiver;

    /**
     * Layout resource inflated into base_content and attached there before setupScreen runs.
     */
    public abstract int getContentLayout();

    /**
     * String resource of the sub-header, 0 for none.
     */
    public abstract int getSubHeaderTextRes();

    /**
     * Called from onCreate once the content layout, sub-header and toolbar are in place.
     */
    public abstract void setupScreen();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shell layout is set first, because every view looked up below is searched for in it.
        setContentView(R.layout.activity_base);
        FrameLayout content = findViewById(R.id.base_content);
        getLayoutInflater().inflate(getContentLayout(), content, true);
        TextView subHeader = findViewById(R.id.app_sub_header);
        // 0 hides the sub-header; setSubHeader can show it again later.
        if (getSubHeaderTextRes() != 0) {
            subHeader.setText(getSubHeaderTextRes());
        } else {
            subHeader.setVisibility(View.GONE);
        }
        Toolbar toolbar = findViewById(R.id.app_toolbar);
        // The toolbar becomes the action bar before the drawer toggle is attached to it.
        setupToolbar(toolbar);
        DrawerLayout drawerLayout = findViewById(R.id.base_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The drawer icon stays fixed while the drawer slides; syncState then draws it for the
        // drawer's current open or closed state.
        toggle.setDrawerSlideAnimationEnabled(false);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.base_nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Delegation exists only on an IGI server.
        navigationView.getMenu().findItem(R.id.act_as_delegate).setVisible(AppUtils.getStringPref(this, "BaseUrl").contains("/igi/"));
        // Runs last, so subclasses find their content views, the toolbar and navigationView ready.
        setupScreen();
    }

    public void setupToolbar(Toolbar toolbar) {
        // The title is hidden; screens show their name in the sub-header instead.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    public void setSubHeader(String text) {
        TextView subHeader = findViewById(R.id.app_sub_header);
        // Forces the sub-header visible, undoing the GONE set in onCreate when getSubHeaderTextRes
        // returned 0.
        subHeader.setVisibility(View.VISIBLE);
        subHeader.setText(text);
    }

    /**
     * Registers what a drawer screen follows while it is started: the drawer's checked entry, the
     * logout (reaching update) and a failed token refetch, which shows its message. A screen that
     * calls this in onStart calls unregisterDrawerReceivers in onStop.
     */
    public void registerDrawerReceivers() {
        // Each MenuItemSelectionChanged broadcast re-checks AppUtils.selectedMenuId in this
        // screen's drawer.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MenuItemSelectionChanged");
        menuSelectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                navigationView = findViewById(R.id.base_nav_view);
                navigationView.setCheckedItem(AppUtils.selectedMenuId);
            }
        };
        registerAppReceiver(menuSelectionReceiver, filter);
        AppUtils.updateMenuSelection(this);
        // The observer is removed again in unregisterDrawerReceivers.
        LogoutResponse.getInstance().addObserver(this);

        IntentFilter tokenFilter = new IntentFilter();
        tokenFilter.addAction("SSOIGITOKENRefetched");
        tokenRefetchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The force-change flag takes priority over the result extra: while it is set,
                // every refetch broadcast shows the force-change dialog, whether the refetch
                // worked or not.
                if (AppUtils.getBoolPref(BaseActivity.this, "is_From_Force_Pwd")) {
                    showMessage("!", getString(R.string.force_change_pwd_title), getString(R.string.Force_change_pwd_msg),
                            getString(R.string.OK), "Force_Pwd_Flag_Enabled");
                } else if (!intent.getBooleanExtra("isTokenRefetchSuccess", false)) {
                    // A missing isTokenRefetchSuccess extra counts as failure. The ErrorModel
                    // message picks the dialog: refresh_err_msg gives tag "Error in fetching
                    // tokens", Auth_failure gives "authError", and the literal
                    // UnexpectedServerError shows the refresh text under its own tag. Any other
                    // message is shown as it is under "operationFailed". A successful refetch
                    // shows nothing.
                    ErrorModel errorModel = (ErrorModel) intent.getSerializableExtra("Token error");
                    if (errorModel.getMsg().equals(getString(R.string.refresh_err_msg))) {
                        showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.refresh_err_msg),
                                getString(R.string.OK), "Error in fetching tokens");
                    } else if (errorModel.getMsg().equals(getString(R.string.Auth_failure))) {
                        showMessage("!", getString(R.string.SESSION_TIME_OUT_TITLE), getString(R.string.SESSION_TIME_OUT_DETAILS),
                                getString(R.string.OK), "authError");
                    } else if (errorModel.getMsg().equals("UnexpectedServerError")) {
                        showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.refresh_err_msg),
                                getString(R.string.OK), "UnexpectedServerError");
                    } else {
                        showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), errorModel.getMsg(),
                                getString(R.string.OK), "operationFailed");
                    }
                }
            }
        };
        registerAppReceiver(tokenRefetchReceiver, tokenFilter);
    }

    public void unregisterDrawerReceivers() {
        LogoutResponse.getInstance().deleteObserver(this);
        unregisterReceiver(menuSelectionReceiver);
        unregisterReceiver(tokenRefetchReceiver);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 (TIRAMISU) the export flag is passed; RECEIVER_NOT_EXPORTED keeps out
        // broadcasts from other apps, so only this app's own intents reach these receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    public void setApprovalMenuVisible(boolean visible) {
        navigationView.getMenu().findItem(R.id.manage_approval).setVisible(visible);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item, even when no screen is opened.
        DrawerLayout drawerLayout = findViewById(R.id.base_drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        // Stays null for an unknown item id, which then opens nothing. For example, picking
        // manage_pass while on AccountListActivity also opens nothing.
        Class<?> screen = null;
        if (id == R.id.home) {
            screen = DashboardActivity.class;
        } else if (id == R.id.manage_pass) {
            screen = AccountListActivity.class;
        } else if (id == R.id.manage_approval) {
            screen = ApprovalListActivity_new.class;
        } else if (id == R.id.settings) {
            screen = SettingsActivity.class;
        } else if (id == R.id.act_as_delegate) {
            screen = DelegateListActivity.class;
        }
        // The current screen is not opened again.
        if (screen != null && !screen.isInstance(this)) {
            Intent intent = new Intent(this, screen);
            // setPackage limits the intent to this app's own components.
            intent.setPackage(getPackageName());
            startActivity(intent);
        }
        // Returning true shows the item as selected in the drawer.
        return true;
    }

    public void showMessage(String emoji, String title, String msg, String button, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        // The empty second-button text gives a one-button alert; the tag names both the fragment
        // and the later onButtonClick call.
        AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(emoji, title, msg, button, "", tag);
        // Back presses and outside taps cannot close the alert, so closing it goes through its
        // button.
        alertDialog.setCancelable(false);
        alertDialog.show(fm, tag);
    }

    /**
     * Two-button form; the second button reports tag + "btn2".
     */
    public void showDialogFragment(String emoji, String title, String msg, String button, String button2, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(emoji, title, msg, button, button2, tag);
        alertDialog.setCancelable(false);
        alertDialog.show(fm, tag);
    }

    public void showProgress(Activity activity) {
        Identify.instance.showProgressDialog(activity);
    }

    /**
     * Shows the loading dialog before a request whose observer calls dismissProgressDialog.
     */
    public void showProgressDialog(Context context) {
        // The context argument is ignored; the dialog is always shown for this activity.
        showProgress(this);
    }

    /**
     * Hides the loading dialog.
     */
    public void dismissProgressDialog() {
        Identify.instance.dismissProgressDialog();
    }

    /**
     * Ends the session: without an access token the session preferences are dropped and login
     * starts; with one the auth token is dropped and the unlock screen starts.
     */
    public void logout() {
        // The log upload is started first and runs in the background while this screen finishes.
        if (AppUtils.getBoolPref(this, "isAllowedLogging")) {
            new AppUtils.LogUploadTask(this).execute(new String[0]);
        }
        dismissProgressDialog();
        Intent intent;
        // Without an access token the stored session is dropped, and which keys go depends on the
        // back end. An IGI BaseUrl loses the delegate and force-password flags, the tokens and the
        // user details. Otherwise the CSRF token, account list and non-session cookies go. Both
        // cases lead to login.
        if (TextUtils.isEmpty(AppUtils.getStringPref(this, "AccessToken"))) {
            // The URL is lower-cased first, so /IGI/ also counts as IGI.
            if (AppUtils.getStringPref(this, "BaseUrl").toLowerCase().contains("/igi/")) {
                AppUtils.removePref(this, "is_Acting_as_Delegator");
                AppUtils.removePref(this, "is_From_Force_Pwd");
                AppUtils.removePref(this, "AuthToken");
                AppUtils.removePref(this, "JsessionID");
                AppUtils.removePref(this, "LTPAToken");
                AppUtils.removePref(this, "UserID");
                AppUtils.removePref(this, "LoggedInUserDetails");
                AppUtils.removePref(this, "UserName");
            } else {
                AppUtils.removePref(this, "JsessionID");
                AppUtils.removePref(this, "LTPAToken");
                AppUtils.removePref(this, "CSRFToken");
                AppUtils.removePref(this, "AccountsList");
                AppUtils.removePref(this, "UserID");
                AppUtils.removePref(this, "IdentifyNonSessionCookies");
            }
            intent = new Intent(this, LoginActivity.class);
        } else {
            // With an access token only the delegate flag and AuthToken are removed.
            // Force-password is stored as false rather than removed, and the rest of the session
            // stays.
            AppUtils.removePref(this, "is_Acting_as_Delegator");
            AppUtils.putBoolPref(this, "is_From_Force_Pwd", false);
            AppUtils.removePref(this, "AuthToken");
            intent = new Intent(this, UnlockActivity.class);
        }
        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back from login or unlock
        // cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setPackage(getPackageName());
        startActivity(intent);
        finish();
    }

    /**
     * Does nothing here; subclasses that must react to logout override it.
     */
    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Removes the shown alerts, then handles the tags that no subclass handles.
     */
    @Override
    public void onButtonClick(String tag) {
        // Every AlertDialogFragment is removed, not just the one whose button was pressed, before
        // the tag is handled.
        FragmentManager fm = getSupportFragmentManager();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof AlertDialogFragment) {
                fm.beginTransaction().remove(fragment).commit();
            }
        }
        Intent intent;
        switch (tag) {
            // Without an access token the force-password flag is cleared and login starts; with
            // one the flag is stored as true before unlock starts.
            case "Force_Pwd_Flag_Enabled":
                AppUtils.removePref(this, "is_Acting_as_Delegator");
                if (TextUtils.isEmpty(AppUtils.getStringPref(this, "AccessToken"))) {
                    AppUtils.removePref(this, "AuthToken");
                    AppUtils.putBoolPref(this, "is_From_Force_Pwd", false);
                    AppUtils.removePref(this, "AccountsListCount");
                    intent = new Intent(this, LoginActivity.class);
                } else {
                    AppUtils.putBoolPref(this, "is_From_Force_Pwd", true);
                    intent = new Intent(this, UnlockActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setPackage(getPackageName());
                startActivity(intent);
                finish();
                break;
            // Always goes to unlock after dropping AuthToken, the delegate flag and the accounts
            // count, and clearing the force-password flag.
            case "AuthError in Delagate":
                AppUtils.removePref(this, "AuthToken");
                AppUtils.removePref(this, "is_Acting_as_Delegator");
                AppUtils.putBoolPref(this, "is_From_Force_Pwd", false);
                AppUtils.removePref(this, "AccountsListCount");
                intent = new Intent(this, UnlockActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setPackage(getPackageName());
                startActivity(intent);
                finish();
                break;
            // Other tags are left to the subclass; ChangePasswordActivity calls this before its
            // own switch.
            default:
                break;
        }
    }
}
