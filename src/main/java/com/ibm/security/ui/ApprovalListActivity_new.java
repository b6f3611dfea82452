package com.ibm.security.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.igi.TokenManager;
import com.ibm.security.model.ActivityDetailsModel;
import com.ibm.security.model.ActivityResponse;
import com.ibm.security.model.ApprovalExtraDetails;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.LogoutResponse;
import com.ibm.security.model.PasswordConfig;
import com.ibm.security.model.SearchActivityResponse;
import com.ibm.security.model.ToDoModel;
import com.ibm.security.model.WorkFlowActivity;
import com.ibm.security.request.RequestTags;

import app.auth.WorkFlowDateComparator;
import app.auth2.ApprovalDetailsViewModel;
import app.auth2.AuthViewModel;
import app.util.AppUtils;
import factory.AuthRequestFactory;
import approval.ApprovalRequest;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.res.ResourcesCompat;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;

/**
 * Serves as the callback target for ApprovalListAdapter, as the click listener for the buttons and
 * sort tabs, and, through update, as an observer of the search, activity and logout response
 * singletons.
 */
public class ApprovalListActivity_new extends

        BaseActivity implements ApprovalListAdapter.ApprovalActionListener,

        View.OnClickListener {

    /**
     * Main list adapter. It is replaced by a new instance on every setupList, on every
     * ActivityResponse update, and whenever a search is cleared on a non-"/igi/" URL, so its
     * checked state does not carry over.
     */
    public ApprovalListAdapter adapter;

    /**
     * Adapter for server search results, built in update and shown in place of adapter until a
     * search error or a clear puts the main adapter back.
     */
    public ApprovalListAdapter searchAdapter;

    public TextView subHeader;

    public TextView emptyView;

    public List approvalList;

    /**
     * Fixed-size view from Arrays.asList over the server's search results, so items cannot be
     * added to or removed from it.
     */
    public List searchList;

    /**
     * Bottom action bar, shown only while the adapter reports at least one checked item.
     */
    public LinearLayout navigationInner;

    public CustomRecyclerView recyclerView;

    public Button rejectButton;

    public Button approveButton;

    public Button detailsButton;

    /**
     * Built anew and registered on each onStart; onStop unregisters it, so the two calls must stay
     * paired.
     */
    public BroadcastReceiver tokenRefetchReceiver;

    public RadioButton dueDateTab;

    public RadioButton priorityTab;

    public RadioButton statusTab;

    /**
     * The three comparators below back the sort tabs, and only the "/igi/" branch of setupList
     * wires those tabs.
     */
    public WorkFlowDateComparator dateComparator = new WorkFlowDateComparator();

    public PriorityComparator priorityComparator = new PriorityComparator();

    public StatusComparator statusComparator = new StatusComparator();

    public Typeface regularTypeface;

    public Typeface boldTypeface;

    /**
     * Lets onRefresh auto-scroll to a single checked item only once; it is reset when every item
     * is unchecked.
     */
    public boolean scrolledToSelected = false;

    public BroadcastReceiver navigationReceiver;

    /**
     * Last submitted query, or null when no search is active. The tab handlers re-run it through
     * the adapter filter after each re-sort.
     */
    public String searchQuery = null;

    /**
     * Loads the item list, configures buttons for the server type and attaches a new adapter. It
     * runs on every onStart and after each successful 621 result, so every step here must work
     * when repeated on views that are already set up. It reads subHeader, which setupScreen
     * assigns.
     */
    public final void setupList() {

        subHeader.setText(getString(R.string.APPROVAL_LIST_HEADER));

        approveButton = findViewById(R.id.approve);

        rejectButton = findViewById(R.id.app_reject);

        approveButton.setEnabled(true);

        rejectButton.setEnabled(true);

        detailsButton = findViewById(R.id.app_details);

        approveButton.setTransformationMethod(null);

        rejectButton.setTransformationMethod(null);

        detailsButton.setTransformationMethod(null);

        try {

            // If the font resources fail to load, the system default regular and bold typefaces
            // take their place.
            boldTypeface = ResourcesCompat.getFont(ApprovalListActivity_new.this, R.font.ibmplexsansbold);

            regularTypeface = ResourcesCompat.getFont(ApprovalListActivity_new.this, R.font.ibmplexsansregular);

        } catch (RuntimeException e) {

            boldTypeface = Typeface.DEFAULT_BOLD;

            regularTypeface = Typeface.DEFAULT;

        }

        subHeader.setTypeface(boldTypeface);

        JsonParser parser = new JsonParser();

        // The "/igi/" branch hides approve and reject and shows the sort tabs, so approve and
        // reject get no click listener in this mode. The other branch hides the tabs, so the tab
        // listeners are never set there.
        if (AppUtils.getStringPref(this, "BaseUrl").contains("/igi/")) {

            approveButton.setVisibility(View.GONE);

            rejectButton.setVisibility(View.GONE);

            findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);

            dueDateTab = findViewById(R.id.duedate_sort_tab);

            dueDateTab.setOnClickListener(this);

            dueDateTab.setAccessibilityDelegate(new DueDateTabDelegate());

            priorityTab = findViewById(R.id.prio_sort_tab);

            priorityTab.setAccessibilityDelegate(new PriorityTabDelegate());

            priorityTab.setOnClickListener(this);

            statusTab = findViewById(R.id.status_sort_tab);

            statusTab.setAccessibilityDelegate(new StatusTabDelegate());

            statusTab.setOnClickListener(this);

            detailsButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            detailsButton.setTextColor(getResources().getColor(R.color.BackgroundtWhiteColor));

            // An empty or missing preference gives an empty list instead of being parsed as JSON.
            if(TextUtils.isEmpty(AppUtils.getStringPref(this, "ActivityList"))) {

                approvalList=new ArrayList();

            } else {

            JsonArray array = (JsonArray) parser.parse(AppUtils.getStringPref(this, "ActivityList"));

            // Gson maps each array element to a WorkFlowActivity; the cast to JsonArray requires
            // the stored value to be a JSON array.
            WorkFlowActivity[] items = new Gson().fromJson(array.getAsJsonArray(), WorkFlowActivity[].class);

            // Copied into an ArrayList, because ApprovalActivity removes handled items from it.
            approvalList = new ArrayList(Arrays.asList(items));

            }

            // Each setup resets the sort to due date, whichever tab was selected before.
            dueDateTab.setChecked(true);

            dueDateTab.setTypeface(boldTypeface);

            // Sorting is skipped for a null or empty list; the same guard appears in each tab
            // handler.
            if(approvalList!= null && !approvalList.isEmpty()) {

            Collections.sort(approvalList, dateComparator);

            }

        } else {

            // With the tab bar gone, the list is pinned from the parent's top down to just above
            // the navigation bar.
            findViewById(R.id.tab_layout).setVisibility(View.GONE);

            recyclerView = findViewById(R.id.app_list_recycle);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)

                    recyclerView.getLayoutParams();

            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            params.addRule(RelativeLayout.ABOVE, R.id.navigation);

            recyclerView.setLayoutParams(params);

            approveButton.setVisibility(View.VISIBLE);

            rejectButton.setVisibility(View.VISIBLE);

            approveButton.setOnClickListener(this);

            rejectButton.setOnClickListener(this);

            if (TextUtils.isEmpty(AppUtils.getStringPref(this, "ActivityList"))) {

                approvalList = new ArrayList();

            } else {

                // If the stored JSON is malformed, the exception is swallowed and approvalList
                // keeps whatever value it held before this call.
                try {

                    JsonArray array = (JsonArray) parser.parse(AppUtils.getStringPref(this, "ActivityList"));

                    ToDoModel[] items = new Gson().fromJson(array.getAsJsonArray(), ToDoModel[].class);

                    approvalList = new ArrayList(Arrays.asList(items));

                } catch (RuntimeException e) {

                }

            }

        }
        detailsButton.setOnClickListener(this);

        // A fresh adapter starts with nothing checked, so any selection from before a reload is
        // dropped.
        adapter = new ApprovalListAdapter(this, approvalList, this);

        // Looked up here again because the "/igi/" branch does not assign recyclerView.
        recyclerView = findViewById(R.id.app_list_recycle);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(layoutManager);

        // A new decoration is built on every call, but the count check below adds one only when
        // the list has none.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

        // Added once, as this runs again on each start.
        if (recyclerView.getItemDecorationCount() == 0) {

            recyclerView.addItemDecoration(itemDecoration);

        }

        recyclerView.setAdapter(adapter);

        emptyView = findViewById(R.id.empty);

        // Padding is in pixels.
        emptyView.setPadding(0, 80, 0, 0);

        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);

        recyclerView.setEmptyView(emptyView);

        navigationInner = findViewById(R.id.navigation_inner);

        // Hidden until onRefresh sees a checked item, because a fresh adapter has none.
        navigationInner.setVisibility(View.GONE);


    }

    /**
     * Opens ApprovalActivity with the checked set and the full list. Request code 621 makes
     * onActivityResult clear the selection and rebuild the list when it returns RESULT_OK.
     */
    public final void startApprovalActivity(RequestTags tag, LinkedHashSet selectedItems) {

        Intent intent = new Intent(this, ApprovalActivity.class);

        intent.putExtra("Selected_Approval_List", selectedItems);

        intent.putExtra("Approval_List", (Serializable) approvalList);

        tag.addToIntent(intent);

        intent.setPackage(getPackageName());

        startActivityForResult(intent, 621);

    }

    /**
     * Handles a dialog button press, with the case chosen by the tag passed as the last argument
     * of showMessage elsewhere in this class. For example, "authError" logs out, and "searcherror"
     * puts the main adapter back after a failed server search.
     */
    @Override

    public final void onButtonClick(String dialogCallerTag) {

        super.onButtonClick(dialogCallerTag);

        switch (dialogCallerTag) {

            case "authError":

                logout();

                break;

            case "UnexpectedServerError": {

                // Clears the stored session, then opens the QR code screen. The new-task and
                // clear-task flags empty the back stack, so Back cannot return to this list.
                AppUtils.clearSession(ApprovalListActivity_new.this);

                Intent intent = new Intent(ApprovalListActivity_new.this, QRCodeActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                intent.setPackage(getPackageName());

                startActivity(intent);

                finish();

                break;

            }

            case "Error in fetching tokens":

                // Without a network, no invalidation is attempted and a connection error dialog
                // with tag "NetworkRequest" is shown instead.
                if (AppUtils.isNetworkAvailable(this)) {

                    showProgressDialog(this);

                    ApprovalRequest approvalRequest = AuthRequestFactory.createRequest(this, AppUtils.getStringPref(this, "BaseUrl"));

                    // onChanged ignores its value, so the session is cleared and the QR screen
                    // opened whatever the invalidation returns.
                    AuthViewModel.getInstance(this).invalidateTokens(approvalRequest).observe(this, new Observer<Object>() {

                        @Override

                        public final void onChanged(Object o) {

                            dismissProgressDialog();

                            AppUtils.clearSession(ApprovalListActivity_new.this);

                            Intent intent = new Intent(ApprovalListActivity_new.this, QRCodeActivity.class);

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            intent.setPackage(getPackageName());

                            startActivity(intent);

                            finish();

                        }

                    });

                } else {

                    dismissProgressDialog();

                    showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR)

                            , getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");

                }

                break;

            case "searcherror":


                CustomRecyclerView recyclerView = findViewById(R.id.app_list_recycle);

                recyclerView.setAdapter(adapter);

                break;

        }

    }


    /**
     * Fetches extra details for one WorkFlowActivity and writes them into the detail dialog the
     * adapter has open. It does nothing for a null activity and shows a connection error when
     * offline.
     */
    @Override

    public final void onDetails(WorkFlowActivity activity) {

        if (activity != null) {

            if (AppUtils.isNetworkAvailable(this)) {

                showProgressDialog(this);

                ApprovalRequest approvalRequest = AuthRequestFactory.createRequest(this, AppUtils.getStringPref(this, "BaseUrl"));

                // Creates the shared ApprovalDetailsViewModel singleton on first use.
                if(ApprovalDetailsViewModel.instance==null) {

                    ApprovalDetailsViewModel.instance=new ApprovalDetailsViewModel();

                }

                ApprovalDetailsViewModel detailsViewModel = ApprovalDetailsViewModel.instance;

                String activityId = activity.getId();

                // A new MutableLiveData for each request starts with no value, so the observer
                // below does not fire for an earlier request's result.
                detailsViewModel.liveData = new MutableLiveData<>();

                approvalRequest.fetchActivityDetails(detailsViewModel, activityId);

                detailsViewModel.liveData.observe(this, new Observer<Object>() {

                    @Override

                    public final void onChanged(Object o) {

                        ApprovalExtraDetails approvalExtraDetails = (ApprovalExtraDetails) o;

                        // When the "isAllowedLogging" preference is true, each result also starts
                        // a log upload task.
                        if (AppUtils.getBoolPref(ApprovalListActivity_new.this, "isAllowedLogging")) {

                            AppUtils.LogUploadTask logUploadTask=new AppUtils.LogUploadTask(ApprovalListActivity_new.this);

                            logUploadTask.execute();

                        }

                        dismissProgressDialog();

                        if (approvalExtraDetails.getActivityDetailsResponse() != null && approvalExtraDetails.getException()==null) {

                            ApprovalListAdapter activityAdapter = adapter;

                            ActivityDetailsModel detailsResponse = approvalExtraDetails.getActivityDetailsResponse();

                            Fragment fragment = activityAdapter.dialog;

                            // Success results are dropped if the detail dialog is missing or no
                            // longer visible.
                            if (fragment != null && fragment.isVisible()) {

                                ApprovalDetailFragment detailsFragment = activityAdapter.dialog;

                                // Sends an accessibility event from the dialog's root view to
                                // signal that its content has changed.
                                detailsFragment.getView().sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);

                                // Empty or missing comments hide the comments view and show a
                                // placeholder view in its place; other comments are shown trimmed.
                                if (TextUtils.isEmpty(detailsResponse.getComments())) {

                                    detailsFragment.commentsView.setVisibility(View.GONE);

                                    detailsFragment.dummyCommentsView.setVisibility(View.VISIBLE);

                                } else {

                                    detailsFragment.commentsView.setVisibility(View.VISIBLE);

                                    detailsFragment.dummyCommentsView.setVisibility(View.GONE);

                                    detailsFragment.commentsView.setText(detailsResponse.getComments().trim());

                                }

                                // Only the first entry of getRolesToAdd() is shown. Without
                                // requested access or roles, all three fields show "-".
                                if (detailsResponse.getReqAccess() != null

                                        && detailsResponse.getReqAccess().getRolesToAdd() != null

                                        && detailsResponse.getReqAccess().getRolesToAdd().length > 0) {

                                    String entitlementName = detailsResponse.getReqAccess().getRolesToAdd()[0]

                                            .getEntitlement().getEntitlementName();

                                    // Each name shows "-" with the dash_cd spoken label when
                                    // empty, and otherwise shows the name as both its text and its
                                    // content description.
                                    if (TextUtils.isEmpty(entitlementName)) {

                                        detailsFragment.entitlementView.setText("-");

                                        detailsFragment.entitlementView.setContentDescription(detailsFragment.getString(R.string.dash_cd));

                                    } else {

                                        detailsFragment.entitlementView.setText(entitlementName);

                                        detailsFragment.entitlementView.setContentDescription(entitlementName);

                                    }

                                    String groupName = detailsResponse.getReqAccess().getRolesToAdd()[0]

                                            .getEntitlement().getGroupName();

                                    if (TextUtils.isEmpty(groupName)) {

                                        detailsFragment.groupNameView.setText("-");

                                        detailsFragment.groupNameView.setContentDescription(detailsFragment.getString(R.string.dash_cd));

                                    } else {

                                        detailsFragment.groupNameView.setText(groupName);

                                        detailsFragment.groupNameView.setContentDescription(groupName);

                                    }

                                    String applicationName = detailsResponse.getReqAccess().getRolesToAdd()[0]

                                            .getEntitlement().getApplicationName();

                                    if (TextUtils.isEmpty(applicationName)) {

                                        detailsFragment.applicationView.setText("-");

                                        detailsFragment.applicationView.setContentDescription(detailsFragment.getString(R.string.dash_cd));

                                    } else {

                                        detailsFragment.applicationView.setText(applicationName);

                                        detailsFragment.applicationView.setContentDescription(applicationName);

                                    }

                                } else {

                                    detailsFragment.applicationView.setText("-");

                                    detailsFragment.applicationView.setContentDescription(detailsFragment.getString(R.string.dash_cd));

                                    detailsFragment.groupNameView.setText("-");

                                    detailsFragment.groupNameView.setContentDescription(detailsFragment.getString(R.string.dash_cd));

                                    detailsFragment.entitlementView.setText("-");

                                    detailsFragment.entitlementView.setContentDescription(detailsFragment.getString(R.string.dash_cd));

                                }

                            }

                        } else {

                            // On failure, the Volley exception becomes an ErrorModel, and its
                            // message text alone decides which dialog appears.
                            ErrorModel error= AppUtils.buildErrorModel(ApprovalListActivity_new.this, (VolleyError) approvalExtraDetails.getException());

                            if(error.getMsg()

                                    .equals(getString(R.string.Auth_failure))) {

                                // With an access token stored, a user acting as delegator gets a
                                // session notice with tag "AuthError in Delagate". Anyone else is
                                // told data is being refreshed, and TokenManager.refetchIgiToken
                                // is called.
                                if (!TextUtils.isEmpty(AppUtils.getStringPref(ApprovalListActivity_new.this, "AccessToken"))) {

                                    if(AppUtils.getBoolPref(ApprovalListActivity_new.this,"is_Acting_as_Delegator")) {

                                        showMessage("!",getString(R.string.SESSION_TIME_OUT_TITLE), getString(R.string.fallback_to_Selfmode)

                                                , getString(R.string.OK), "AuthError in Delagate");

                                    }else {

                                        showMessage("!", getString(R.string.refreshing_data_hdr), getString(R.string.auth_token_msg), getString(R.string.OK),"operationFailed");

                                        TokenManager.refetchIgiToken(ApprovalListActivity_new.this);

                                    }

                                } else {

                                    // Without an access token, "/igi/" URLs trigger
                                    // TokenManager.refreshIgiToken. Other URLs get a session
                                    // timeout dialog whose "authError" tag makes onButtonClick log
                                    // out.
                                    if (AppUtils.getStringPref(ApprovalListActivity_new.this, "BaseUrl").contains("/igi/")) {

                                        showMessage("!", getString(R.string.refreshing_data_hdr), getString(R.string.auth_token_msg), getString(R.string.OK), "operationFailed");

                                        TokenManager.refreshIgiToken(ApprovalListActivity_new.this);

                                } else {

                                    showMessage("!", getString(R.string.SESSION_TIME_OUT_TITLE), getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "authError");

                                }

                            }

                            } else {

                                showMessage(error.getHeader(), error.getSubHeader(), error.getMsg(), getString(R.string.OK), "activityDetailError");

                            }

                        }

                    }

                });

            } else {

                dismissProgressDialog();

                showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR)

                        , getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");

            }

        }

    }

    /**
     * Adapter callback for an action on the checked items. REDIRECT opens RedirectActivity with
     * only the checked set, and every other tag goes to ApprovalActivity with the full list too.
     * Both use request code 621, so a successful return reloads the list.
     */
    @Override

    public final void onAction(RequestTags tag, LinkedHashSet selectedItems) {

        if (tag == RequestTags.REDIRECT) {

            Intent intent = new Intent(this, RedirectActivity.class);

            intent.putExtra("Selected_Approval_List", selectedItems);

            intent.setPackage(getPackageName());

            startActivityForResult(intent, 621);

        } else {

            startApprovalActivity(tag, selectedItems);

        }

    }

    /**
     * Adapter callback after checks change. For example, with 3 items checked the header reads the
     * list title followed by " ( 3 )" and the action bar shows; with none checked, both reset.
     */
    @Override

    public final void onRefresh() {

        LinkedHashSet selectedList = adapter.checkedItems;

        if (selectedList.size() > 0) {

            navigationInner.setVisibility(View.VISIBLE);

            // Only when exactly one item is checked does the list scroll to it, and only once per
            // selection, because scrolledToSelected stays true until every item is unchecked.
            if (selectedList.size() == 1 && !scrolledToSelected) {

                Iterator iterator = selectedList.iterator();

                // The position comes from the adapter's originalList, not from approvalList.
                final int index = adapter.originalList.indexOf(iterator.next());

                // Posted to the list view, so the scroll runs later on the UI thread rather than
                // inside this callback.
                findViewById(R.id.app_list_recycle)

                        .post(new Runnable() {

                            @Override

                            public void run() {

                                CustomRecyclerView appListView = findViewById(R.id.app_list_recycle);

                                appListView.smoothScrollToPosition(index);

                                scrolledToSelected = true;

                            }

                        });

            }

            subHeader.setText(getString(R.string.APPROVAL_LIST_HEADER) + " ( " + selectedList.size() + " )");

        } else {

            // Clearing the flag lets the next single selection scroll into view again.
            scrolledToSelected = false;

            subHeader.setText(getString(R.string.APPROVAL_LIST_HEADER));

            navigationInner.setVisibility(View.GONE);

        }

    }

    /**
     * Only a RESULT_OK for request code 621 counts. It unchecks every row, dismisses a visible
     * detail dialog and then rebuilds the list from the stored preference through setupList.
     */
    @Override

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 621

                && resultCode == RESULT_OK) {

            if (adapter != null) {

                // Clears the adapter's checked flags in place, leaving the array's length
                // unchanged.
                Arrays.fill(adapter.checked, false);

                adapter.notifyDataSetChanged();

                Fragment fragment = adapter.dialog;

                if (fragment != null && fragment.isVisible()) {

                    adapter.dialog.dismiss();

                }

            }

            setupList();

        }

    }

    @Override

    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.approve:


                // Both action buttons are disabled to stop a second launch while ApprovalActivity
                // opens; onResume enables them again.
                findViewById(R.id.approve).setEnabled(false);

                findViewById(R.id.app_reject).setEnabled(false);

                startApprovalActivity(RequestTags.APPROVE, adapter.checkedItems);

                break;

            case R.id.app_reject:


                findViewById(R.id.approve).setEnabled(false);

                findViewById(R.id.app_reject).setEnabled(false);

                startApprovalActivity(RequestTags.REJECT, adapter.checkedItems);

                break;

            case R.id.app_details:

                // Opened without a request code, so returning from the detail screen does not
                // reload the list.
                Intent intent = new Intent(this, ApprovalDetailActivity.class);

                intent.putExtra("Selected_Approval_List", adapter.checkedItems);

                intent.putExtra("Approval_List", (Serializable) approvalList);

                intent.setPackage(getPackageName());

                startActivity(intent);

                break;

            // Each tab sets itself bold and the other two regular, sorts approvalList in place,
            // and tells the adapter the tab index: 0 for due date, 1 for priority, 2 for status.
            case R.id.duedate_sort_tab:

                dueDateTab.setTypeface(boldTypeface);

                priorityTab.setTypeface(regularTypeface);

                statusTab.setTypeface(regularTypeface);

                if(approvalList!= null && !approvalList.isEmpty()) {

                    Collections.sort(approvalList, dateComparator);

                }

                adapter.selectTab(0);

                // An active query is run through the adapter filter again after the re-sort.
                if(searchQuery!= null) {

                    adapter.getFilter().filter(searchQuery);

                }

                break;

            case R.id.prio_sort_tab:

                priorityTab.setTypeface(boldTypeface);

                dueDateTab.setTypeface(regularTypeface);

                statusTab.setTypeface(regularTypeface);

                if(approvalList!= null && !approvalList.isEmpty()) {

                    Collections.sort(approvalList, priorityComparator);

                }

                adapter.selectTab(1);

                if(searchQuery!= null) {

                    adapter.getFilter().filter(searchQuery);

                }

                break;

            case R.id.status_sort_tab:

                statusTab.setTypeface(boldTypeface);

                priorityTab.setTypeface(regularTypeface);

                dueDateTab.setTypeface(regularTypeface);

                if(approvalList!= null && !approvalList.isEmpty()) {

                    Collections.sort(approvalList, statusComparator);

                }

                adapter.selectTab(2);

                if(searchQuery!= null) {

                    adapter.getFilter().filter(searchQuery);

                }

                break;

        }

    }

    /**
     * Sets only the status bar colour. The list itself is built in onStart, which runs after this.
     */
    @Override

    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(getColor(R.color.bg_blue_color));

    }

    @Override

    public final boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.account_menu, menu);
        // For "/itim" URLs, matched case-insensitively, a stored password config that enforces
        // challenge-response gives the second item of account_menu a warning icon and title. The
        // code relies on that item being at index 1.
        if (AppUtils.getStringPref(this, "BaseUrl").toLowerCase().contains("/itim")) {

            String configJsonStr = AppUtils.getStringPref(this, "ISIMPAsswordConfig");

            if (!TextUtils.isEmpty(configJsonStr)) {

                JsonParser parser = new JsonParser();

                JsonObject obj = (JsonObject) parser.parse(configJsonStr);

                Gson g = new Gson();

                PasswordConfig passwordConfig = g.fromJson(obj.getAsJsonObject(), PasswordConfig.class);

                if (passwordConfig.getPasswordConfigAttributes().isChallengeResponseEnforced()) {

                    menu.getItem(1).setIcon(getDrawable(R.drawable.settings_notice));

                    menu.getItem(1).setTitle(getString(R.string.settings_with_warning));

                } else {

                    menu.getItem(1).setIcon(getDrawable(R.drawable.settings));

                }

            }

        }

        final MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // Customize search text

        searchView.setQueryHint(getString(R.string.SEARCH));

        // Make search field fill the action bar

        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setIconifiedByDefault(true);

        // Set search field background color and size

        LinearLayout linearLayoutSearchView = searchView

                .findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_edit_frame", null, null));

        linearLayoutSearchView.setBackgroundColor(Color.WHITE);

        linearLayoutSearchView.setLayoutParams(new LinearLayout.LayoutParams(

                LinearLayout.LayoutParams.MATCH_PARENT,

                LinearLayout.LayoutParams.MATCH_PARENT));

        // Change searchView text and hint color

        View v = searchView

                .findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null));

        if (v != null) {

            EditText txt = v.findViewById(v.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));

            // Sets the text view's private cursor drawable resource to 0 through reflection. Any
            // exception is swallowed, and the cursor keeps its default look.
            try {

                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");

                f.setAccessible(true);

                f.set(txt, 0);

            } catch (Exception ignore) {

            }

            if (txt != null) {

                txt.setTextColor(Color.DKGRAY);

                txt.setCursorVisible(true);

                txt.setHint("");

                txt.setHintTextColor(Color.WHITE);

            }

        }

        ImageView searchIcon = searchView.

                findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null));

        searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.search_selected));

        //Set close icon

        ImageView closeButton = searchView.

                findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null));

        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.cross));

        // The close button clears the query text and collapses the search item. On non-"/igi/"
        // URLs it also rebuilds the adapter over approvalList and resets the empty text from "no
        // search results" to "no data".
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View view) {

                emptyView.setText(getString(R.string.NO_DATA_TO_DISPLAY));

                EditText et = findViewById(R.id.search_src_text);

                if (et != null) {

                    et.setText("");

                }

                searchView.setQuery("", false);

                searchView.onActionViewCollapsed();

                searchView.setIconifiedByDefault(false);

                searchItem.collapseActionView();

                adapter.resetFilteredList();

                if (AppUtils.getStringPref(ApprovalListActivity_new.this, "BaseUrl").contains("/igi/")) {

                    adapter.resetFilteredList();

                } else {

                    if(approvalList!= null) {

                        adapter = new ApprovalListAdapter(ApprovalListActivity_new.this, approvalList, ApprovalListActivity_new.this);

                    }

                    CustomRecyclerView recyclerView = findViewById(R.id.app_list_recycle);

                    recyclerView.setAdapter(adapter);

                    emptyView.setText(getString(R.string.NO_DATA_TO_DISPLAY));

                    emptyView.setContentDescription(getString(R.string.NO_DATA_TO_DISPLAY));

                    recyclerView.setEmptyView(emptyView);

                }

            }

        });

        return true;

    }

    /**
     * Handles the search and settings menu items and passes any other item to BaseActivity.
     */
    @Override

    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Every press of the search item installs the expand and collapse listeners and the query
        // listener again, replacing the earlier ones.
        if (id == R.id.action_search) {

            ((SearchView) item.getActionView()).setIconifiedByDefault(false);

            final SearchView searchView = (SearchView) item.getActionView();

            searchView.setIconifiedByDefault(false);

            item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

                @Override

                public boolean onMenuItemActionExpand(MenuItem item) {

                    // Focus and the soft keyboard are requested in a posted runnable, so they run
                    // after the expand callback has returned.
                    new Handler().post(new Runnable() {

                        @Override

                        public void run() {

                            searchView.requestFocus();

                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                            if (imm != null) {

                                imm.showSoftInput(searchView.findFocus(), 0);

                            }

                        }

                    });

                    return true;

                }

                @Override

                public boolean onMenuItemActionCollapse(MenuItem item) {

                    // On collapse, the toolbar and drawer toggle are set up again, then the filter
                    // is cleared the same way as on close.
                    Toolbar toolbar = findViewById(R.id.app_toolbar);

                    setupToolbar(toolbar);

                    DrawerLayout drawerLayout = findViewById(R.id.base_drawer_layout);

                    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(ApprovalListActivity_new.this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

                    toggle.setDrawerSlideAnimationEnabled(false);

                    drawerLayout.addDrawerListener(toggle);

                    toggle.syncState();


                    searchQuery = null;

                    adapter.resetFilteredList();

                    if (AppUtils.getStringPref(ApprovalListActivity_new.this, "BaseUrl").contains("/igi/")) {

                        adapter.resetFilteredList();

                    } else {

                        if(approvalList!= null) {

                            adapter = new ApprovalListAdapter(ApprovalListActivity_new.this, approvalList, ApprovalListActivity_new.this);

                        }

                        CustomRecyclerView recyclerView = findViewById(R.id.app_list_recycle);

                        recyclerView.setAdapter(adapter);

                        emptyView.setText(getString(R.string.NO_DATA_TO_DISPLAY));

                        emptyView.setContentDescription(getString(R.string.NO_DATA_TO_DISPLAY));

                        recyclerView.setEmptyView(emptyView);

                    }

                    return false;

                }

            });

            // Opening search unchecks every row, hides the action bar and resets the header, so no
            // hidden selection survives into the filtered view.
            Arrays.fill(adapter.checked, false);

            adapter.notifyDataSetChanged();

            subHeader.setText(getString(R.string.APPROVAL_LIST_HEADER));

            navigationInner.setVisibility(View.GONE);

            ((SearchView) item.getActionView()).setOnQueryTextListener(

                    new SearchView.OnQueryTextListener() {

                        // On "/igi/" URLs, a submitted query only filters the adapter locally.
                        // Other URLs send a server search when online; update handles
                        // SearchActivityResponse notifications by showing the list stored under
                        // "SearchActivityList".
                        @Override

                        public boolean onQueryTextSubmit(String query) {

                            searchQuery = query;

                            if (searchQuery != null) {

                                emptyView.setText(getString(R.string.NO_SEARCH_RESULTS));

                                emptyView.setContentDescription(getString(R.string.NO_SEARCH_RESULTS));

                                if (AppUtils.getStringPref(ApprovalListActivity_new.this, "BaseUrl").contains("/igi/")) {

                                    adapter.getFilter().filter(searchQuery);

                                } else if(AppUtils.isNetworkAvailable(ApprovalListActivity_new.this)){

                                    showProgressDialog(ApprovalListActivity_new.this);

                                    AuthRequestFactory.createRequest(ApprovalListActivity_new.this, AppUtils.getStringPref(ApprovalListActivity_new.this, "BaseUrl")).search(query);

                                }  else {

                                    showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR)

                                            , getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");

                                }

                            } else {

                                searchQuery = null;

                                adapter.resetFilteredList();

                                if (AppUtils.getStringPref(ApprovalListActivity_new.this, "BaseUrl").contains("/igi/")) {

                                    adapter.resetFilteredList();

                                } else {

                                    if(approvalList!= null) {

                                        adapter = new ApprovalListAdapter(ApprovalListActivity_new.this, approvalList, ApprovalListActivity_new.this);

                                    }

                                    CustomRecyclerView recyclerView = findViewById(R.id.app_list_recycle);

                                    recyclerView.setAdapter(adapter);

                                    emptyView.setText(getString(R.string.NO_DATA_TO_DISPLAY));

                                    emptyView.setContentDescription(getString(R.string.NO_DATA_TO_DISPLAY));

                                    recyclerView.setEmptyView(emptyView);

                                }

                            }
                            return true;


                        }

                        @Override

                        public boolean onQueryTextChange(String newText) {

                            // Only a cleared field acts here; typing text does nothing until the
                            // query is submitted.
                            if (newText.isEmpty()) {

                                searchQuery = null;

                                adapter.resetFilteredList();

                                if (AppUtils.getStringPref(ApprovalListActivity_new.this, "BaseUrl").contains("/igi/")) {

                                    adapter.resetFilteredList();

                                } else {

                                    if(approvalList!= null) {

                                        adapter = new ApprovalListAdapter(ApprovalListActivity_new.this, approvalList, ApprovalListActivity_new.this);

                                    }

                                    CustomRecyclerView recyclerView = findViewById(R.id.app_list_recycle);

                                    recyclerView.setAdapter(adapter);

                                    emptyView.setText(getString(R.string.NO_DATA_TO_DISPLAY));

                                    emptyView.setContentDescription(getString(R.string.NO_DATA_TO_DISPLAY));

                                    recyclerView.setEmptyView(emptyView);

                                }

                            }

                            return true;

                        }

                    });

            return true;

        }

        if (id == R.id.action_settings) {


            Intent intent = new Intent(this, SettingsActivity.class);

            intent.setPackage(getPackageName());

            startActivity(intent);

            return true;

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Enables approve and reject again after onClick disabled them to start ApprovalActivity.
     */
    @Override

    public final void onResume() {

        super.onResume();

        findViewById(R.id.approve).setEnabled(true);

        findViewById(R.id.app_reject).setEnabled(true);

    }

    /**
     * Registers this screen with the three response singletons, marks it as the current activity
     * in Identify, and registers the two receivers. It then rebuilds the options menu and the
     * list, so every return to this screen reloads the stored data.
     */
    @Override

    public final void onStart() {

        super.onStart();

        SearchActivityResponse.getInstance().addObserver(this);

        ActivityResponse.getInstance().addObserver(this);

        LogoutResponse.getInstance().addObserver(this);

        Identify.instance.currentActivity = this;

        navigationReceiver = new BroadcastReceiver() {

            @Override

            public final void onReceive(Context context, Intent intent) {

                navigationView = findViewById(R.id.base_nav_view);

                navigationView.setCheckedItem(AppUtils.selectedMenuId);

            }

        };

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("MenuItemSelectionChanged");

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        registerReceiver(navigationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        // The options menu is rebuilt so the settings icon reflects the password config currently
        // stored.
        invalidateOptionsMenu();

        tokenRefetchReceiver = new BroadcastReceiver() {

            @Override

            public final void onReceive(Context context, Intent intent) {

                // The force-password preference is checked first. Otherwise, only an intent whose
                // "isTokenRefetchSuccess" extra is false or missing shows a dialog, and a
                // successful refetch is ignored.
                if(AppUtils.getBoolPref(ApprovalListActivity_new.this,"is_From_Force_Pwd")) {

                    showMessage("!", getString(R.string.force_change_pwd_title),

                            getString(R.string.Force_change_pwd_msg), getString(R.string.OK), "Force_Pwd_Flag_Enabled");

                        }else if(!intent.getBooleanExtra("isTokenRefetchSuccess", false)) {

                    // Reads the ErrorModel sent in the "Token error" extra. Its message picks the
                    // dialog tag: "Error in fetching tokens" ends the session after invalidating
                    // tokens, "authError" logs out, "UnexpectedServerError" clears the session,
                    // and any other message gets "operationFailed".
                    ErrorModel error= (ErrorModel) intent.getSerializableExtra("Token error");

                    if(error.getMsg().

                            equals(getString(R.string.refresh_err_msg))) {

                        showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR)

                                , getString(R.string.refresh_err_msg), getString(R.string.OK), "Error in fetching tokens");

                    }else if(error.getMsg().

                            equals(getString(R.string.Auth_failure))) {

                        showMessage("!", getString(R.string.SESSION_TIME_OUT_TITLE), getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "authError");

                    }else if(error.getMsg().

                            equals("UnexpectedServerError")) {

                        showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR)

                                , getString(R.string.refresh_err_msg), getString(R.string.OK), "UnexpectedServerError");

                    }else {

                        showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR)

                                , error.getMsg(), getString(R.string.OK), "operationFailed");

                    }

                }

            }

        };

        IntentFilter filter = new IntentFilter();

        filter.addAction("SSOIGITOKENRefetched");

        registerReceiver(tokenRefetchReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        AppUtils.updateMenuSelection(this);

        setupList();

    }

    /**
     * Undoes each registration made in onStart, receivers first and then the observers.
     */
    @Override

    public final void onStop() {

        super.onStop();

        unregisterReceiver(navigationReceiver);

        unregisterReceiver(tokenRefetchReceiver);

        SearchActivityResponse.getInstance().deleteObserver(this);

        ActivityResponse.getInstance().deleteObserver(this);

        LogoutResponse.getInstance().deleteObserver(this);

    }

    @Override

    public final int getContentLayout() {

        return R.layout.activity_approval_list_new;

    }

    @Override

    public final int getSubHeaderTextRes() {

        return R.string.APPROVAL_LIST_HEADER;

    }

    /**
     * Assigns subHeader, which setupList and onRefresh read, so it has to run before them.
     */
    @Override

    public final void setupScreen() {

        subHeader = findViewById(R.id.app_sub_header);

        subHeader.setText(getString(R.string.APPROVAL_LIST_HEADER));

    }

    /**
     * Called for each observed response; the loading dialog is dismissed before handling it.
     */
    @Override

    public final void update(Observable o, Object data) {

        dismissProgressDialog();

        // An activity response rebuilds approvalList from the stored preference and attaches a new
        // adapter. The "/igi/" branch does this only when the preference is non-empty, and the
        // other branch swallows parse errors.
        if (o instanceof ActivityResponse) {

            if (AppUtils.getStringPref(this, "BaseUrl").contains("/igi/")) {

                if(!TextUtils.isEmpty(AppUtils.getStringPref(this, "ActivityList"))) {

                    JsonParser parser = new JsonParser();

                    JsonArray array = (JsonArray) parser.parse(AppUtils.getStringPref(this, "ActivityList"));

                    WorkFlowActivity[] items = new Gson().fromJson(array.getAsJsonArray(), WorkFlowActivity[].class);

                    approvalList = new ArrayList(Arrays.asList(items));

                    recyclerView.setAdapter(adapter = new ApprovalListAdapter(this, approvalList, this));

                }

            } else {

                try {

                JsonParser parser = new JsonParser();

                JsonArray array = (JsonArray) parser.parse(AppUtils.getStringPref(this, "ActivityList"));

                ToDoModel[] items = new Gson().fromJson(array.getAsJsonArray(), ToDoModel[].class);

                approvalList = new ArrayList(Arrays.asList(items));

                recyclerView.setAdapter(adapter = new ApprovalListAdapter(this, approvalList, this));

                } catch (RuntimeException e) {

                }

            }

        } else if (o instanceof SearchActivityResponse) {

            SearchActivityResponse response = (SearchActivityResponse) o;

            // A successful search shows searchAdapter over the stored results, with "no search
            // results" as the empty text.
            if (response.isSuccess()) {

                JsonParser parser = new JsonParser();

                JsonArray array = (JsonArray) parser.parse(AppUtils.getStringPref(this, "SearchActivityList"));

                ToDoModel[] items = new Gson().fromJson(array.getAsJsonArray(), ToDoModel[].class);

                searchList = Arrays.asList(items);

                searchAdapter = new ApprovalListAdapter(this, searchList, this);

                emptyView = findViewById(R.id.empty);

                emptyView.setPadding(0, 80, 0, 0);

                emptyView.setGravity(Gravity.CENTER_HORIZONTAL);

                CustomRecyclerView recyclerView = findViewById(R.id.app_list_recycle);

                recyclerView.setAdapter(searchAdapter);

                emptyView.setText(getString(R.string.NO_SEARCH_RESULTS));

                emptyView.setContentDescription(getString(R.string.NO_SEARCH_RESULTS));

                recyclerView.setEmptyView(emptyView);

            } else if(response.getmError().getMsg().equals(getString(R.string.Auth_failure))) {

                showMessage("!", getString(R.string.SESSION_TIME_OUT_TITLE), getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "authError");

            } else {

                showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR)

                        , response.getmError().getMsg(), getString(R.string.CONTINUE_BTN), "searcherror");

            }

        } else if(o instanceof LogoutResponse) {

            // After logout, the stored session keys and the account list are removed, and the
            // login screen opens with the back stack cleared.
            AppUtils.removePref(ApprovalListActivity_new.this, "JsessionID");

            AppUtils.removePref(ApprovalListActivity_new.this, "LTPAToken");

            AppUtils.removePref(ApprovalListActivity_new.this, "CSRFToken");

            AppUtils.removePref(ApprovalListActivity_new.this, "AccountsList");

            AppUtils.removePref(ApprovalListActivity_new.this, "UserID");

            dismissProgressDialog();

            Intent intent = new Intent(ApprovalListActivity_new.this, LoginActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            intent.setPackage(getPackageName());

            startActivity(intent);

            finish();

        }

    }

}
