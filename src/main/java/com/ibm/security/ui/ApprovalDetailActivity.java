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

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.model.ActivityDetailsResponse;
import com.ibm.security.model.AuthLiveData;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.LogoutResponse;
import com.ibm.security.model.PasswordConfig;
import com.ibm.security.model.ToDoModel;
import com.ibm.security.model.WorkFlowActivity;
import com.ibm.security.request.RequestTags;

import factory.AuthRequestFactory;
import approval.ApprovalRequest;
import app.auth.ApprovalDetailObserver;
import app.auth2.ApprovalDetailsViewModel;
import app.auth2.AuthViewModel;
import app.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

public class ApprovalDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Selected items in the order the incoming LinkedHashSet iterated them. Because they come from
     * a set, no two are equal, so indexOf(currentItem) always matches index.
     */
    public ArrayList approvalList;
    /**
     * Position of currentItem in approvalList. The arrow handlers change it by one before
     * showCurrentItem reads it.
     */
    public int index;
    public Object currentItem;
    /**
     * The full approval list from the intent, forwarded unchanged to ApprovalActivity on approve
     * and reject.
     */
    public List allApprovals;
    /**
     * Request code for both approve and reject launches. onActivityResult does not check it.
     */
    public int approveRequestCode = 45231;
    /**
     * Request code for both the redirect and the send-back launches.
     */
    public int redirectRequestCode = 50556;

    /**
     * The five view fields are looked up again on every populateViews call before use.
     */
    public ImageView navRight;
    public ImageView navLeft;
    public ImageView dot1;
    public ImageView dot2;
    public ImageView dot3;
    /**
     * Both receivers are created anew in each onStart and unregistered in onStop.
     */
    public BroadcastReceiver menuReceiver;
    public BroadcastReceiver tokenReceiver;
    @Override
    public final int getContentLayout() {
        return R.layout.activity_approval_detail;
    }

    @Override
    public final int getSubHeaderTextRes() {
        return R.string.DETAILS;
    }

    @Override
    public final void setupScreen() {
        // Both singletons call update() on this activity until onStop deletes the observers.
        ActivityDetailsResponse.getInstance().addObserver(this);
        LogoutResponse.getInstance().addObserver(this);
        //populate the approval list
        final Intent intent = getIntent();
        // Precondition: the set holds at least one item, because element 0 is read right after.
        // Copying it into an ArrayList allows access by index.
        final LinkedHashSet approvalSet = (LinkedHashSet) intent.getSerializableExtra("Selected_Approval_List");
        approvalList = new ArrayList();
        approvalList.addAll(0, approvalSet);
        allApprovals = (List) intent.getSerializableExtra("Approval_List");
        //populat the first item in the list
        index = 0;
        currentItem = approvalList.get(index);

        // populateViews assigns navRight, so it must run before the arrow is enabled below. It
        // also disables both arrows first.
        populateViews();
        if (approvalList.size() > 1) {
            findViewById(R.id.app_nav_ll).setVisibility(View.VISIBLE);
            // Re-enables the right arrow after populateViews, which in the "/igi/" branch leaves
            // both arrows disabled.
            navRight.setEnabled(true);

        } else {
            findViewById(R.id.app_nav_ll).setVisibility(View.GONE);
        }
    }

    /**
     * Called by the arrow handlers after index changes. It reloads currentItem and redraws every
     * field for it.
     */
    public final void showCurrentItem() {
        if (approvalList.size() > 1) {
            findViewById(R.id.app_nav_ll).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.app_nav_ll).setVisibility(View.GONE);
        }
        currentItem = approvalList.get(index);
        populateViews();
    }

    /**
     * Redraws the whole screen for currentItem. Approve and reject listeners are attached at the
     * end in both modes.
     */
    public final void populateViews() {
        navRight = findViewById(R.id.nav_right);
        navLeft = findViewById(R.id.nav_left);
        dot1 = findViewById(R.id.dot1);
        dot2 = findViewById(R.id.dot2);
        dot3 = findViewById(R.id.dot3);
        // Example: the second of three items gives the page string, then "2", then the of_cd
        // string, then "3", with no spaces added.
        findViewById(R.id.dot_ll).setContentDescription(getString(R.string.page)+(approvalList.indexOf(currentItem) + 1)+
                getString(R.string.of_cd)+ approvalList.size());
        // Everything is reset to the first-item state here. The non-"/igi/" branch then sets each
        // arrow and dot from index.
        navRight.setEnabled(false);
        navLeft.setEnabled(false);
        dot1.setEnabled(true);
        dot2.setEnabled(false);
        dot3.setEnabled(false);
        navRight.setOnClickListener(this);
        navLeft.setOnClickListener(this);
        findViewById(R.id.req_no_lbl).setContentDescription(getString(R.string.REQUEST_cd));
        ((Button) findViewById(R.id.approve)).setTransformationMethod(null);  // Keep the button text's own case
        ((Button) findViewById(R.id.app_reject)).setTransformationMethod(null);
        ((Button) findViewById(R.id.redirect)).setTransformationMethod(null);
        Locale locale = getResources().getConfiguration().locale;
        if (approvalList.size() > 1) {
            // Example: index 1 of 3 gives the REQUEST_DETAILS string followed by " (2 " + of_cd +
            // " 3)". A single item shows only the title.
            setSubHeader(getString(R.string.REQUEST_DETAILS) + " ("+(approvalList.indexOf(currentItem) + 1)+" "+getString(R.string.of_cd)
                    +" "+approvalList.size()+")");

        } else {
            setSubHeader(getString(R.string.REQUEST_DETAILS));

        }
        // The mode test is case-sensitive here, unlike the lowercased "/itim" test in
        // onCreateOptionsMenu.
        if(AppUtils.getStringPref(this,"BaseUrl").contains("/igi/")){
            navLeft.setEnabled(false);
            navRight.setEnabled(false);
            findViewById(R.id.entitlement_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.application_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.grp_ll).setVisibility(View.VISIBLE);
            // In this mode every item must be a WorkFlowActivity, or this cast throws.
            WorkFlowActivity workFlowActivity = (WorkFlowActivity)currentItem;
            ApprovalRequest approvalRequest = AuthRequestFactory.createRequest(this , AppUtils.getStringPref(this,"BaseUrl"));
            if (AppUtils.isNetworkAvailable(ApprovalDetailActivity.this)) {
                showProgressDialog(this);

                // The view model is shared through a static field and created only the first time
                // it is needed.
                if (ApprovalDetailsViewModel.instance == null) {
                    ApprovalDetailsViewModel.instance = new ApprovalDetailsViewModel();
                }
                ApprovalDetailsViewModel approvalDetailsViewModel = ApprovalDetailsViewModel.instance;
                // A fresh LiveData per call means the observer below sees only this item's fetch.
                // Observing after the request starts still delivers a value that is already set,
                // because LiveData replays its latest value to a new active observer.
                approvalDetailsViewModel.liveData = new MutableLiveData<>();
                approvalRequest.fetchActivityDetails(approvalDetailsViewModel, workFlowActivity.getId());
                approvalDetailsViewModel.liveData.observe(this,new ApprovalDetailObserver(this));
            } else {
                //Network not Available
                dismissProgressDialog();
                // Offline: the loading dialog is dismissed and the locally known fields below are
                // still filled. The "NetworkRequest" tag has no case of its own in onButtonClick.
                showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
            }
            // The label follows the same test as the redirect click. With a redirect user id the
            // button shows LBL5 and leads to send-back; without one it shows LBL4 and leads to
            // RedirectActivity.
            if(!TextUtils.isEmpty(((WorkFlowActivity) currentItem).getRedirectUserid())){
                ((Button) findViewById(R.id.redirect)).setText(getString(R.string.APPROVALLISTING_FOOTER_LBL5));
                findViewById(R.id.redirect).setContentDescription(getString(R.string.APPROVALLISTING_FOOTER_LBL5));
            }else {
                ((Button) findViewById(R.id.redirect)).setText(getString(R.string.APPROVALLISTING_FOOTER_LBL4));
                findViewById(R.id.redirect).setContentDescription(getString(R.string.APPROVALLISTING_FOOTER_LBL4));
            }
            WorkFlowActivity request=(WorkFlowActivity) currentItem ;
            // In the other mode the redirect button is hidden and gets no listener.
            findViewById(R.id.redirect).setOnClickListener(this);
            ((TextView) findViewById(R.id.due_date)).setText(request.getDuedate(locale)[0] + " " + request.getDuedate(locale)[1]);
            ((TextView) findViewById(R.id.req_no)).setText(request.getId());
            ((TextView) findViewById(R.id.status)).setText(AppUtils.getStatusText(ApprovalDetailActivity.this, request.getRequestStatus()));
            String applicant = "";
            String beneficiary = "";
            // For these locales the surname comes first. Each non-empty name part is followed by
            // a space, and the bracketed code comes last.
            if (Locale.getDefault().toString().contains("ja_") | Locale.getDefault().toString().contains("ko_") |
                    Locale.getDefault().toString().contains("zh_") | Locale.getDefault().toString().contains("hu_")) {
                beneficiary = (TextUtils.isEmpty(request.getBeneficiarySurname())?"":request.getBeneficiarySurname() + " ")
                        + (TextUtils.isEmpty(request.getBeneficiaryName())?"":request.getBeneficiaryName() + " ");

                applicant = (TextUtils.isEmpty(request.getApplicantSurname())?"":request.getApplicantSurname() + " ")
                        + (TextUtils.isEmpty(request.getApplicantName())?"":request.getApplicantName() + " ");
            } else {
                // Example: name "Ana", surname "Lee", code "X1" gives "Ana Lee [X1]". For the four
                // listed locales it gives "Lee Ana [X1]". With both parts empty it gives just
                // "[X1]".
                beneficiary = (TextUtils.isEmpty(request.getBeneficiaryName())?"":request.getBeneficiaryName() + " ")
                        + (TextUtils.isEmpty(request.getBeneficiarySurname())?"":request.getBeneficiarySurname() + " ");

                applicant = (TextUtils.isEmpty(request.getApplicantName())?"":request.getApplicantName() + " ")
                        + (TextUtils.isEmpty(request.getApplicantSurname())?"":request.getApplicantSurname() + " ");
            }
            ((TextView) findViewById(R.id.applicant)).setText(applicant + "[" + request.getApplicantCode() + "]");
            ((TextView) findViewById(R.id.beneficiary)).setText(beneficiary + "[" + request.getBeneficiaryCode() + "]");
            // An empty action-type text is shown as "-" and read out with the dash_cd string.
            String acttype = AppUtils.getActionTypeText(ApprovalDetailActivity.this, ((WorkFlowActivity) currentItem).getReqtype());
            ((TextView) findViewById(R.id.app_type)).setText(TextUtils.isEmpty(acttype)?"-":acttype);
            ((TextView) findViewById(R.id.app_type)).setContentDescription(TextUtils.isEmpty(acttype)?getString(R.string.dash_cd):acttype);
            findViewById(R.id.instruction_ll).setVisibility(View.GONE);

        }else {
            findViewById(R.id.redirect).setVisibility(View.GONE);
            // Example with five items: index 2 enables both arrows and only dot2, index 4 enables
            // only the left arrow and dot3. A single item enables neither arrow and both dot1 and
            // dot3.
            navRight.setEnabled(approvalList.size() > index + 1);
            navLeft.setEnabled(index > 0);
            dot1.setEnabled(index == 0);
            dot2.setEnabled(index >= 1 && index < approvalList.size() - 1);
            dot3.setEnabled(index == approvalList.size() - 1);
            ((TextView) findViewById(R.id.comments_lbl)).setText(R.string.justification);
            // Without a justification the comments view is swapped for a placeholder view, so one
            // of the two is always visible.
            if (TextUtils.isEmpty(((ToDoModel) currentItem).getRequest().getJustification())) {
                findViewById(R.id.comments).setVisibility(View.GONE);
                findViewById(R.id.dummy_comments).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.comments).setVisibility(View.VISIBLE);
                findViewById(R.id.dummy_comments).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.comments)).setText(((ToDoModel) currentItem).getRequest().getJustification().trim());
                findViewById(R.id.comments).setContentDescription(((ToDoModel) currentItem).getRequest().getJustification().trim());
            }
            findViewById(R.id.instruction_ll).setVisibility(View.VISIBLE);
            // Instructions follow the same rule as the justification: the text is trimmed when
            // present, and the placeholder is shown when it is empty.
            if (TextUtils.isEmpty(((ToDoModel) currentItem).getAttributes().getInstructions())) {
                findViewById(R.id.instruction).setVisibility(View.GONE);
                findViewById(R.id.dummy_instructions).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.instruction).setVisibility(View.VISIBLE);
                findViewById(R.id.dummy_instructions).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.instruction)).setText(((ToDoModel) currentItem).getAttributes().getInstructions().trim());
                findViewById(R.id.instruction).setContentDescription(((ToDoModel) currentItem).getAttributes().getInstructions().trim());
            }
            ((TextView) findViewById(R.id.due_date)).setText(((ToDoModel) currentItem).getDuedate(locale)[0] + " " + ((ToDoModel) currentItem).getDuedate(locale)[1]);
            ((TextView) findViewById(R.id.req_no)).setText(((ToDoModel) currentItem).getAttributes().getWorkitemId());
            ((TextView) findViewById(R.id.status)).setText(((ToDoModel) currentItem).getAttributes().getStatus().getText());
            ((TextView) findViewById(R.id.applicant)).setText(((ToDoModel) currentItem).getAttributes().getRequesterName());
            ((TextView) findViewById(R.id.beneficiary)).setText(((ToDoModel) currentItem).getAttributes().getRequesteeName());
            ((TextView) findViewById(R.id.app_type)).setText(((ToDoModel) currentItem).getAttributes().getName());
        }
        findViewById(R.id.approve).setOnClickListener(this);
        findViewById(R.id.app_reject).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        LinkedHashSet curent;
        Intent intent;
        // The arrows are disabled at once so a second tap cannot move index again before
        // populateViews sets their state for the new position.
        switch (v.getId()) {
            case R.id.nav_right:
                findViewById(R.id.nav_right).setEnabled(false);
                //load next
                index++;
                showCurrentItem();
                break;

            case R.id.nav_left:
                findViewById(R.id.nav_left).setEnabled(false);
                //load prev
                index--;
                showCurrentItem();
                break;

            // Only the item on screen is sent, as a one-element set. The full list goes along
            // as "Approval_List".
            case R.id.approve:
                intent = new Intent(ApprovalDetailActivity.this, ApprovalActivity.class);
                curent = new LinkedHashSet();
                curent.add(currentItem);
                // The receiving activity reads this key, so it sees a one-item set holding only
                // the item on screen.
                intent.putExtra("Selected_Approval_List", curent);
                intent.putExtra("Approval_List", (Serializable) allApprovals);
                RequestTags.APPROVE.addToIntent(intent);
                //Approve start activity for result
                intent.setPackage(getPackageName());
                startActivityForResult(intent, approveRequestCode);
                break;

            case R.id.app_reject:
                intent = new Intent(ApprovalDetailActivity.this, ApprovalActivity.class);
                curent = new LinkedHashSet();
                curent.add(currentItem);
                intent.putExtra("Selected_Approval_List", curent);
                intent.putExtra("Approval_List", (Serializable) allApprovals);
                RequestTags.REJECT.addToIntent(intent);
                intent.setPackage(getPackageName());
                startActivityForResult(intent, approveRequestCode);
                break;

            // Redirect sends only the one-item set. Unlike approve and reject, it does not forward
            // the full approval list.
            case R.id.redirect:
                LinkedHashSet redirecting = new LinkedHashSet();
                redirecting.add(currentItem);
                // An item with no redirect user id yet goes to RedirectActivity. One that already
                // has one is sent back through ApprovalActivity with the SENDBACK tag.
                if(TextUtils.isEmpty(((WorkFlowActivity) currentItem).getRedirectUserid())) {
                    intent = new Intent(ApprovalDetailActivity.this, RedirectActivity.class);
                    intent.putExtra("Selected_Approval_List", redirecting);
                    RequestTags.REDIRECT.addToIntent(intent);
                    intent.setPackage(getPackageName());
                    startActivityForResult(intent, redirectRequestCode);
                }else{
                    intent = new Intent(ApprovalDetailActivity.this, ApprovalActivity.class);
                    intent.putExtra("Selected_Approval_List", redirecting);
                    RequestTags.SENDBACK.addToIntent(intent);
                    intent.setPackage(getPackageName());
                    startActivityForResult(intent, redirectRequestCode);
                }
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The window must draw the system bar background and not be translucent, or the status bar
        // colour set next has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getColor(R.color.bg_blue_color));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.approval_details_menu, menu);

        // Only for "/itim" base URLs is the first menu item marked from the stored password
        // configuration. onStart calls invalidateOptionsMenu, so this check runs again each time
        // the screen returns.
        if (AppUtils.getStringPref(this, "BaseUrl").toLowerCase().contains("/itim")) {
            String resp = AppUtils.getStringPref(this, "ISIMPAsswordConfig");
            // With no stored configuration the inflated default icon and title are kept.
            if (!TextUtils.isEmpty(resp)) {

                JsonParser parser = new JsonParser();
                JsonObject jsonobject = (JsonObject) parser.parse(resp);

                Gson gson = new Gson();
                PasswordConfig passwordConfig = gson.fromJson(jsonobject, PasswordConfig.class);
                // If challenge responses are enforced, the settings item gets a notice icon and a
                // warning title. Otherwise only the plain icon is set.
                if (passwordConfig.getPasswordConfigAttributes().isChallengeResponseEnforced()) {
                    menu.getItem(0).setIcon(getDrawable(R.drawable.settings_notice));
                    menu.getItem(0).setTitle(getString(R.string.settings_with_warning));
                } else {
                    menu.getItem(0).setIcon(getDrawable(R.drawable.settings));
                }

            }
        }
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent intent = new Intent(ApprovalDetailActivity.this, SettingsActivity.class);
            intent.setPackage(getPackageName());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        super.onNavigationItemSelected(item);
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Logs are uploaded every time the screen pauses, but only while the logging preference is
        // set.
        if (AppUtils.getBoolPref(this, "isAllowedLogging")) {
            new AppUtils.LogUploadTask(this).execute();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void update(Observable observable, Object data) {
        // Any notification dismisses the progress dialog. An activity-details notification does nothing
        // more.
        dismissProgressDialog();
        // Logout clears the stored session tokens, account list and user id. It then opens the
        // login screen in a cleared task, so this screen cannot be returned to with Back.
        if (observable instanceof LogoutResponse) {
            AppUtils.removePref(this, "JsessionID");
            AppUtils.removePref(this, "LTPAToken");
            AppUtils.removePref(this, "CSRFToken");
            AppUtils.removePref(this, "AccountsList");
            AppUtils.removePref(this, "UserID");
            dismissProgressDialog();
            final Intent intent = new Intent(ApprovalDetailActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setPackage(getPackageName());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Records this activity as the current one on the shared Identify instance.
        Identify.instance.currentActivity = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MenuItemSelectionChanged");
        menuReceiver =new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On a menu selection broadcast, the drawer's checked item is synced to the shared
                // selected menu id.
                navigationView = findViewById(R.id.base_nav_view);
                navigationView.setCheckedItem(AppUtils.selectedMenuId);
            }
        };
        registerAppReceiver(menuReceiver,intentFilter);
        AppUtils.updateMenuSelection(this);
        invalidateOptionsMenu();
        IntentFilter filter=new IntentFilter();
        filter.addAction("SSOIGITOKENRefetched");
        tokenReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A pending forced password change takes priority over any refetch result in the
                // broadcast.
                if(AppUtils.getBoolPref(ApprovalDetailActivity.this, "is_From_Force_Pwd")){
                    showMessage("!",
                            getString(R.string.force_change_pwd_title),
                            getString(R.string.Force_change_pwd_msg),
                            getString(R.string.OK),
                            "Force_Pwd_Flag_Enabled");
                }else if (!intent.getBooleanExtra("isTokenRefetchSuccess",false)) {
                    ErrorModel error = (ErrorModel) intent.getSerializableExtra("Token error");
                    // The error text chooses the message tag. "Error in fetching tokens",
                    // "authError" and "UnexpectedServerError" each have a case in onButtonClick;
                    // "operationFailed" does not, so only the base handling runs for it.
                    if (error.getMsg().equals(getString(R.string.refresh_err_msg))) {
                        showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.refresh_err_msg),
                                getString(R.string.OK), "Error in fetching tokens");
                    } else if (error.getMsg().equals(getString(R.string.Auth_failure))) {
                        showMessage("!",
                                getString(R.string.SESSION_TIME_OUT_TITLE),
                                getString(R.string.SESSION_TIME_OUT_DETAILS),
                                getString(R.string.OK),
                                "authError");
                    }else if (error.getMsg().equals("UnexpectedServerError")) {
                        showMessage(": (",
                                getString(R.string.APPROVAL_ACTION_ERROR),
                                getString(R.string.refresh_err_msg),
                                getString(R.string.OK), "UnexpectedServerError");
                    } else {
                        showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), error.getMsg(),
                                getString(R.string.OK), "operationFailed");
                    }
                }
            }
        };
        registerAppReceiver(tokenReceiver,filter);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 on, the receiver is registered as not exported, so broadcasts sent by other
        // apps are not delivered to it. Older versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // These calls pair with the registrations in onStart. Unregistering a receiver that is not
        // registered throws, so the two methods must stay balanced.
        unregisterReceiver(menuReceiver);
        unregisterReceiver(tokenReceiver);

        // These calls pair with the addObserver calls in setupScreen.
        ActivityDetailsResponse.getInstance().deleteObserver(this);
        LogoutResponse.getInstance().deleteObserver(this);
    }

    @Override
    public final void onButtonClick(String event) {
        super.onButtonClick(event);
        switch (event) {
            case "authError":
                logout();
                break;
            // The session is cleared at once, without calling the server, before the QR code
            // screen replaces the task.
            case "UnexpectedServerError":
                AppUtils.clearSession(this);
                final Intent intent = new Intent(ApprovalDetailActivity.this, QRCodeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setPackage(getPackageName());
                startActivity(intent);
                finish();
                break;
            // With a network, the tokens are invalidated first. On the first result, whether or
            // not it succeeded, the session is cleared and the QR code screen opens in a cleared
            // task.
            case "Error in fetching tokens":
                // Without a network, nothing is cleared and the connection error is shown instead.
                if(AppUtils.isNetworkAvailable(this)) {
                    showProgressDialog(this);
                    final ApprovalRequest approvalRequest = AuthRequestFactory.createRequest(this, AppUtils.getStringPref(this, "BaseUrl"));
                    AuthViewModel authViewModel = AuthViewModel.getInstance(this);
                    LiveData<AuthLiveData> res = authViewModel.invalidateTokens(approvalRequest);
                    res.observe(ApprovalDetailActivity.this, new Observer<AuthLiveData>() {

                        @Override
                        public void onChanged(AuthLiveData authLiveData) {
                            dismissProgressDialog();
                            AppUtils.clearSession(ApprovalDetailActivity.this);
                            final Intent intent = new Intent(ApprovalDetailActivity.this, QRCodeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.setPackage(getPackageName());
                            startActivity(intent);
                            finish();

                        }
                    });
                } else {
                    //Network not Available
                    dismissProgressDialog();
                    showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
                }
                break;
        }
    }
}
