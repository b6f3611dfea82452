/*
 * Shows one delegator's details and entitlements and lets the signed-in user act as that
 * delegator. setupScreen builds the entitlement table from the DelegateData passed in the intent.
 * onStart registers receivers for menu selection and token refetch results, subscribes to logout
 * notices and requests the delegator's user record; onStop removes those registrations, and
 * onStart reads delegateData, so setupScreen must have run first. Failures from the user lookup
 * and the act-as-delegate call go through nearly the same branching: an auth failure starts a
 * token refetch or refresh, and otherwise a dialog is shown whose tag onButtonClick maps to
 * finishing, logging out or resetting the session.
 */
package com.ibm.security.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.igi.TokenManager;
import com.ibm.security.model.AuthLiveData;
import com.ibm.security.model.DelegateData;
import com.ibm.security.model.DelegateLiveData;
import com.ibm.security.model.DelegatorUser;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.LogoutResponse;
import com.ibm.security.model.PasswordConfig;
import approval.ApprovalRequest;
import app.auth.DelegateClickListener;
import app.auth2.AuthViewModel;
import app.auth2.DelegateViewModel;
import app.auth2.DelegatorDetailsErrorListener;
import app.auth2.DelegatorDetailsSuccessListener;
import androidx.core.content.res.ResourcesCompat;
import api.CustomRequest;
import factory.AuthRequestFactory;
import app.util.AppUtils;

import java.util.Locale;
import java.util.Observable;

public class DelegateDetailActivity extends BaseActivity  implements View.OnClickListener {

    /**
     * Delegator chosen on the previous screen, read from the Selected_Delegator extra in
     * setupScreen; its person id drives the detail request and its code drives the act-as-delegate
     * call.
     */
    public DelegateData delegateData;

    /**
     * A new receiver is created in each onStart and unregistered in onStop, keeping registration
     * paired per start/stop cycle.
     */
    public BroadcastReceiver menuSelectionReceiver;

    /**
     * Receives SSOIGITOKENRefetched broadcasts; created in each onStart and unregistered in
     * onStop.
     */
    public BroadcastReceiver tokenRefetchReceiver;

    /**
     * Bold font for the table header, falling back to the platform default bold when the font
     * resource can't be loaded.
     */
    public Typeface boldTypeface;

    @Override
    public final int getSubHeaderTextRes() {
        return R.string.delegator_details;
    }

    @Override
    public final int getContentLayout() {
        return R.layout.activity_delegator_detail;
    }


    @Override
    public final void setupScreen() {

        // The intent extra is cast directly to DelegateData; the loop below and onStart both read
        // it.
        delegateData = (DelegateData) getIntent().getSerializableExtra("Selected_Delegator");
        Button selectbtn = findViewById(R.id.select_btn);
        // A null transformation method shows the button label in its given case instead of the
        // theme's all-caps transformation.
        selectbtn.setTransformationMethod(null);
        findViewById(R.id.select_btn).setOnClickListener(new DelegateClickListener(this, 2));

        Configuration configuration = getResources().getConfiguration();
        // First locale of the current configuration, passed to the entitlement date getters so
        // dates format for the user's language.
        Locale currentLoc = configuration.getLocales().get(0);

        LinearLayout tableContent = findViewById(R.id.entitlement_tbl_content);

        findViewById(R.id.ent_tb).setVisibility(View.VISIBLE);

        LinearLayout tableHeader = findViewById(R.id.ent_hdr);
        // ResourcesCompat.getFont can throw Resources.NotFoundException, a RuntimeException, when
        // the font is unavailable; the catch keeps the header bold either way.
        try {
            boldTypeface = ResourcesCompat.getFont(this, R.font.ibmplexsansbold);
        } catch (RuntimeException runtimeException) {
            boldTypeface = Typeface.DEFAULT_BOLD;
        }

        ((TextView)tableHeader.findViewById(R.id.ent_name)).setTypeface(boldTypeface);


        // One inflated row per entitlement is appended to whatever the container already holds; an
        // empty list leaves only the header.
        for (int i = 0; i < delegateData.getEntitlementList().size(); i++) {
            View row = getLayoutInflater().inflate(R.layout.entitlement_row_ll, null);

            TextView roleName = row.findViewById(R.id.entitlement_name);
            roleName.setText(delegateData.getEntitlementList().get(i).getEntitlement().getName());

            TextView startDate = row.findViewById(R.id.entitlement_strt);
            TextView endDate = row.findViewById(R.id.entitlement_end);

            // The first two array elements returned by getstrtdate and getenddate are joined with
            // a single space for each date cell.
            startDate.setText(delegateData.getEntitlementList().get(i).getEntitlement().getstrtdate(currentLoc)[0] + " " + delegateData.getEntitlementList().get(i).getEntitlement().getstrtdate(currentLoc)[1]);
            endDate.setText(delegateData.getEntitlementList().get(i).getEntitlement().getenddate(currentLoc)[0] + " " + delegateData.getEntitlementList().get(i).getEntitlement().getenddate(currentLoc)[1]);

            // The row gets one content description built from the label strings and cell texts, so
            // accessibility services read the whole row as a single item.
            row.setContentDescription(getString(R.string.role) + roleName.getText() + getString(R.string.strt_date) + startDate.getText() + getString(R.string.end_date) + endDate.getText());

            // Each row spans the container's full width and sizes its height to its content.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tableContent.addView(row, params);

        }

    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Records this screen as the current activity on the shared Identify instance every time
        // it becomes visible.
        Identify.instance.currentActivity = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MenuItemSelectionChanged");
        // Re-checks the navigation item stored in AppUtils.selectedMenuId whenever a
        // MenuItemSelectionChanged broadcast arrives, so the drawer highlight follows selection
        // changes made elsewhere.
        menuSelectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //update the selected menu item
                navigationView = findViewById(R.id.base_nav_view);
                navigationView.setCheckedItem(AppUtils.selectedMenuId);
            }
        };
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from within this app.
        registerReceiver(menuSelectionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        AppUtils.updateMenuSelection(this);

        // Subscribes to the LogoutResponse observable; update handles its notifications and onStop
        // removes the subscription.
        LogoutResponse.getInstance().addObserver(this);

        // Forces onCreateOptionsMenu to run again so the settings icon reflects the current
        // password configuration.
        invalidateOptionsMenu();

        IntentFilter intentFilterTokenRefetch = new IntentFilter();
        intentFilterTokenRefetch.addAction("SSOIGITOKENRefetched");
        // The force-password pref takes precedence over any refetch result; otherwise a successful
        // refetch shows nothing and a failure chooses a dialog by comparing the error message
        // text.
        tokenRefetchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (AppUtils.getBoolPref(DelegateDetailActivity.this, "is_From_Force_Pwd")) {
                    showMessage("!",
                            getString(R.string.force_change_pwd_title),
                            getString(R.string.Force_change_pwd_msg),
                            getString(R.string.OK),
                            "Force_Pwd_Flag_Enabled");
                }
                else {
                    // A missing extra is read as false and handled as a failed refetch.
                    boolean isTokenRefetchSuccess = intent.getBooleanExtra("isTokenRefetchSuccess", false);
                    if (!isTokenRefetchSuccess) {
                        ErrorModel errorModel = (ErrorModel) intent.getSerializableExtra("Token error");
                        // Each failure maps to a dialog tag that onButtonClick acts on: refresh
                        // error gives 'Error in fetching tokens', auth failure gives authError,
                        // UnexpectedServerError gives the tag of the same name, and any other
                        // message gives operationFailed with that message as the body.
                        if (errorModel.getMsg().equals(getString(R.string.refresh_err_msg))) {
                            showMessage(": (",
                                    getString(R.string.APPROVAL_ACTION_ERROR),
                                    getString(R.string.refresh_err_msg),
                                    getString(R.string.OK),
                                    "Error in fetching tokens");
                        }
                        else if (errorModel.getMsg().equals(getString(R.string.Auth_failure))) {
                            showMessage("!",
                                    getString(R.string.SESSION_TIME_OUT_TITLE),
                                    getString(R.string.SESSION_TIME_OUT_DETAILS),
                                    getString(R.string.OK),
                                    "authError");
                        } else if (errorModel.getMsg().equals("UnexpectedServerError")){
                            showMessage(": (",
                                    getString(R.string.APPROVAL_ACTION_ERROR),
                                    getString(R.string.refresh_err_msg),
                                    getString(R.string.OK),
                                    "UnexpectedServerError");
                        } else {
                            showMessage(": (",
                                    getString(R.string.APPROVAL_ACTION_ERROR),errorModel.getMsg(),
                                    getString(R.string.OK), "operationFailed");
                        }

                    }
                }
            }
        };
        // Registered without export, like the menu receiver, and removed again in onStop.
        registerReceiver(tokenRefetchReceiver, intentFilterTokenRefetch, Context.RECEIVER_NOT_EXPORTED);




        // When offline, no request is sent; the NetworkRequest tag makes the dialog's OK close
        // this screen.
        if (!AppUtils.isNetworkAvailable(this)) {
            dismissProgressDialog();
            showMessage(": (",
                    getString(R.string.APPROVAL_ACTION_ERROR),
                    getString(R.string.Unable_to_Connect),
                    getString(R.string.APPROVAL_ACTION_OK),
                    "NetworkRequest");

        } else {
            // Progress stays up until the observer below receives a value.
            showProgress(this);

            DelegateViewModel delegateViewModel = DelegateViewModel.getInstance(this);
            int idPersonDelegator = delegateData.getIdPersonDelegator();
            // Replaced with an empty MutableLiveData before observing, so a value stored by an
            // earlier request is not delivered to the new observer.
            delegateViewModel.liveData = new MutableLiveData<>();
            // GET on BaseUrl plus /agc/users/ plus the delegator's person id; for id 42 the path
            // ends in /agc/users/42. Headers come from DelegateViewModel.buildHeaders.
            Request request = new CustomRequest(Request.Method.GET, AppUtils.getStringPref(this, "BaseUrl") + "/agc/users/" + idPersonDelegator,
                    DelegateViewModel.buildHeaders(this), new DelegatorDetailsSuccessListener(), new DelegatorDetailsErrorListener());
            // Response caching is turned off, so every start fetches the record from the server
            // again.
            request.setShouldCache(false);
            Identify.instance.getRequestQueue().add(request);

            // The observer is tied to this activity's lifecycle and is added again on every
            // onStart, each time on the freshly created LiveData.
            delegateViewModel.liveData.observe(DelegateDetailActivity.this, new Observer<DelegateLiveData>() {
                @Override
                public void onChanged(final DelegateLiveData delegateLiveData) {
                    dismissProgressDialog();
                    // A null exception means success, and the success object is then cast to
                    // DelegatorUser.
                    if (delegateLiveData.getException() == null) {
                        DelegatorUser delegatorUser = (DelegatorUser) delegateLiveData.getSuccessObj();

                        // Only the first group's name is shown; a null or empty groups array shows
                        // '-'.
                        if (delegatorUser.getGroups() != null && delegatorUser.getGroups().length > 0) {
                            ((TextView) findViewById(R.id.ou)).setText(delegatorUser.getGroups()[0].getDetails().getName());
                        } else {
                            ((TextView) findViewById(R.id.ou)).setText("-");

                        }

                        ((TextView) findViewById(R.id.user_id)).setText(delegatorUser.getUserName());
                        // Given and family names both come from the same name details; if those
                        // are null, both fields show '-'.
                        if (delegatorUser.getNameDetails() != null) {
                            ((TextView) findViewById(R.id.first_name)).setText(delegatorUser.getNameDetails().getGivenName());
                            ((TextView) findViewById(R.id.last_name)).setText(delegatorUser.getNameDetails().getFamilyName());
                        } else {
                            ((TextView) findViewById(R.id.first_name)).setText("-");
                            ((TextView) findViewById(R.id.last_name)).setText("-");

                        }
                        // The email is shown only when the array, its first entry and that entry's
                        // value are all present; any gap gives '-'.
                        if (delegatorUser.getEmails() != null && delegatorUser.getEmails().length > 0 && delegatorUser.getEmails()[0] != null && delegatorUser.getEmails()[0].getValue() != null) {
                            ((TextView) findViewById(R.id.del_email)).setText(delegatorUser.getEmails()[0].getValue());
                        }
                        else {
                            ((TextView) findViewById(R.id.del_email)).setText("-");
                        }
                        // User type comes from the nested user record's person type name, or '-'
                        // when that record is null.
                        if (delegatorUser.getUser() != null) {
                            ((TextView) findViewById(R.id.usr_type)).setText(delegatorUser.getUser().getPersontype_name());
                        }
                        else {
                            ((TextView) findViewById(R.id.usr_type)).setText("-");
                        }
                    } else {
                        // The stored exception is cast to VolleyError and converted into header,
                        // subheader and message texts.
                        ErrorModel errorModel = AppUtils.buildErrorModel(DelegateDetailActivity.this, (VolleyError) delegateLiveData.getException());

                        // Auth failure: with a stored AccessToken the token is refetched; without
                        // one, an /igi/ BaseUrl gets a token refresh; otherwise the session counts
                        // as expired and OK logs out through authError.
                        if (errorModel.getMsg().equals(getString(R.string.Auth_failure))) {
                            if (!TextUtils.isEmpty(AppUtils.getStringPref(DelegateDetailActivity.this, "AccessToken"))) {
                                // During a refetch the operationFailed tag makes OK close this
                                // screen.
                                showMessage("!",
                                        getString(R.string.refreshing_data_hdr),
                                        getString(R.string.auth_token_msg),
                                        getString(R.string.OK),
                                        "operationFailed");
                                TokenManager.refetchIgiToken(DelegateDetailActivity.this);
                            } else if (AppUtils.getStringPref(DelegateDetailActivity.this, "BaseUrl").contains("/igi/")) {
                                showMessage("!",
                                        getString(R.string.refreshing_data_hdr),
                                        getString(R.string.auth_token_msg),
                                        getString(R.string.OK),
                                        "operationFailed");
                                TokenManager.refreshIgiToken(DelegateDetailActivity.this);
                            } else {
                                showMessage("!",
                                        getString(R.string.SESSION_TIME_OUT_TITLE),
                                        getString(R.string.SESSION_TIME_OUT_DETAILS),
                                        getString(R.string.OK),
                                        "authError");
                            }
                        } else if(errorModel.getMsg().equals(getString(R.string.INTERNAL_SERVER_ERROR)) && AppUtils.getBoolPref(DelegateDetailActivity.this, "is_From_Force_Pwd")){
                            showMessage("!",
                                    getString(R.string.force_change_pwd_title),
                                    getString(R.string.Force_change_pwd_msg),
                                    getString(R.string.OK),
                                    "Force_Pwd_Flag_Enabled");
                        } else {
                            // The generic dialog uses the error model's own header and subheader;
                            // its DelegateDetailErr tag makes OK close the screen.
                            showMessage(errorModel.getHeader(),
                                    errorModel.getSubHeader(),
                                    errorModel.getMsg(),
                                    getString(R.string.OK),
                                    "DelegateDetailErr");
                        }
                    }
                }
            });

        }


    }

    @Override
    public final void onButtonClick(final String btnTag) {
        // Base class handling runs first for every tag; the switch then adds this screen's own
        // actions.
        super.onButtonClick(btnTag);
        // Tags not listed, such as TryAfterSomeTime and Force_Pwd_Flag_Enabled, get only the base
        // class handling.
        switch (btnTag) {
            case "NetworkRequest":
                finish();
                break;
            case "UnexpectedServerError":
                // The session is cleared, then the QR code screen starts as the root of a new task
                // with all activities beneath it removed, and this one finishes.
                AppUtils.clearSession(DelegateDetailActivity.this);
                Intent intent = new Intent(DelegateDetailActivity.this, QRCodeActivity.class);
                // FLAG_ACTIVITY_CLEAR_TASK only takes effect when combined with
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(getPackageName());
                startActivity(intent);
                finish();
                break;
            case "DelegateDetailErr":
                finish();
                break;
            case "operationFailed":
                finish();
                break;
            case "Error in fetching tokens":
                // The network is checked again before the tokens are invalidated on the server;
                // when offline, the NetworkRequest tag makes OK close the screen.
                if (!AppUtils.isNetworkAvailable(this)) {
                    dismissProgressDialog();
                    showMessage(": (",
                            getString(R.string.APPROVAL_ACTION_ERROR),
                            getString(R.string.Unable_to_Connect),
                            getString(R.string.APPROVAL_ACTION_OK),
                            "NetworkRequest");
                } else {
                    showProgress(DelegateDetailActivity.this);
                    // The request type is chosen by the factory from the configured BaseUrl.
                    ApprovalRequest request = AuthRequestFactory.createRequest(DelegateDetailActivity.this, AppUtils.getStringPref(DelegateDetailActivity.this, "BaseUrl"));
                    AuthViewModel.getInstance(DelegateDetailActivity.this).invalidateTokens(request).observe(DelegateDetailActivity.this, new Observer<AuthLiveData>() {
                        @Override
                        public void onChanged(AuthLiveData authLiveData) {
                            dismissProgressDialog();
                            // Successful invalidation resets the session and restarts at the QR
                            // code screen, the same as for UnexpectedServerError; a failure shows
                            // the server's message and OK finishes the screen.
                            if (authLiveData.isSucess()) {
                                AppUtils.clearSession(DelegateDetailActivity.this);
                                Intent intent = new Intent(DelegateDetailActivity.this, QRCodeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage(getPackageName());
                                startActivity(intent);
                                finish();
                            } else {
                                VolleyError volleyError = (VolleyError) authLiveData.getException();
                                ErrorModel errorModel = AppUtils.buildErrorModel(DelegateDetailActivity.this, volleyError);

                                showMessage(": (",
                                        getString(R.string.APPROVAL_ACTION_ERROR),
                                        errorModel.getMsg(),
                                        getString(R.string.OK),
                                        "operationFailed");
                            }
                        }
                    });
                }
                break;
            case "authError":
                // An expired session shown with the authError tag ends in logout.
                logout();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The translucent status flag is cleared and system bar backgrounds are enabled, because
        // setStatusBarColor has effect only under those window flags.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.bg_blue_color));
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Mirrors onStart. unregisterReceiver throws for a receiver that is not registered, so
        // this relies on onStart having registered both receivers.
        LogoutResponse.getInstance().deleteObserver(this);
        unregisterReceiver(menuSelectionReceiver);
        unregisterReceiver(tokenRefetchReceiver);
    }



    @Override
    public void onClick(final View view) {
        // Only the select button is handled here; clicks from other views are ignored.
        if (view.getId() == R.id.select_btn) {
            // When offline, no request is sent and the TryAfterSomeTime tag leaves the screen open
            // after OK.
            if (!AppUtils.isNetworkAvailable(DelegateDetailActivity.this)) {
                dismissProgressDialog();
                showMessage(": (",
                        getString(R.string.APPROVAL_ACTION_ERROR),
                        getString(R.string.Unable_to_Connect),
                        getString(R.string.APPROVAL_ACTION_OK),
                        "TryAfterSomeTime");
            } else {
                showProgress(this);
                // Asks the server to act as this delegator, identified by the delegator code
                // rather than the person id used for the detail lookup.
                DelegateViewModel.getInstance(this).actAsDelegate(this, delegateData.getCodePersonDelegator()).observe(this, new Observer<DelegateLiveData>() {
                    @Override
                    public void onChanged(final DelegateLiveData delegateLiveData) {
                        dismissProgressDialog();
                        if (delegateLiveData.getException() == null) {
                            Boolean success = (Boolean) delegateLiveData.getSuccessObj();
                            // A false result only dismisses progress, with no message shown.
                            if (success.booleanValue()) {
                                // Stores the delegator's code as DelegateUserID, then opens the
                                // dashboard and marks home as the selected menu item; this screen
                                // is not finished.
                                AppUtils.putStringPref(DelegateDetailActivity.this,"DelegateUserID", delegateData.getCodePersonDelegator());

                                Intent i = new Intent(DelegateDetailActivity.this, DashboardActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.setPackage(getPackageName());
                                startActivity(i);
                                AppUtils.selectedMenuId = R.id.home;
                            }
                        } else {
                            ErrorModel errorModel = AppUtils.buildErrorModel(DelegateDetailActivity.this, (VolleyError) delegateLiveData.getException());
                            // Same auth-failure branching as the detail lookup, but with the
                            // TryAfterSomeTime tag, so OK leaves this screen open instead of
                            // finishing it.
                            if (errorModel.getMsg().equals(getString(R.string.Auth_failure))) {
                                if (!TextUtils.isEmpty(AppUtils.getStringPref(DelegateDetailActivity.this, "AccessToken"))) {
                                    showMessage("!",
                                            getString(R.string.refreshing_data_hdr),
                                            getString(R.string.auth_token_msg),
                                            getString(R.string.OK),
                                            "TryAfterSomeTime");
                                    TokenManager.refetchIgiToken(DelegateDetailActivity.this);
                                } else if (AppUtils.getStringPref(DelegateDetailActivity.this, "BaseUrl").contains("/igi/")) {
                                    showMessage("!",
                                            getString(R.string.refreshing_data_hdr),
                                            getString(R.string.auth_token_msg),
                                            getString(R.string.OK),
                                            "TryAfterSomeTime");
                                    TokenManager.refreshIgiToken(DelegateDetailActivity.this);
                                } else {
                                    showMessage("!",
                                            getString(R.string.SESSION_TIME_OUT_TITLE),
                                            getString(R.string.SESSION_TIME_OUT_DETAILS),
                                            getString(R.string.OK),
                                            "authError");
                                }
                            } else if(errorModel.getMsg().equals(getString(R.string.INTERNAL_SERVER_ERROR)) && AppUtils.getBoolPref(DelegateDetailActivity.this, "is_From_Force_Pwd")){
                                // Shows the force-password dialog when the pref is set, as in the
                                // detail lookup.
                                showMessage("!",
                                        getString(R.string.force_change_pwd_title),
                                        getString(R.string.Force_change_pwd_msg),
                                        getString(R.string.OK),
                                        "Force_Pwd_Flag_Enabled");
                            } else {
                                // The generic error dialog also uses TryAfterSomeTime, so the user
                                // can retry the select button.
                                showMessage(errorModel.getHeader(),
                                        errorModel.getSubHeader(),
                                        errorModel.getMsg(),
                                        getString(R.string.OK),
                                        "TryAfterSomeTime");
                            }
                        }
                    }
                });
            }
        }
    }


    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.approval_details_menu, menu);
        // Only a BaseUrl containing /itim, compared in lower case, changes the settings icon from
        // the stored ISIMPAsswordConfig JSON; any other server keeps the icon set in the menu
        // resource.
        if(AppUtils.getStringPref(DelegateDetailActivity.this, "BaseUrl").toLowerCase().contains("/itim")) {
            String passwordConfig = AppUtils.getStringPref(this, "ISIMPAsswordConfig");
            if (!TextUtils.isEmpty(passwordConfig)) {
                // The stored text is parsed into a JsonObject and then mapped by Gson onto
                // PasswordConfig.
                JsonObject configJSONObj = (JsonObject) new JsonParser().parse(passwordConfig);
                PasswordConfig passwordConfigObj = new Gson().fromJson(configJSONObj.getAsJsonObject(), PasswordConfig.class);
                boolean isChallengeResponseEnforced = passwordConfigObj.getPasswordConfigAttributes().isChallengeResponseEnforced();
                // The first menu item is taken to be the settings entry; enforced challenge
                // response gives it a warning icon and title.
                if (isChallengeResponseEnforced) {
                    // Change the menu icon if the ISIM Challenge response is enforced
                    menu.getItem(0).setIcon(getDrawable(R.drawable.settings_notice));
                    menu.getItem(0).setTitle(getString(R.string.settings_with_warning));
                } else {
                    menu.getItem(0).setIcon(getDrawable(R.drawable.settings));
                }
            }
        }
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // The settings item opens SettingsActivity; every other item goes to the base class.
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.setPackage(getPackageName());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void update(final Observable observable, final Object o) {
        // On logout, the session prefs are removed and the loading dialog is dismissed. Login then
        // opens as the only activity in the task.
        if (observable instanceof LogoutResponse) {
            // Five session prefs are removed here; other stored prefs, such as BaseUrl and
            // AccessToken, are left in place by this method.
            AppUtils.removePref(this, "JsessionID");
            AppUtils.removePref(this, "LTPAToken");
            AppUtils.removePref(this, "CSRFToken");
            AppUtils.removePref(this, "AccountsList");
            AppUtils.removePref(this, "UserID");
            dismissProgressDialog();
            Intent intent = new Intent(DelegateDetailActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(getPackageName());
            startActivity(intent);
            finish();
        }
    }
}
