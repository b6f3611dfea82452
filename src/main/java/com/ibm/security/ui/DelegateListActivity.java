/*
 * Drives the act-as-delegate screen. setupScreen binds the list, buttons and adapter, then
 * loadDelegates chains two GET requests through the shared DelegateViewModel, delegators first and
 * entitlements second. Each result arrives through a MutableLiveData assigned just before its
 * request and observed by this activity. Errors become dialogs whose tags come back through
 * onButtonClick, which finishes, logs out or clears the session. actAsSelf sends the act-as
 * request and restarts at the dashboard on success. update reacts to a LogoutResponse by clearing
 * session preferences and opening the login screen.
 */
package com.ibm.security.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.igi.TokenManager;
import com.ibm.security.model.DelegateData;
import com.ibm.security.model.DelegateLiveData;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.LogoutResponse;

import api.CustomRequest;
import app.auth.DelegateClickListener;
import app.auth2.ActAsSelfSuccessListener;
import app.auth2.AuthViewModel;
import app.auth2.DelegateListErrorListener;
import app.auth2.DelegateListSuccessListener;
import app.auth2.DelegateViewModel;
import app.auth2.EntitlementListErrorListener;
import app.auth2.EntitlementListSuccessListener;
import app.auth2.ActAsSelfErrorListener;
import app.util.AppUtils;
import approval.ApprovalRequest;
import factory.AuthRequestFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Lists the users the signed-in user may act for, with their entitlements. One can be selected to
 * see its details; while acting as a delegator the user can go back to acting as self.
 */
public class DelegateListActivity extends BaseActivity implements DelegateListAdapter.DelegateSelectionListener, View.OnClickListener {

    /**
     * Handed to the adapter at construction; loadDelegates later assigns a new list to this field,
     * which by itself does not change the list the adapter was given.
     */
    public List<DelegateData> delegates = new ArrayList<>();
    public DelegateListAdapter delegateAdapter;
    public RecyclerView delegateList;
    /**
     * Shown in place of the list when the delegator request fails.
     */
    public View emptyView;


    @Override
    public final int getContentLayout() {
        return R.layout.activity_delegate_list;
    }

    @Override
    public final int getSubHeaderTextRes() {
        return R.string.menu_act_as_delegate;
    }

    /**
     * updateNavVisibility runs after the adapter is set, so it reads the adapter's selection
     * rather than taking the null branch; loadDelegates runs last, once the views it hides and
     * shows exist.
     */
    @Override
    public final void setupScreen() {
        delegateList = findViewById(R.id.delegate_list);
        delegateList.setLayoutManager(new LinearLayoutManager(this));
        emptyView = findViewById(R.id.empty);
        delegateAdapter = new DelegateListAdapter(this, delegates, this);
        delegateList.setAdapter(delegateAdapter);

        Button selectButton = findViewById(R.id.select_btn);
        // A null transformation method shows the label as written, without the button's default
        // all-caps transformation.
        selectButton.setTransformationMethod(null);
        // Both buttons get their own DelegateClickListener, told apart by the index 0 or 1.
        selectButton.setOnClickListener(new DelegateClickListener(this, 0));
        Button actAsSelfButton = findViewById(R.id.act_as_self_btn);
        actAsSelfButton.setTransformationMethod(null);
        actAsSelfButton.setOnClickListener(new DelegateClickListener(this, 1));
        // Acting as self is offered only while acting as a delegator.
        actAsSelfButton.setVisibility(AppUtils.getBoolPref(this, "is_Acting_as_Delegator") ? View.VISIBLE : View.GONE);
        updateNavVisibility();
        loadDelegates();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing translucent status and drawing system bar backgrounds lets setStatusBarColor
        // take effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.bg_blue_color));
    }

    /**
     * Loads the delegators, then their entitlements; DelegateListObserver fills the list.
     */
    public final void loadDelegates() {
        // Without a network no request is queued; the NetworkRequest tag makes onButtonClick
        // finish the activity.
        if (!AppUtils.isNetworkAvailable(this)) {
            dismissProgressDialog();
            showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect),
                    getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
            return;
        }
        showProgress(this);
        final DelegateViewModel delegateViewModel = DelegateViewModel.getInstance(this);
        // Replaced before the request is queued, so the observer below starts on a LiveData with
        // no value and sees only this request's result.
        delegateViewModel.liveData = new MutableLiveData<>();
        Request request = new CustomRequest(Request.Method.GET, AppUtils.getStringPref(this, "BaseUrl") + "/agc/delegates",
                DelegateViewModel.buildHeaders(this), new DelegateListSuccessListener(), new DelegateListErrorListener());
        // Caching is off, so each visit fetches the current delegators.
        request.setShouldCache(false);
        Identify.instance.getRequestQueue().add(request);
        // Observing after queueing is enough, because LiveData hands its latest value to an active
        // observer even if the value was set first.
        delegateViewModel.liveData.observe(this, new DelegateListCallback<DelegateLiveData>(this) {
            @Override
            public void onChanged(DelegateLiveData delegateLiveData) {
                if (delegateLiveData.getException() == null) {
                    // The success object is taken to be a List of DelegateData and copied into a
                    // new list.
                    delegates = new ArrayList<>((List<DelegateData>) delegateLiveData.getSuccessObj());
                    // Replaced again before the entitlements request, so that result reaches
                    // DelegateListObserver; this observer stays attached to the previous instance.
                    delegateViewModel.liveData = new MutableLiveData<>();
                    Request entitlementRequest = new CustomRequest(Request.Method.GET,
                            AppUtils.getStringPref(DelegateListActivity.this, "BaseUrl") + "/agc/delegates/entitlements",
                            DelegateViewModel.buildHeaders(DelegateListActivity.this), new EntitlementListSuccessListener(), new EntitlementListErrorListener());
                    entitlementRequest.setShouldCache(false);
                    Identify.instance.getRequestQueue().add(entitlementRequest);
                    // The argument is this anonymous callback, not the activity.
                    delegateViewModel.liveData.observe(DelegateListActivity.this, new DelegateListObserver(this));
                } else {
                    // On failure the progress is hidden, the error is mapped to a dialog and the
                    // empty view replaces the list.
                    hideProgress();
                    handleFetchError(DelegateListActivity.this, delegateLiveData.getException());
                    emptyView.setVisibility(View.VISIBLE);
                    delegateList.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Same error handling as the delegator details request.
     */
    public static void handleFetchError(DelegateListActivity activity, Exception exception) {
        // The exception is cast to VolleyError, so only Volley errors may be passed in; the
        // message of the resulting ErrorModel picks the branch.
        ErrorModel errorModel = AppUtils.buildErrorModel(activity, (VolleyError) exception);
        // For an auth failure with a stored access token, the IGI token is fetched again. Without
        // one, a base URL containing /igi/ gets a token refresh. Anything else is a session
        // time-out whose authError tag leads to logout.
        if (errorModel.getMsg().equals(activity.getString(R.string.Auth_failure))) {
            if (!TextUtils.isEmpty(AppUtils.getStringPref(activity, "AccessToken"))) {
                activity.showMessage("!", activity.getString(R.string.refreshing_data_hdr), activity.getString(R.string.auth_token_msg),
                        activity.getString(R.string.OK), "operationFailed");
                TokenManager.refetchIgiToken(activity);
            } else if (AppUtils.getStringPref(activity, "BaseUrl").contains("/igi/")) {
                activity.showMessage("!", activity.getString(R.string.refreshing_data_hdr), activity.getString(R.string.auth_token_msg),
                        activity.getString(R.string.OK), "operationFailed");
                TokenManager.refreshIgiToken(activity);
            } else {
                activity.showMessage("!", activity.getString(R.string.SESSION_TIME_OUT_TITLE), activity.getString(R.string.SESSION_TIME_OUT_DETAILS),
                        activity.getString(R.string.OK), "authError");
            }
        } else if (errorModel.getMsg().equals(activity.getString(R.string.INTERNAL_SERVER_ERROR)) && AppUtils.getBoolPref(activity, "is_From_Force_Pwd")) {
            activity.showMessage("!", activity.getString(R.string.force_change_pwd_title), activity.getString(R.string.Force_change_pwd_msg),
                    activity.getString(R.string.OK), "Force_Pwd_Flag_Enabled");
        } else {
            // Any other error shows the model's own texts; the DelegateListErr tag finishes the
            // activity.
            activity.showMessage(errorModel.getHeader(), errorModel.getSubHeader(), errorModel.getMsg(),
                    activity.getString(R.string.OK), "DelegateListErr");
        }
    }

    public final void hideProgress() {
        dismissProgressDialog();
    }

    /**
     * The button bar shows while a delegator is selected.
     */
    public final void updateNavVisibility() {
        // -1 means no selection; the null check covers calls made before setupScreen creates the
        // adapter.
        if (delegateAdapter != null && delegateAdapter.selectedPosition != -1) {
            findViewById(R.id.delegate_navigation).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.delegate_navigation).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.select_btn) {
            DelegateData selected = delegateAdapter.getSelectedItem();
            // Nothing happens when no delegator is selected.
            if (selected != null) {
                Intent intent = new Intent(this, DelegateDetailActivity.class);
                // Sent as an extra, so DelegateData must be Serializable or Parcelable.
                intent.putExtra("Selected_Delegator", selected);
                // setPackage limits the intent to this app's package.
                intent.setPackage(getPackageName());
                startActivity(intent);
            }
        } else if (view.getId() == R.id.act_as_self_btn) {
            actAsSelf();
        }
    }

    /**
     * Observes its result the same way as loadDelegates. Success removes DelegateUserID and
     * restarts at the dashboard.
     */
    public final void actAsSelf() {
        if (!AppUtils.isNetworkAvailable(this)) {
            dismissProgressDialog();
            showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect),
                    getString(R.string.APPROVAL_ACTION_OK), "TryAfterSomeTime");
            return;
        }
        showProgress(this);
        DelegateViewModel delegateViewModel = DelegateViewModel.getInstance(this);
        delegateViewModel.liveData = new MutableLiveData<>();
        Request request = new CustomRequest(Request.Method.GET, AppUtils.getStringPref(this, "BaseUrl") + "/security/login/actas",
                DelegateViewModel.buildHeaders(this), new ActAsSelfSuccessListener(), new ActAsSelfErrorListener());
        request.setShouldCache(false);
        Identify.instance.getRequestQueue().add(request);
        delegateViewModel.liveData.observe(this, new Observer<DelegateLiveData>() {
            @Override
            public void onChanged(DelegateLiveData delegateLiveData) {
                dismissProgressDialog();
                if (delegateLiveData.getException() == null) {
                    AppUtils.removePref(DelegateListActivity.this, "DelegateUserID");
                    Intent intent = new Intent(DelegateListActivity.this, DashboardActivity.class);
                    // NEW_TASK with CLEAR_TASK drops the whole back stack, so pressing back on the
                    // dashboard does not return to the delegate screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                    // Marks the home menu entry as selected for the new dashboard.
                    AppUtils.selectedMenuId = R.id.home;
                    finish();
                } else {
                    ErrorModel errorModel = AppUtils.buildErrorModel(DelegateListActivity.this, (VolleyError) delegateLiveData.getException());
                    // An auth failure here is shown as a fall back to self mode; its tag reaches
                    // only super.onButtonClick.
                    if (errorModel.getMsg().equals(getString(R.string.Auth_failure))) {
                        showMessage("!", getString(R.string.SESSION_TIME_OUT_TITLE), getString(R.string.fallback_to_Selfmode),
                                getString(R.string.OK), "AuthError in Delagate");
                    } else {
                        showMessage(errorModel.getHeader(), errorModel.getSubHeader(), errorModel.getMsg(),
                                getString(R.string.OK), "TryAfterSomeTime");
                    }
                }
            }
        });
    }

    @Override
    public final void onButtonClick(String tag) {
        // super runs first for every tag; the cases below then choose the follow-up.
        super.onButtonClick(tag);
        switch (tag) {
            case "NetworkRequest":
            case "DelegateListErr":
            case "operationFailed":
                finish();
                break;
            case "authError":
                logout();
                break;
            case "UnexpectedServerError":
                // Clears the session and restarts at the QR code screen on a fresh task.
                AppUtils.clearSession(this);
                Intent intent = new Intent(this, QRCodeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(getPackageName());
                startActivity(intent);
                finish();
                break;
            // With a network, tokens are invalidated through AuthViewModel, and whatever that
            // returns, the session is cleared and the QR screen opened. Without a network, the
            // network dialog is shown and its tag finishes the activity.
            case "Error in fetching tokens":
                if (!AppUtils.isNetworkAvailable(this)) {
                    dismissProgressDialog();
                    showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect),
                            getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
                } else {
                    showProgress(this);
                    ApprovalRequest request = AuthRequestFactory.createRequest(this, AppUtils.getStringPref(this, "BaseUrl"));
                    AuthViewModel.getInstance(this).invalidateTokens(request).observe(this, authLiveData -> {
                        dismissProgressDialog();
                        AppUtils.clearSession(DelegateListActivity.this);
                        Intent qrIntent = new Intent(DelegateListActivity.this, QRCodeActivity.class);
                        qrIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        qrIntent.setPackage(getPackageName());
                        startActivity(qrIntent);
                        finish();
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Recorded each time the activity becomes visible.
        Identify.instance.currentActivity = this;
        // Registered in onStart and unregistered in onStop, so the pair stays balanced across
        // visibility changes.
        registerDrawerReceivers();
        // Rebuilds the options menu on each start.
        invalidateOptionsMenu();
    }

    @Override
    public final void onStop() {
        super.onStop();
        unregisterDrawerReceivers();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_details_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.setPackage(getPackageName());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void update(Observable observable, Object o) {
        if (observable instanceof LogoutResponse) {
            AppUtils.removePref(this, "JsessionID");
            AppUtils.removePref(this, "LTPAToken");
            AppUtils.removePref(this, "CSRFToken");
            AppUtils.removePref(this, "AccountsList");
            AppUtils.removePref(this, "UserID");
            dismissProgressDialog();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(getPackageName());
            startActivity(intent);
            finish();
        }
    }
}
