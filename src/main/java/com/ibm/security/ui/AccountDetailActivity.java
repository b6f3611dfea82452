/*
 * Shows the details of one account at a time from the accounts selected on the previous screen,
 * with arrows to step through them and three dots marking first, middle or last place. The stored
 * base URL decides the data shape: when it contains "/igi/" every entry is read as a
 * SearchAccount, otherwise as an ISIMAccountModel with fewer rows shown. Between onStart and
 * onStop the activity listens for menu-selection and token-refetch broadcasts and for logout
 * notifications. A token failure opens a dialog whose tag onButtonClick later uses to log out,
 * invalidate tokens or clear the session and return to the QR screen.
 */
package com.ibm.security.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ISIMAccountModel;
import com.ibm.security.model.LogoutResponse;
import com.ibm.security.model.PasswordConfig;
import com.ibm.security.model.SearchAccount;
import approval.ApprovalRequest;
import app.auth2.AuthViewModel;
import factory.AuthRequestFactory;
import app.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;

public class AccountDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Index into accountList of the account on screen, kept in 0..size-1 only by the enabled state
     * of the arrow buttons, since onClick does no bounds check.
     */
    private int position;
    private ImageView nextButton,prevButton,dotFirst,dotSecond,dotThird;
    /**
     * Indexable copy of selectedAccounts in the set's iteration order, so arrow navigation can use
     * get(position).
     */
    private ArrayList accountList;
    private BroadcastReceiver menuReceiver,tokenReceiver;
    private LinkedHashSet selectedAccounts;
    /**
     * Full account list from the intent, never read here, only passed on to
     * ChangePasswordActivity.
     */
    private List allAccounts;
    private Object currentAccount;

    @Override
    public int getContentLayout() {
        return R.layout.activity_account_detail;
    }

    /**
     * Requires a non-empty "Selected_Account_List" extra: an empty set makes get(0) throw, and a
     * missing one makes addAll throw.
     */
    @Override
    public void setupScreen() {
        Intent intent = getIntent();
        selectedAccounts = (LinkedHashSet) intent.getSerializableExtra("Selected_Account_List");
        accountList = new ArrayList();
        accountList.addAll(0,selectedAccounts);
        allAccounts = (List) intent.getSerializableExtra("Account_List");
        position = 0;
        currentAccount = accountList.get(position);
        updateAccountView();
    }

    /**
     * Redraws the whole screen for the current position; it runs at setup and after every arrow
     * press, so views and listeners are looked up and set again each time.
     */
    private void updateAccountView(){
        if(accountList.size() > 1){
            findViewById(R.id.acc_nav_ll).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.acc_nav_ll).setVisibility(View.GONE);
        }

        currentAccount = accountList.get(position);
        nextButton = findViewById(R.id.nav_right);
        prevButton = findViewById(R.id.nav_left);
        dotFirst = findViewById(R.id.dot1);
        dotSecond = findViewById(R.id.dot2);
        dotThird = findViewById(R.id.dot3);
        // Every control is disabled first and re-enabled at the end from position, so no state
        // from the previous account remains.
        nextButton.setEnabled(false);
        prevButton.setEnabled(false);
        dotFirst.setEnabled(false);
        dotSecond.setEnabled(false);
        dotThird.setEnabled(false);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        Button chngPass = findViewById(R.id.chng_pass_detail);
        chngPass.setTransformationMethod(null);
        String titleStr = getString(R.string.ACC_DETAILS);
        // With 3 accounts at position 1 the title reads "ACC_DETAILS (2 of_cd 3)"; since the set
        // holds no equal duplicates, indexOf gives back position.
        if(accountList.size() > 1){
            titleStr = getString(R.string.ACC_DETAILS) + " ("+ (accountList.indexOf(currentAccount)+1) + " " + getString(R.string.of_cd) +" "+ accountList.size() + ")";
        }
        setSubHeader(titleStr);
        findViewById(R.id.chng_pass_detail).setOnClickListener(this);

        // The casts below assume the entries match the URL type; a SearchAccount list under a
        // non-IGI URL would throw ClassCastException.
        if (AppUtils.getStringPref(this, "BaseUrl").contains("/igi/")) {
            ((TextView) findViewById(R.id.application)).setText(((SearchAccount) currentAccount).getAccountName());
            ((TextView) findViewById(R.id.user_id)).setText(((SearchAccount) currentAccount).getUserName());
            ((TextView) findViewById(R.id.status)).setText(((SearchAccount) currentAccount).getAccStatus(this));
            // An empty policy name shows "-" and gets a spoken description so screen readers do
            // not read a bare dash.
            if (TextUtils.isEmpty(((SearchAccount) currentAccount).getPwdPolicy_name())){
                ((TextView) findViewById(R.id.grp)).setText("-");
                findViewById(R.id.grp).setContentDescription(getString(R.string.dash_cd));
            } else {
                ((TextView) findViewById(R.id.grp)).setText(((SearchAccount) currentAccount).getPwdPolicy_name());
            }
            if (TextUtils.isEmpty(((SearchAccount) currentAccount).getAccountType())){
                ((TextView) findViewById(R.id.acc_type)).setText("-");
                findViewById(R.id.acc_type).setContentDescription(getString(R.string.dash_cd));
            } else {
                ((TextView) findViewById(R.id.acc_type)).setText(((SearchAccount) currentAccount).getAccountType());
            }
            ((TextView) findViewById(R.id.isdefault)).setText(((SearchAccount) currentAccount).getIsdefault(this));
        } else {
            ((TextView) findViewById(R.id.application_lbl)).setText(R.string.service_str);
            // Group, account type and default rows have no ISIM data, so they are hidden rather
            // than left blank.
            findViewById(R.id.grp_ll).setVisibility(View.GONE);
            findViewById(R.id.acc_type_ll).setVisibility(View.GONE);
            findViewById(R.id.default_ll).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.application)).setText(((ISIMAccountModel) currentAccount).getEmbedded().getErService().getAttributes().getErservicename());
            ((TextView) findViewById(R.id.user_id)).setText(((ISIMAccountModel) currentAccount).getAttributes().getUid());
            ((TextView) findViewById(R.id.status)).setText(((ISIMAccountModel) currentAccount).getAttributes().getAccStatus(this));
        }
        // Next is enabled only if another account follows, e.g. size 3 at position 2 leaves it
        // disabled.
        nextButton.setEnabled(accountList.size() > (position+1));
        prevButton.setEnabled(position > 0);
        dotFirst.setEnabled(position==0);
        // For size 3, position 1 lights the middle dot; for size 5, positions 1 to 3 all light it;
        // for size 2 only the first and third dots are ever lit.
        dotSecond.setEnabled(position>=1&&position<(accountList.size()-1));
        dotThird.setEnabled(position==(accountList.size()-1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears translucency and lets the window draw the status bar, so the colour set next is
        // shown.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.bg_blue_color));
    }

    /**
     * For ITIM URLs with a saved password config, the first menu item shows a warning icon and
     * title when challenge-response is enforced; in every other case the inflated icon stays as it
     * is.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_details_menu, menu);
        final String baseUrl = AppUtils.getStringPref(this, "BaseUrl");
        // Unlike the "/igi/" check in updateAccountView, this match ignores case.
        if(baseUrl.toLowerCase().contains("/itim")){
            String strConfig = AppUtils.getStringPref(this, "ISIMPAsswordConfig");
            if(!TextUtils.isEmpty(strConfig)){
                JsonElement jsonElement = new JsonParser().parse(strConfig).getAsJsonObject();
                PasswordConfig passwordConfig = new Gson().fromJson(jsonElement, PasswordConfig.class);
                if(passwordConfig.getPasswordConfigAttributes().isChallengeResponseEnforced()){
                    menu.getItem(0).setIcon(getDrawable(R.drawable.settings_notice));
                    menu.getItem(0).setTitle(getString(R.string.settings_with_warning));
                } else {
                    menu.getItem(0).setIcon(getDrawable(R.drawable.settings));
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any other item goes to the base class handling.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.setPackage(getPackageName());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers this screen as the app's current activity before the receivers below can fire.
        Identify.instance.currentActivity = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("MenuItemSelectionChanged");
        // Re-checks the navigation drawer item when another screen changes the menu selection.
        menuReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                navigationView = findViewById(R.id.base_nav_view);
                navigationView.setCheckedItem(AppUtils.selectedMenuId);
            }
        };
        registerAppReceiver(menuReceiver, filter);
        AppUtils.updateMenuSelection(this);
        LogoutResponse.getInstance().addObserver(this);
        // Rebuilds the options menu on each start so the settings icon follows any password config
        // change made elsewhere.
        invalidateOptionsMenu();

        IntentFilter tokenReFetchfilter = new IntentFilter();
        tokenReFetchfilter.addAction("SSOIGITOKENRefetched");
        tokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When a forced password change is pending, that message replaces all token error
                // handling.
                if (AppUtils.getBoolPref(AccountDetailActivity.this, "is_From_Force_Pwd")) {
                    // Force pwd use case: show the force change password msg & ok button
                    showMessage("!", getString(R.string.force_change_pwd_title), getString(R.string.Force_change_pwd_msg), getString(R.string.OK), "Force_Pwd_Flag_Enabled");
                } else {
                    // A missing success flag counts as a failure.
                    boolean isTokenRefetchSuccess = intent.getBooleanExtra("isTokenRefetchSuccess", false);
                    if (!isTokenRefetchSuccess) {
                        ErrorModel errorModel = (ErrorModel) intent.getSerializableExtra("Token error");
                        // The error text picks the dialog tag: refresh failure gives "Error in
                        // fetching tokens", auth failure gives "authError",
                        // "UnexpectedServerError" keeps its own tag, and any other message is
                        // shown as is under "operationFailed".
                        if (errorModel.getMsg().equals(getString(R.string.refresh_err_msg))) {
                            showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.refresh_err_msg), getString(R.string.OK), "Error in fetching tokens");
                        } else if (errorModel.getMsg().equals(getString(R.string.Auth_failure))) {
                            showMessage("!", getString(R.string.SESSION_TIME_OUT_TITLE), getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "authError");
                        } else if (errorModel.getMsg().equals("UnexpectedServerError")){
                            showMessage(": (",getString(R.string.APPROVAL_ACTION_ERROR),getString(R.string.refresh_err_msg),getString(R.string.OK),"UnexpectedServerError");
                        } else {
                            showMessage(": (",getString(R.string.APPROVAL_ACTION_ERROR),errorModel.getMsg(),getString(R.string.OK),"operationFailed");
                        }
                    }
                }
            }
        };

        registerAppReceiver(tokenReceiver, tokenReFetchfilter);
    }

    /**
     * From API 33 (TIRAMISU) receivers are registered as not exported, so only broadcasts from
     * within the app reach them; older platforms take the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    /**
     * Undoes exactly what onStart set up, so each start registers a fresh pair of receivers and
     * one observer without duplicates.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogoutResponse.getInstance().deleteObserver(this);
        this.unregisterReceiver(menuReceiver);
        this.unregisterReceiver(tokenReceiver);
    }

    @Override
    public void onButtonClick(String tag) {
        super.onButtonClick(tag);
        // Tags come from the dialogs opened in tokenReceiver; tags not listed, such as
        // "operationFailed", only get the base class handling.
        switch (tag) {
            case "authError":
                logout();
                break;
            case "Error in fetching tokens":
                // Invalidates the tokens on the server; on success the local session is cleared
                // and a new task starts at the QR screen, ending this one.
                if (AppUtils.isNetworkAvailable(AccountDetailActivity.this)){
                    showProgressDialog(AccountDetailActivity.this);
                    ApprovalRequest request = AuthRequestFactory.createRequest(AccountDetailActivity.this, AppUtils.getStringPref(AccountDetailActivity.this, "BaseUrl"));
                    AuthViewModel.getInstance(AccountDetailActivity.this).invalidateTokens(request).observe(AccountDetailActivity.this, (authLiveData -> {
                        dismissProgressDialog();
                        if (authLiveData.isSucess()) {
                            AppUtils.clearSession(AccountDetailActivity.this);
                            Intent intent = new Intent(AccountDetailActivity.this, QRCodeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage(getPackageName());
                            startActivity(intent);
                            finish();
                        } else {
                            // The failure exception is cast to VolleyError and turned into a
                            // readable message for the dialog.
                            VolleyError error = (VolleyError) authLiveData.getException();
                            ErrorModel errorModel = AppUtils.buildErrorModel(AccountDetailActivity.this, error);
                            showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), errorModel.getMsg(), getString(R.string.OK), "operationFailed");
                        }
                    }));
                } else {
                    // Without network no request is made and an error dialog tagged
                    // "NetworkRequest" is shown.
                    dismissProgressDialog();
                    showMessage(": (",getString(R.string.APPROVAL_ACTION_ERROR),getString(R.string.Unable_to_Connect),getString(R.string.APPROVAL_ACTION_OK),"NetworkRequest");
                }
                break;
            case "UnexpectedServerError":
                // Clear session & Navigate to QR activity
                AppUtils.clearSession(this);
                Intent newIntent = new Intent(this, QRCodeActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.setPackage(getPackageName());
                startActivity(newIntent);
                finish();
                break;
        }
    }

    @Override
    public int getSubHeaderTextRes() {
        return R.string.DETAILS;
    }

    /**
     * Called by the LogoutResponse observable while this screen is started; it removes the stored
     * session keys and account data before opening the login screen on a cleared task.
     */
    @Override
    public void update(Observable o, Object arg) {
        if(o instanceof LogoutResponse){
            AppUtils.removePref(this,"JsessionID");
            AppUtils.removePref(this,"LTPAToken");
            AppUtils.removePref(this,"CSRFToken");
            AppUtils.removePref(this,"AccountsList");
            AppUtils.removePref(this,"UserID");
            dismissProgressDialog();
            Intent intent = new Intent(this,LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(getPackageName());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Arrow presses move one step and redraw; buttons at the ends are disabled, which keeps
        // position in range.
        switch (v.getId()){
            case R.id.nav_left:
                position = position - 1;
                updateAccountView();
                break;
            case R.id.nav_right:
                position = position + 1;
                updateAccountView();
                break;
            case R.id.chng_pass_detail:
                // Passes only the displayed account as a one-element set, so the password screen
                // acts on that account alone, plus the full list unchanged.
                Intent intent = new Intent(AccountDetailActivity.this, ChangePasswordActivity.class);
                LinkedHashSet selectedAccountList = new LinkedHashSet();
                selectedAccountList.add(currentAccount);
                intent.putExtra("Selected_Account_List",selectedAccountList);
                intent.putExtra("Account_List",(Serializable)allAccounts);
                intent.setPackage(getPackageName());
                AccountDetailActivity.this.startActivity(intent);
                break;
        }
    }
    
}
