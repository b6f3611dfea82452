/*
 * Runs the screen where a user adds a comment and confirms one action on approval items picked on
 * an earlier screen: approve, reject, redirect or send back. onCreate reads the selected items,
 * the full list and the request tag from the launching intent, sets the screen texts and registers
 * the activity with the ISIMActResponse and RedirectionResponse singletons. onClick copies the
 * comment into each selected item, checks justification rules and sends the action through a
 * request built from the "BaseUrl" preference. Approve and reject results arrive through LiveData,
 * and the update method handles notifications from the two singletons. On success the handled
 * items are removed from approvalList and the rest are saved as JSON under "ActivityList". Every
 * outcome ends in a non-cancelable dialog whose tag tells onButtonClick whether to finish, log out
 * or switch screens.
 */
package com.ibm.security.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.AuthFailureError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.igi.TokenManager;
import com.ibm.security.model.AuthLiveData;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ISIMActResponse;
import com.ibm.security.model.RedirectUserDetails;
import com.ibm.security.model.RedirectionResponse;
import com.ibm.security.model.ToDoModel;
import com.ibm.security.model.WorkFlowActivity;
import com.ibm.security.request.RequestTags;

import factory.AuthRequestFactory;
import app.auth2.ApprovalActionViewModel;
import app.util.AppUtils;
import approval.ApprovalRequest;
import app.base.BaseActivity2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * This Activity is used to display the approve/Reject screen and to approve or
 * reject the ISIM approvals
 *
 *
 */
public class ApprovalActivity extends BaseActivity2 implements Observer, View.OnClickListener,
        AlertDialogFragment.DialogListener, Thread.UncaughtExceptionHandler {

    /** Variable for Editbox used to enter comments */
    public EditText commentEdit;

    /**
     * List of approvals which are checked (this may have list of approvals
     * selected either by Approval list screen or Approval Detail Screen)
     */
    public ArrayList selectedApprovals;
    /** Full list of approvals shown in the Approval list screen */
    public List approvalList;
    /**
     * Request tag for this activity to know whether it's for approve, reject,
     * redirect or send back
     */
    public RequestTags requestTag;

    /** This variable holds the details of Re-direction */
    public RedirectUserDetails redirectDetails;

    /** The alert dialog currently shown */
    public Fragment dialogFragment;


    /** This Broadcast receiver receives the response of IGI Tokens refetch */
    public BroadcastReceiver refetchReceiver;

    /**
     * Observer callback for the two response singletons. It branches on the runtime type of the
     * notifying object, so other Observable types fall through and only the optional log upload
     * runs. Each branch hides the progress dialog first, then shows exactly one result dialog.
     */
    @Override
    public final void update(Observable observable, Object data) {
        // When the "isAllowedLogging" preference is true, every notification starts a new log
        // upload task, whatever the outcome of the action.
        if (AppUtils.getBoolPref(this, "isAllowedLogging")) {
            AppUtils.LogUploadTask mLogUploadTask = new AppUtils.LogUploadTask(this);
            mLogUploadTask.execute();
        }
        // Approve and reject results reported through the ISIMActResponse singleton.
        if (observable instanceof ISIMActResponse) {

            hideProgress();
            // Collects the items removed from approvalList. Its size is compared with the number
            // of selected items so the scan can stop once all of them have been found.
            ArrayList rem = new ArrayList<>();
            ISIMActResponse actResp = (ISIMActResponse) observable;
            // On success the handled items are dropped from the local list, so the caller's list
            // no longer shows them after this screen finishes.
            if (actResp.isSuccess()) {
                if (AppUtils.getStringPref(this, "BaseUrl").contains("/igi/")) {
                    // Worked example: list ids [A,B,C], selected [B,C]. At i=0, A matches nothing.
                    // At i=1, B is removed, the list becomes [A,C] and i drops to 0; rem has size
                    // 1, so the scan goes on. At i=1, C is removed and rem reaches size 2, which
                    // ends the scan.
                    for (int i = 0; i < approvalList.size(); i++) {
                        for (int j = 0; j < selectedApprovals.size(); j++) {
                            if (((WorkFlowActivity) approvalList.get(i)).getId().equals(
                                    ((WorkFlowActivity) selectedApprovals.get(j)).getId())) {
                                rem.add(approvalList.remove(i));
                                // recheck this index, it now holds the next element
                                i--;
                                break;
                            }

                        }
                        // The stop check counts removals, not distinct ids. If approvalList holds
                        // the same id twice, the scan can stop before it reaches a selected item
                        // that appears later.
                        if (rem.size() == selectedApprovals.size()) {
                            break;
                        }

                    }
                } else {
                    for (int i = 0; i < approvalList.size(); i++) {
                        for (int j = 0; j < selectedApprovals.size(); j++) {
                            if (((ToDoModel) approvalList.get(i)).getAttributes().getId()
                                    .equals(((ToDoModel) selectedApprovals.get(j)).getAttributes().getId())) {
                                rem.add(approvalList.remove(i));
                                // recheck this index, it now holds the next element
                                i--;
                                break;
                            }

                        }
                        if (rem.size() == selectedApprovals.size()) {
                            break;
                        }

                    }
                }

                // Saves the shortened list as a JSON array under "ActivityList". The redirect
                // branch below reads this preference back, so it must stay a JSON array of
                // activities.
                AppUtils.putStringPref(this, "ActivityList",
                        new Gson().toJson(approvalList.toArray()));
                // APPROVE shows the approval-specific success text. Any other tag that reaches
                // this branch shows the generic action text.
                if (requestTag == RequestTags.APPROVE) {
                    showDialog(": )", getString(R.string.request_submitted),
                            getString(R.string.APPROVAL_ACTION_SUCCESSFULL_APPROVAL_POPUP),
                            getString(R.string.CONTINUE_BTN), "ApprovalSuccess");
                } else {
                    showDialog(": )", getString(R.string.request_submitted),
                            getString(R.string.APPROVAL_ACTION_POPUP), getString(R.string.CONTINUE_BTN),
                            "ApprovalSuccess");
                }

            } else if (actResp.getError().getMsg().equalsIgnoreCase(getString(R.string.Auth_failure))) {
                // Reached when the error message equals the Auth_failure string, ignoring case.
                // With a stored AccessToken, a delegator session falls back to self mode;
                // otherwise the IGI token is refetched. The "operationFailed" dialog then closes
                // the screen when dismissed.
                if (!TextUtils.isEmpty(AppUtils.getStringPref(this, "AccessToken"))) {
                    if (AppUtils.getBoolPref(this, "is_Acting_as_Delegator")) {
                        showDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                getString(R.string.fallback_to_Selfmode), getString(R.string.OK),
                                "AuthError in Delagate");
                    } else {
                        showDialog("!", getString(R.string.refreshing_data_hdr),
                                getString(R.string.auth_token_msg), getString(R.string.OK), "operationFailed");
                        // Starts the token refetch. The receiver registered in onStart handles the
                        // SSOIGITOKENRefetched broadcast, and may show a second dialog on top of
                        // this one.
                        TokenManager.refetchIgiToken(this);
                    }
                } else if (AppUtils.getStringPref(this, "BaseUrl").contains("/igi/")) {
                    // No AccessToken but an IGI server: the IGI token is refreshed instead of
                    // refetched, and the same closing dialog is shown.
                    showDialog("!", getString(R.string.refreshing_data_hdr),
                            getString(R.string.auth_token_msg), getString(R.string.OK), "operationFailed");
                    TokenManager.refreshIgiToken(this);
                } else {
                    // Any other server has no refresh path here. The "AuthError" tag makes
                    // onButtonClick clear the session preferences and return to login.
                    showDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                            getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK),
                            "AuthError");
                }
            } else {
                // Non-auth failures also end the screen: the "approvalerror" tag finishes with
                // RESULT_CANCELED. Only the message text depends on the tag.
                if (requestTag == RequestTags.APPROVE) {
                    showDialog(": (", getString(R.string.request_failed),
                            getString(R.string.ERROR_ON_APPROVALS), getString(R.string.CONTINUE_BTN),
                            "approvalerror");
                } else {
                    showDialog(": (", getString(R.string.request_failed),
                            getString(R.string.APPROVAL_ACTION_PASSWORD_MESSAGE), getString(R.string.CONTINUE_BTN),
                            "approvalerror");
                }
            }

        } else if (observable instanceof RedirectionResponse) {
            // Redirect and send-back results, reported through the RedirectionResponse singleton.
            hideProgress();
            RedirectionResponse reDirectionResponse = (RedirectionResponse) observable;
            if (reDirectionResponse.isSuccess()) {
                /** Updating the local activities list */
                JsonParser parser = new JsonParser();
                // The local list is rebuilt from the saved "ActivityList" JSON, not from the
                // intent extra, and is always parsed as WorkFlowActivity objects. This branch
                // therefore assumes the list was saved in IGI form.
                JsonArray storedActivities = (JsonArray) parser
                        .parse(AppUtils.getStringPref(this, "ActivityList"));
                Gson gson = new Gson();
                WorkFlowActivity[] activities = gson.fromJson(storedActivities.getAsJsonArray(), WorkFlowActivity[].class);
                // Replaces the list received in onCreate, so later code works on the copy loaded
                // from preferences.
                approvalList = new ArrayList<>();
                approvalList.addAll(Arrays.asList(activities));

                /** Removing Selected Approval From LocalList */

                LinkedHashSet selectedSet = (LinkedHashSet) getIntent().getSerializableExtra("Selected_Approval_List");
                // Rebuilds selectedApprovals from the intent set when present. If the extra is
                // missing, the list built in onCreate is kept.
                if (selectedSet != null) {
                    selectedApprovals = new ArrayList<>();
                    selectedApprovals.addAll(0, selectedSet);
                }
                // Only the first selected item is matched, because redirect and send back in
                // onClick act on selectedApprovals.get(0) alone. Every entry with that id is
                // removed, not just the first one.
                try {
                    for (int i = 0; i < approvalList.size(); i++) {
                        if (((WorkFlowActivity) approvalList.get(i)).getId()
                                .equals(((WorkFlowActivity) selectedApprovals.get(0)).getId())) {
                            // Removing at i and then decrementing means the loop's increment
                            // revisits the same index, which now holds the next element. Example:
                            // ids [X,Y,Y] with selected Y removes both Y entries.
                            approvalList.remove(i--);
                        }
                    }
                } catch (ClassCastException e) {
                }

                // Saves the reduced list in the same JSON form it was read in, so the next read of
                // "ActivityList" sees the update.
                AppUtils.putStringPref(this, "ActivityList",
                        new Gson().toJson(approvalList.toArray()));

                // The tag picks the message: REDIRECT gets the redirect text, and any other tag
                // gets the send-back text.
                if (requestTag == RequestTags.REDIRECT) {

                    showDialog(": )", getString(R.string.request_submitted),
                            getString(R.string.REDIRECTION_SUCCESS_MSG), getString(R.string.CONTINUE_BTN),
                            "ApprovalSuccess");
                } else {

                    showDialog(": )", getString(R.string.request_submitted),
                            getString(R.string.SENDBACK_ACTIONS_SUCCESSFULLY_APPROVED), getString(R.string.CONTINUE_BTN),
                            "ApprovalSuccess");

                }

            } else {


                // Same auth failure handling as the approve/reject branch, but the error comes
                // from getmError().
                if (reDirectionResponse.getmError().getMsg().equalsIgnoreCase(getString(R.string.Auth_failure))) {

                    // A stored AccessToken leads to either the delegator fallback dialog or a
                    // token refetch, as in the approve/reject branch above.
                    if (!TextUtils.isEmpty(AppUtils.getStringPref(this, "AccessToken"))) {
                        if (AppUtils.getBoolPref(this, "is_Acting_as_Delegator")) {
                            showDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                    getString(R.string.fallback_to_Selfmode), getString(R.string.OK),
                                    "AuthError in Delagate");
                        } else {
                            showDialog("!", getString(R.string.refreshing_data_hdr),
                                    getString(R.string.auth_token_msg), getString(R.string.OK), "operationFailed");
                            // The refetch result comes back as a broadcast, handled by the
                            // receiver set up in onStart.
                            TokenManager.refetchIgiToken(this);
                        }
                    } else if (AppUtils.getStringPref(this, "BaseUrl").contains("/igi/")) {
                        // No AccessToken on an IGI server: refresh the IGI token and close the
                        // screen when the dialog is dismissed.
                        showDialog("!", getString(R.string.refreshing_data_hdr),
                                getString(R.string.auth_token_msg), getString(R.string.OK), "operationFailed");
                        TokenManager.refreshIgiToken(this);
                    } else {
                        // Any other server cannot refresh here, so the session timeout dialog
                        // sends the user back to login.
                        showDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK),
                                "AuthError");
                    }

                } else {
                    // Failure text depends on the tag. Both messages use the "approvalerror" tag,
                    // which finishes with RESULT_CANCELED.
                    if (requestTag == RequestTags.REDIRECT) {
                        showDialog(": (", getString(R.string.request_failed),
                                getString(R.string.ERROR_ON_REDIRECT), getString(R.string.CONTINUE_BTN),
                                "approvalerror");

                    } else {
                        showDialog(": (", getString(R.string.request_failed),
                                getString(R.string.ERROR_ON_SENDBACK), getString(R.string.CONTINUE_BTN),
                                "approvalerror");
                    }
                }

            }
        }
    }

    /**
     * Sets up the layout of the activity
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_approval);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // Both singletons now notify update(). RedirectionResponse is unregistered in onDestroy
        // and ISIMActResponse in onStop.
        RedirectionResponse.getInstance().addObserver(this);
        ISIMActResponse.getInstance().addObserver(this);


        /** Fetching the list of approvals selected by the user */
        LinkedHashSet selectedSet = (LinkedHashSet) getIntent().getSerializableExtra("Selected_Approval_List");
        // Copies the LinkedHashSet in its iteration order, so index 0 is the first item selected.
        // The "Selected_Approval_List" extra is required: addAll with a null set throws
        // NullPointerException.
        selectedApprovals = new ArrayList<>();
        selectedApprovals.addAll(0, selectedSet);
        // The full list is taken from the intent as is. The success paths remove items from it in
        // place.
        approvalList = (List) getIntent().getSerializableExtra("Approval_List");

        /**
         * Depending upon tag in bundle displaying the screen for either
         * approve/reject/redirect/send back
         */
        Intent intent = getIntent();
        // The tag arrives as an ordinal of RequestTags. A missing extra stops onCreate with
        // IllegalStateException, and an ordinal outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        if (intent.hasExtra("com.ibm.security.request.RequestTags")) {
            requestTag = RequestTags.values()[intent.getIntExtra("com.ibm.security.request.RequestTags", -1)];
        } else {
            throw new IllegalStateException();
        }
        if (requestTag == RequestTags.REDIRECT) {
            // Redirect details are only read for REDIRECT. The redirect branch of onClick uses
            // their user id, so they must be present for that tag.
            redirectDetails = (RedirectUserDetails) getIntent().getSerializableExtra("UserDetails");

        }

        // Other tags keep the layout's default texts.
        switch (requestTag) {
            // APPROVE sets only the button text, the sub-title's content description and the
            // title. The sub-title and message texts keep the layout defaults.
            case APPROVE: {
                // approve
                ((Button) findViewById(R.id.approve_btn)).setText(getString(R.string.APPROVALLISTING_FOOTER_LBL1));

                // The sub-title's spoken description joins the action label with the note prompt,
                // so screen readers hear both together.
                findViewById(R.id.approval_sub_title)
                        .setContentDescription(getString(R.string.APPROVALLISTING_FOOTER_LBL1)
                                + getString(R.string.ADD_NOTE_APPROVAL));
                // The message's description is emptied because the sub-title description already
                // speaks its text; without this it would be read twice.
                findViewById(R.id.approval_msg).setContentDescription("");
                setTitle(getString(R.string.APPROVALLISTING_FOOTER_LBL1));

                break;
            }
            // REJECT replaces the sub-title, title, message and button texts with reject wording,
            // and sets the same description pattern as APPROVE.
            case REJECT: {
                // reject
                ((TextView) findViewById(R.id.approval_sub_title))
                        .setText(getString(R.string.APPROVALLISTING_FOOTER_LBL2));
                findViewById(R.id.approval_sub_title)
                        .setContentDescription(getString(R.string.APPROVALLISTING_FOOTER_LBL2)
                                + getString(R.string.ADD_NOTE_REJECTED));
                setTitle(getString(R.string.APPROVALLISTING_FOOTER_LBL2));
                ((TextView) findViewById(R.id.approval_msg)).setText(getString(R.string.ADD_NOTE_REJECTED));
                findViewById(R.id.approval_msg).setContentDescription("");
                ((Button) findViewById(R.id.approve_btn)).setText(getString(R.string.APPROVALLISTING_FOOTER_LBL2));
                break;
            }
            // REDIRECT uses its own header, message and button label.
            case REDIRECT: {
                // redirect
                ((TextView) findViewById(R.id.approval_sub_title)).setText(getString(R.string.REDIRECTION_HDR));
                findViewById(R.id.approval_sub_title).setContentDescription(
                        getString(R.string.REDIRECTION_HDR) + getString(R.string.REDIRECTION_MSG));
                setTitle(getString(R.string.REDIRECTION_HDR));
                ((TextView) findViewById(R.id.approval_msg)).setText(getString(R.string.REDIRECTION_MSG));
                findViewById(R.id.approval_msg).setContentDescription("");
                ((Button) findViewById(R.id.approve_btn)).setText(getString(R.string.REDIRECT_FOOTER_BTN));
                break;
            }
            // SENDBACK uses the send-back label for the sub-title, title and button, and the
            // send-back note as the message.
            case SENDBACK: {
                // send back
                ((TextView) findViewById(R.id.approval_sub_title))
                        .setText(getString(R.string.APPROVALLISTING_FOOTER_LBL5));
                findViewById(R.id.approval_sub_title)
                        .setContentDescription(getString(R.string.APPROVALLISTING_FOOTER_LBL5)
                                + getString(R.string.ADD_NOTE_SENDBACK));
                setTitle(getString(R.string.APPROVALLISTING_FOOTER_LBL5));
                ((TextView) findViewById(R.id.approval_msg)).setText(getString(R.string.ADD_NOTE_SENDBACK));
                findViewById(R.id.approval_msg).setContentDescription("");
                ((Button) findViewById(R.id.approve_btn)).setText(getString(R.string.APPROVALLISTING_FOOTER_LBL5));
                break;
            }
            // Any other tag keeps every layout default.
            default:
                break;

        }

        // Disabling UPPERCASE
        ((Button) findViewById(R.id.app_cancel_btn)).setTransformationMethod(null);
        ((Button) findViewById(R.id.approve_btn)).setTransformationMethod(null);
        // Both buttons are handled in onClick, which switches on the view id.
        findViewById(R.id.app_cancel_btn).setOnClickListener(this);
        findViewById(R.id.approve_btn).setOnClickListener(this);
        // Kept as a field because onClick and the text watchers read and restyle it later.
        commentEdit = findViewById(R.id.app_comment_edit);


    }

    /**
     * Creates and registers a new receiver on every start, paired with the unregister in onStop.
     * Broadcasts sent while the activity is stopped are not received.
     */
    @Override
    public final void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SSOIGITOKENRefetched");
        refetchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any refetch result first clears the progress dialog, even on success, where no
                // dialog follows.
                hideProgress();
                // A pending forced password change takes priority over the refetch result. Its
                // dialog tag makes onButtonClick open the login or unlock screen.
                if (AppUtils.getBoolPref(ApprovalActivity.this, "is_From_Force_Pwd")) {
                    showDialog("!", getString(R.string.force_change_pwd_title),
                            getString(R.string.Force_change_pwd_msg), getString(R.string.OK),
                            "Force_Pwd_Flag_Enabled");

                } else {
                    // Only failures are reported. A missing "isTokenRefetchSuccess" extra defaults
                    // to false and counts as a failure.
                    if (!intent.getBooleanExtra("isTokenRefetchSuccess", false)) {
                        // The failure must carry an ErrorModel under "Token error". Its message
                        // picks the dialog below.
                        ErrorModel errorModel = (ErrorModel) intent
                                .getSerializableExtra("Token error");
                        // Messages are compared exactly and case-sensitively here, unlike the
                        // equalsIgnoreCase check in update.
                        if (errorModel.getMsg().equals(getString(R.string.refresh_err_msg))) {
                            showDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR),
                                    getString(R.string.refresh_err_msg), getString(R.string.OK), "Error in fetching tokens");
                        } else if (errorModel.getMsg().equals(getString(R.string.Auth_failure))) {

                            // An auth failure during refetch ends the session. The "AuthError" tag
                            // clears the stored credentials and opens login.
                            showDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                    getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK),
                                    "AuthError");

                        } else if (errorModel.getMsg().equals("UnexpectedServerError")) {
                            // The literal "UnexpectedServerError" message shows the generic
                            // refresh error text. Its tag has no case in onButtonClick, so
                            // pressing OK only removes the dialog.
                            showDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR),
                                    getString(R.string.refresh_err_msg), getString(R.string.OK), "UnexpectedServerError");
                        } else {
                            // Any other message is shown verbatim under the "operationFailed" tag,
                            // which finishes the screen with RESULT_CANCELED.
                            showDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR),
                                    errorModel.getMsg(), getString(R.string.OK), "operationFailed");
                        }
                    }
                }
            }
        };
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        registerReceiver(refetchReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public final void onStop() {
        // Only ISIMActResponse is unregistered here. RedirectionResponse stays registered until
        // onDestroy.
        ISIMActResponse.getInstance().deleteObserver(this);


        // Pairs with registerReceiver in onStart. Each start creates a new receiver object, which
        // this call releases.
        unregisterReceiver(refetchReceiver);

        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The singleton would otherwise keep calling update() on a finished activity.
        RedirectionResponse.getInstance().deleteObserver(this);
    }

    /** Clicklistener for Cancel/Approve button */
    @Override
    public void onClick(View v) {
        // Dispatch on the clicked view id. Only the two footer buttons use this listener.
        switch (v.getId()) {
            case R.id.app_cancel_btn:
                // Cancel finishes without setting a result, so the caller receives RESULT_CANCELED
                // by default.
                finish();
                break;
            case R.id.approve_btn:

                // The factory builds the request from the current BaseUrl. The same object is used
                // below for approve, reject, redirect or send back.
                ApprovalRequest request = AuthRequestFactory
                        .createRequest(this, AppUtils.getStringPref(this, "BaseUrl"));
                // The comment is read once and copied into every selected item before anything is
                // sent, so all items carry the same text.
                String commentText = commentEdit.getText().toString();
                boolean toShowErroMsgForApprovals = false;
                boolean toShowErroMsgForRejected = false;
                // Each selected item gets the comment. For non-IGI items, the justification flags
                // are gathered in the same pass.
                for (int i = 0; i < selectedApprovals.size(); i++) {
                    // IGI items carry no justification rules here, so both flags are reset and
                    // stay false.
                    if (AppUtils.getStringPref(this, "BaseUrl").contains("/igi/")) {
                        ((WorkFlowActivity) selectedApprovals.get(i)).setComments(commentText);
                        toShowErroMsgForApprovals = false;
                        toShowErroMsgForRejected = false;

                    } else {
                        // For other servers, each item's UI properties say whether approve or
                        // reject needs a justification. Name matching ignores case and the first
                        // match wins. A null array or a missing property leaves the flag as it is.
                        ToDoModel.UiProperties[] uiProp = ((ToDoModel) selectedApprovals.get(i)).getUiProperties();
                        if (uiProp != null) {
                            for (int k = 0; k < uiProp.length; k++) {

                                // Only the first property with this name counts. A later duplicate
                                // with a different value is ignored.
                                if (uiProp[k].getName().equalsIgnoreCase("ui.activities.approve.justificationRequired")) {
                                    toShowErroMsgForApprovals |= uiProp[k].isValue();
                                    break;
                                }
                            }
                        }
                        // Both flags collect over all selected items: a comment is required when
                        // any selected item requires one.
                        ToDoModel.UiProperties[] uiPropReject = ((ToDoModel) selectedApprovals.get(i)).getUiProperties();
                        // The same properties are read a second time for the reject rule. The
                        // separate flag lets APPROVE and REJECT apply different requirements.
                        if (uiPropReject != null) {
                            for (int k = 0; k < uiPropReject.length; k++) {
                                if (uiPropReject[k].getName().equalsIgnoreCase("ui.activities.reject.justificationRequired")) {
                                    toShowErroMsgForRejected |= uiPropReject[k].isValue();
                                    break;
                                }
                            }
                        }
                        ((ToDoModel) selectedApprovals.get(i)).setComments(commentText);
                    }
                }

                // Checks connectivity before any request. Without a network, nothing is sent and
                // the "NetworkRequest" dialog closes the screen with RESULT_CANCELED.
                if (AppUtils.isNetworkAvailable(this)) {
                    // The tag read in onCreate decides which server call is made.
                    switch (requestTag) {

                        // Approve path. For "/itim" servers it first enforces a required
                        // justification; other servers send immediately.
                        case APPROVE: {
                            // approve
                            if (AppUtils.getStringPref(this, "BaseUrl").contains("/itim")) {
                                // Blocks sending when the comment is empty and any selected item
                                // requires an approval justification. Example: three items, one
                                // with the property true, makes a comment mandatory.
                                if (TextUtils.isEmpty(commentEdit.getText().toString()) && toShowErroMsgForApprovals) {
                                    commentEdit.setBackground(getDrawable(R.drawable.edtext_err_bg));
                                    commentEdit.setError(getString(R.string.error_field_required));
                                    // Keeps the error mark in step with the text: the error
                                    // returns if the field is emptied and clears once text is
                                    // typed. The user must press the button again to send.
                                    commentEdit.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            // Only afterTextChanged acts; the other two callbacks
                                            // are empty.
                                            if (TextUtils.isEmpty(s)) {
                                                commentEdit.setBackground(getDrawable(R.drawable.edtext_err_bg));
                                                commentEdit.setError(getString(R.string.error_field_required));

                                            } else {
                                                commentEdit.setBackground(null);
                                                commentEdit.setBackgroundColor(getColor(R.color.BackgroundtWhiteColor));
                                                commentEdit.setError(null);

                                            }
                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        }
                                    });

                                } else {
                                    // Clears any error state from an earlier blocked attempt
                                    // before sending.
                                    commentEdit.setBackground(null);
                                    commentEdit.setBackgroundColor(getColor(R.color.BackgroundtWhiteColor));
                                    commentEdit.setError(null);
                                    // The progress dialog stays up until the LiveData callback
                                    // hides it.
                                    showProgress();
                                    // The view model is a shared singleton. A new MutableLiveData
                                    // for each send means the observer below never sees a value
                                    // left from an earlier request.
                                    ApprovalActionViewModel actionViewModel = ApprovalActionViewModel.getInstance();
                                    actionViewModel.liveData = new MutableLiveData<>();
                                    // Observing after the call still works, because LiveData holds
                                    // its latest value and delivers it to a newly added active
                                    // observer.
                                    request.approve(actionViewModel, selectedApprovals);
                                    // The observer is tied to this activity's lifecycle, so
                                    // results are delivered only while the activity is at least
                                    // started.
                                    actionViewModel.liveData.observe(this, new androidx.lifecycle.Observer() {
                                        @Override
                                        public void onChanged(Object o) {
                                            // The posted value must be an AuthLiveData; anything
                                            // else throws ClassCastException here.
                                            AuthLiveData response = (AuthLiveData) o;
                                            hideProgress();
                                            ArrayList rem = new ArrayList<>();
                                            // Success removes the handled items with the same scan
                                            // as in update, then saves the list and shows the
                                            // success dialog.
                                            if (response.isSucess()) {
                                                if (AppUtils.getStringPref(ApprovalActivity.this, "BaseUrl").
                                                        contains("/igi/")) {

                                                    // IGI form: WorkFlowActivity items matched by
                                                    // getId().
                                                    for (int i = 0; i < approvalList.size(); i++) {
                                                        for (int j = 0; j < selectedApprovals.size(); j++) {
                                                            if (((WorkFlowActivity) approvalList.get(i)).getId().equals(
                                                                    ((WorkFlowActivity) selectedApprovals.get(j)).getId())) {
                                                                rem.add(approvalList.remove(i));
                                                                // recheck this index, it now holds the next element
                                                                i--;
                                                                break;
                                                            }

                                                        }
                                                        if (rem.size() == selectedApprovals.size()) {
                                                            break;
                                                        }

                                                    }
                                                } else {
                                                    for (int i = 0; i < approvalList.size(); i++) {
                                                        for (int j = 0; j < selectedApprovals.size(); j++) {
                                                            if (((ToDoModel) approvalList.get(i)).getAttributes().getId()
                                                                    .equals(((ToDoModel) selectedApprovals.get(j)).getAttributes().getId())) {
                                                                rem.add(approvalList.remove(i));
                                                                // recheck this index, it now holds the next element
                                                                i--;
                                                                break;
                                                            }

                                                        }
                                                        if (rem.size() == selectedApprovals.size()) {
                                                            break;
                                                        }

                                                    }
                                                }


                                                // Saves the remaining items so the list stored under
                                                // "ActivityList" matches what was not yet handled.
                                                AppUtils.putStringPref(ApprovalActivity.this, "ActivityList",
                                                        new Gson().toJson(approvalList.toArray()));
                                                // The success text depends on the tag: APPROVE gets
                                                // the approval-specific message.
                                                if (requestTag == RequestTags.APPROVE) {
                                                    showDialog(": )",
                                                            getString(R.string.request_submitted),
                                                            getString(
                                                                    R.string.APPROVAL_ACTION_SUCCESSFULL_APPROVAL_POPUP),
                                                            getString(R.string.CONTINUE_BTN),
                                                            "ApprovalSuccess");
                                                } else {
                                                    showDialog(": )",
                                                            getString(R.string.request_submitted),
                                                            getString(R.string.APPROVAL_ACTION_POPUP),
                                                            getString(R.string.CONTINUE_BTN),
                                                            "ApprovalSuccess");
                                                }

                                            } else {
                                                // Volley's AuthFailureError marks a rejected
                                                // session. Any other exception, or none, counts as
                                                // an ordinary failure.
                                                if (response.getException() instanceof AuthFailureError) {
                                                    // A stored AccessToken means the token can be
                                                    // refetched, unless the user is acting as a
                                                    // delegator, who falls back to self mode.
                                                    if (!TextUtils.isEmpty(AppUtils.getStringPref(ApprovalActivity.this, "AccessToken"))) {
                                                        if (AppUtils.getBoolPref(ApprovalActivity.this, "is_Acting_as_Delegator")) {
                                                            showDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                                                    getString(R.string.fallback_to_Selfmode), getString(R.string.OK), "AuthError in Delagate");
                                                        } else {
                                                            showDialog("!", getString(R.string.refreshing_data_hdr),
                                                                    getString(R.string.auth_token_msg), getString(R.string.OK), "operationFailed");
                                                            TokenManager.refetchIgiToken(ApprovalActivity.this);
                                                        }
                                                    } else if (AppUtils.getStringPref(ApprovalActivity.this, "BaseUrl").contains("/igi/")) {
                                                        // No AccessToken on an IGI server: refresh the token
                                                        // and close the screen when the dialog is dismissed.
                                                        showDialog("!", getString(R.string.refreshing_data_hdr),
                                                                getString(R.string.auth_token_msg), getString(R.string.OK), "operationFailed");
                                                        TokenManager.refreshIgiToken(ApprovalActivity.this);

                                                    } else {
                                                        // Any other server ends the session through the
                                                        // "AuthError" dialog.
                                                        showDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                                                getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "AuthError");
                                                    }
                                                } else {
                                                    // Ordinary failures show the approval error and
                                                    // finish with RESULT_CANCELED.
                                                    showDialog(": (",
                                                            getString(R.string.request_failed),
                                                            getString(R.string.ERROR_ON_APPROVALS),
                                                            getString(R.string.CONTINUE_BTN),
                                                            "approvalerror");
                                                }
                                            }
                                        }
                                    });


                                }
                            } else {
                                // Servers without "/itim" in BaseUrl skip the justification check
                                // and send at once, after clearing any error styling.
                                commentEdit.setBackground(null);
                                commentEdit.setBackgroundColor(getColor(R.color.BackgroundtWhiteColor));
                                commentEdit.setError(null);
                                showProgress();
                                // Same pattern as the "/itim" path: new LiveData, send, then
                                // observe with the activity as lifecycle owner.
                                ApprovalActionViewModel actionViewModel = ApprovalActionViewModel.getInstance();
                                actionViewModel.liveData = new MutableLiveData<>();
                                request.approve(actionViewModel, selectedApprovals);
                                actionViewModel.liveData.observe(this, new androidx.lifecycle.Observer() {
                                    @Override
                                    public void onChanged(Object o) {
                                        AuthLiveData response = (AuthLiveData) o;
                                        hideProgress();
                                        ArrayList rem = new ArrayList<>();
                                        // On success, the handled items are removed from the list
                                        // and the rest are saved before the dialog opens.
                                        if (response.isSucess()) {
                                            if (AppUtils.getStringPref(ApprovalActivity.this, "BaseUrl").
                                                    contains("/igi/")) {

                                                for (int i = 0; i < approvalList.size(); i++) {
                                                    for (int j = 0; j < selectedApprovals.size(); j++) {
                                                        if (((WorkFlowActivity) approvalList.get(i)).getId().equals(
                                                                ((WorkFlowActivity) selectedApprovals.get(j)).getId())) {
                                                            rem.add(approvalList.remove(i));
                                                            // recheck this index, it now holds the next element
                                                            i--;
                                                            break;
                                                        }

                                                    }
                                                    if (rem.size() == selectedApprovals.size()) {
                                                        break;
                                                    }

                                                }
                                            } else {
                                                for (int i = 0; i < approvalList.size(); i++) {
                                                    for (int j = 0; j < selectedApprovals.size(); j++) {
                                                        if (((ToDoModel) approvalList.get(i)).getAttributes().getId()
                                                                .equals(((ToDoModel) selectedApprovals.get(j)).getAttributes().getId())) {
                                                            rem.add(approvalList.remove(i));
                                                            // recheck this index, it now holds the next element
                                                            i--;
                                                            break;
                                                        }

                                                    }
                                                    if (rem.size() == selectedApprovals.size()) {
                                                        break;
                                                    }

                                                }
                                            }


                                            // Saves the shortened list under "ActivityList" before
                                            // the success dialog.
                                            AppUtils.putStringPref(ApprovalActivity.this, "ActivityList",
                                                    new Gson().toJson(approvalList.toArray()));

                                            // This path always shows the approval success text.
                                            showDialog(": )",
                                                    getString(R.string.request_submitted),
                                                    getString(
                                                            R.string.APPROVAL_ACTION_SUCCESSFULL_APPROVAL_POPUP),
                                                    getString(R.string.CONTINUE_BTN),
                                                    "ApprovalSuccess");

                                        } else {
                                            // Auth failure handling matches the other result
                                            // callbacks: refetch, refresh or return to login,
                                            // chosen by AccessToken, delegator flag and server
                                            // type.
                                            if (response.getException() instanceof AuthFailureError) {
                                                if (!TextUtils.isEmpty(AppUtils.getStringPref(ApprovalActivity.this, "AccessToken"))) {
                                                    if (AppUtils.getBoolPref(ApprovalActivity.this, "is_Acting_as_Delegator")) {
                                                        showDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                                                getString(R.string.fallback_to_Selfmode), getString(R.string.OK), "AuthError in Delagate");
                                                    } else {
                                                        showDialog("!", getString(R.string.refreshing_data_hdr),
                                                                getString(R.string.auth_token_msg), getString(R.string.OK), "operationFailed");
                                                        TokenManager.refetchIgiToken(ApprovalActivity.this);
                                                    }
                                                } else if (AppUtils.getStringPref(ApprovalActivity.this, "BaseUrl").contains("/igi/")) {
                                                    showDialog("!", getString(R.string.refreshing_data_hdr),
                                                            getString(R.string.auth_token_msg), getString(R.string.OK), "operationFailed");
                                                    TokenManager.refreshIgiToken(ApprovalActivity.this);
                                                } else {
                                                    showDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                                            getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "AuthError");
                                                }
                                            } else {
                                                // The message is picked by the tag; both texts use
                                                // the "approvalerror" dialog.
                                                if (requestTag == RequestTags.APPROVE) {
                                                    showDialog(": (",
                                                            getString(R.string.request_failed),
                                                            getString(R.string.ERROR_ON_APPROVALS),
                                                            getString(R.string.CONTINUE_BTN),
                                                            "approvalerror");
                                                } else {
                                                    showDialog(": (",
                                                            getString(R.string.request_failed),
                                                            getString(R.string.APPROVAL_ACTION_PASSWORD_MESSAGE),
                                                            getString(R.string.CONTINUE_BTN),
                                                            "approvalerror");
                                                }
                                            }
                                        }
                                    }
                                });
                            }

                            break;
                        }
                        // Reject path. For "/itim" servers a required reject justification blocks
                        // sending while the comment is empty.
                        case REJECT: {
                            // reject
                            if (AppUtils.getStringPref(this, "BaseUrl").contains("/itim")) {
                                // Uses the reject flag, built from the
                                // "ui.activities.reject.justificationRequired" property of the
                                // selected items.
                                if (TextUtils.isEmpty(commentEdit.getText().toString()) && toShowErroMsgForRejected) {
                                    commentEdit.setBackground(getDrawable(R.drawable.edtext_err_bg));
                                    commentEdit.setError(getString(R.string.error_field_required));

                                    // Same watcher as the approve path: the error state follows
                                    // whether the field is empty.
                                    commentEdit.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            if (TextUtils.isEmpty(s)) {
                                                commentEdit.setBackground(getDrawable(R.drawable.edtext_err_bg));
                                                commentEdit.setError(getString(R.string.error_field_required));

                                            } else {
                                                commentEdit.setBackground(null);
                                                commentEdit.setBackgroundColor(getColor(R.color.BackgroundtWhiteColor));
                                                commentEdit.setError(null);

                                            }
                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        }
                                    });

                                } else {
                                    // Setting null and then the normal drawable resets the
                                    // background. The color set next then replaces that drawable
                                    // with a plain color.
                                    commentEdit.setBackground(null);
                                    commentEdit.setBackground(getDrawable(R.drawable.edtext_normal_bg));
                                    commentEdit.setBackgroundColor(getColor(R.color.BackgroundtWhiteColor));
                                    commentEdit.setError(null);
                                    // Progress stays visible until the LiveData callback below
                                    // hides it.
                                    showProgress();

                                    // A fresh LiveData on the shared view model keeps earlier
                                    // results from reaching this observer.
                                    ApprovalActionViewModel actionViewModel = ApprovalActionViewModel.getInstance();
                                    actionViewModel.liveData = new MutableLiveData<>();
                                    // Sends the reject for all selected items; the result is
                                    // posted to the LiveData observed below.
                                    request.reject(actionViewModel, selectedApprovals);

                                    actionViewModel.liveData.observe(this, new androidx.lifecycle.Observer() {
                                        @Override
                                        public void onChanged(Object o) {
                                            AuthLiveData response = (AuthLiveData) o;
                                            hideProgress();
                                            ArrayList rem = new ArrayList<>();
                                            // Success removes the handled items, saves the list
                                            // and shows the generic action message.
                                            if (response.isSucess()) {
                                                if (AppUtils.getStringPref(ApprovalActivity.this, "BaseUrl").
                                                        contains("/igi/")) {

                                                    for (int i = 0; i < approvalList.size(); i++) {
                                                        for (int j = 0; j < selectedApprovals.size(); j++) {

                                                            if (((WorkFlowActivity) approvalList.get(i)).getId().equals(
                                                                    ((WorkFlowActivity) selectedApprovals.get(j)).getId())) {
                                                                rem.add(approvalList.remove(i));
                                                                // recheck this index, it now holds the next element
                                                                i--;
                                                                break;
                                                            }
                                                        }
                                                        if (rem.size() == selectedApprovals.size()) {
                                                            break;
                                                        }

                                                    }
                                                } else {
                                                    for (int i = 0; i < approvalList.size(); i++) {
                                                        for (int j = 0; j < selectedApprovals.size(); j++) {

                                                            if (((ToDoModel) approvalList.get(i)).getAttributes().getId()
                                                                    .equals(((ToDoModel) selectedApprovals.get(j)).getAttributes().getId())) {
                                                                rem.add(approvalList.remove(i));
                                                                // recheck this index, it now holds the next element
                                                                i--;
                                                                break;
                                                            }
                                                        }
                                                        if (rem.size() == selectedApprovals.size()) {
                                                            break;
                                                        }

                                                    }
                                                }

                                                // Saves the remaining list so the calling screen can
                                                // read the updated "ActivityList".
                                                AppUtils.putStringPref(ApprovalActivity.this, "ActivityList",
                                                        new Gson().toJson(approvalList.toArray()));

                                                // Reject success always shows APPROVAL_ACTION_POPUP,
                                                // whatever the tag.
                                                showDialog(": )",
                                                        getString(R.string.request_submitted),
                                                        getString(R.string.APPROVAL_ACTION_POPUP),
                                                        getString(R.string.CONTINUE_BTN), "ApprovalSuccess");
                                            } else {
                                                // Auth failures follow the same three-way choice as
                                                // in the approve callbacks.
                                                if (response.getException() instanceof AuthFailureError) {
                                                    if (!TextUtils.isEmpty(AppUtils.getStringPref(ApprovalActivity.this, "AccessToken"))) {
                                                        if (AppUtils.getBoolPref(ApprovalActivity.this, "is_Acting_as_Delegator")) {
                                                            showDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                                                    getString(R.string.fallback_to_Selfmode), getString(R.string.OK), "AuthError in Delagate");
                                                        } else {
                                                            showDialog("!", getString(R.string.refreshing_data_hdr),
                                                                    getString(R.string.auth_token_msg), getString(R.string.OK), "operationFailed");
                                                            TokenManager.refetchIgiToken(ApprovalActivity.this);
                                                        }
                                                    } else if (AppUtils.getStringPref(ApprovalActivity.this, "BaseUrl").contains("/igi/")) {
                                                        showDialog("!", getString(R.string.refreshing_data_hdr),
                                                                getString(R.string.auth_token_msg), getString(R.string.OK), "operationFailed");
                                                        TokenManager.refreshIgiToken(ApprovalActivity.this);

                                                    } else {
                                                        showDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                                                getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "AuthError");
                                                    }
                                                } else {
                                                    // The message depends on the tag, and inside the
                                                    // reject path that is the reject tag.
                                                    if (requestTag == RequestTags.APPROVE) {
                                                        showDialog(": (",
                                                                getString(R.string.request_failed),
                                                                getString(R.string.ERROR_ON_APPROVALS),
                                                                getString(R.string.CONTINUE_BTN),
                                                                "approvalerror");
                                                    } else {
                                                        showDialog(": (",
                                                                getString(R.string.request_failed),
                                                                getString(R.string.APPROVAL_ACTION_PASSWORD_MESSAGE),
                                                                getString(R.string.CONTINUE_BTN),
                                                                "approvalerror");
                                                    }
                                                }
                                            }
                                        }
                                    });


                                }
                            } else {
                                // Servers without "/itim" send the reject without checking the
                                // justification. The styling is reset to the normal background and
                                // no error.
                                commentEdit.setBackground(null);
                                commentEdit.setBackground(getDrawable(R.drawable.edtext_normal_bg));
                                commentEdit.setError(null);
                                showProgress();


                                // Same send-then-observe order as the other paths; the stored
                                // latest value reaches the observer once it is added.
                                ApprovalActionViewModel actionViewModel = ApprovalActionViewModel.getInstance();
                                actionViewModel.liveData = new MutableLiveData<>();
                                request.reject(actionViewModel, selectedApprovals);

                                actionViewModel.liveData.observe(this, new androidx.lifecycle.Observer() {
                                    @Override
                                    public void onChanged(Object o) {

                                        AuthLiveData response = (AuthLiveData) o;
                                        hideProgress();
                                        ArrayList rem = new ArrayList<>();
                                        // Success removes the handled items using the
                                        // server-specific id match.
                                        if (response.isSucess()) {
                                            if (AppUtils.getStringPref(ApprovalActivity.this, "BaseUrl").
                                                    contains("/igi/")) {

                                                for (int i = 0; i < approvalList.size(); i++) {
                                                    for (int j = 0; j < selectedApprovals.size(); j++) {

                                                        if (((WorkFlowActivity) approvalList.get(i)).getId().equals(
                                                                ((WorkFlowActivity) selectedApprovals.get(j)).getId())) {
                                                            rem.add(approvalList.remove(i));
                                                            // recheck this index, it now holds the next element
                                                            i--;
                                                            break;
                                                        }
                                                    }
                                                    if (rem.size() == selectedApprovals.size()) {
                                                        break;
                                                    }

                                                }
                                            } else {
                                                for (int i = 0; i < approvalList.size(); i++) {
                                                    for (int j = 0; j < selectedApprovals.size(); j++) {

                                                        if (((ToDoModel) approvalList.get(i)).getAttributes().getId()
                                                                .equals(((ToDoModel) selectedApprovals.get(j)).getAttributes().getId())) {
                                                            rem.add(approvalList.remove(i));
                                                            // recheck this index, it now holds the next element
                                                            i--;
                                                            break;
                                                        }
                                                    }
                                                    if (rem.size() == selectedApprovals.size()) {
                                                        break;
                                                    }

                                                }
                                            }

                                            // Saves the reduced list in the same JSON form that
                                            // update reads back.
                                            AppUtils.putStringPref(ApprovalActivity.this, "ActivityList",
                                                    new Gson().toJson(approvalList.toArray()));

                                            // Generic action success text, then "ApprovalSuccess"
                                            // finishes with RESULT_OK.
                                            showDialog(": )",
                                                    getString(R.string.request_submitted),
                                                    getString(R.string.APPROVAL_ACTION_POPUP),
                                                    getString(R.string.CONTINUE_BTN), "ApprovalSuccess");
                                        } else {

                                            // Volley's AuthFailureError picks the session recovery
                                            // path instead of the plain error dialog.
                                            if (response.getException() instanceof AuthFailureError) {

                                                if (!TextUtils.isEmpty(AppUtils.getStringPref(ApprovalActivity.this, "AccessToken"))) {
                                                    if (AppUtils.getBoolPref(ApprovalActivity.this, "is_Acting_as_Delegator")) {
                                                        showDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                                                getString(R.string.fallback_to_Selfmode), getString(R.string.OK), "AuthError in Delagate");
                                                    } else {
                                                        showDialog("!", getString(R.string.refreshing_data_hdr),
                                                                getString(R.string.auth_token_msg), getString(R.string.OK), "operationFailed");
                                                        TokenManager.refetchIgiToken(ApprovalActivity.this);
                                                    }
                                                } else if (AppUtils.getStringPref(ApprovalActivity.this, "BaseUrl").contains("/igi/")) {
                                                    showDialog("!", getString(R.string.refreshing_data_hdr),
                                                            getString(R.string.auth_token_msg), getString(R.string.OK), "operationFailed");
                                                    TokenManager.refreshIgiToken(ApprovalActivity.this);
                                                } else {
                                                    showDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                                            getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "AuthError");
                                                }
                                            } else {
                                                // The tag picks the failure text; the dialog tag
                                                // stays "approvalerror".
                                                if (requestTag == RequestTags.APPROVE) {
                                                    showDialog(": (",
                                                            getString(R.string.request_failed),
                                                            getString(R.string.ERROR_ON_APPROVALS),
                                                            getString(R.string.CONTINUE_BTN),
                                                            "approvalerror");
                                                } else {
                                                    showDialog(": (",
                                                            getString(R.string.request_failed),
                                                            getString(R.string.APPROVAL_ACTION_PASSWORD_MESSAGE),
                                                            getString(R.string.CONTINUE_BTN),
                                                            "approvalerror");
                                                }
                                            }
                                        }
                                    }
                                });


                            }

                            break;
                        }
                        // Redirect acts only on the first selected item, cast to WorkFlowActivity,
                        // and needs redirectDetails set in onCreate. The progress dialog is hidden
                        // when update receives a RedirectionResponse.
                        case REDIRECT: {
                            // redirect

                            showProgress();

                            // Hands the item and the target user id to the request. No LiveData is
                            // observed on this path.
                            request.redirect((WorkFlowActivity) selectedApprovals.get(0),
                                    redirectDetails.getUserId());
                            break;
                        }
                        // Send back also acts only on the first selected item.
                        case SENDBACK: {
                            // send back


                            showProgress();


                            // Nothing is observed here; update handles the RedirectionResponse
                            // notification, which shows the send-back dialogs.
                            request.sendBack((WorkFlowActivity) selectedApprovals.get(0));
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    // Clears any progress dialog before showing the offline message.
                    hideProgress();
                    // The "NetworkRequest" tag finishes the screen with RESULT_CANCELED once the
                    // user confirms.
                    showDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR),
                            getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK),
                            "NetworkRequest");
                }

                break;

        }
    }

    /**
     * Hides the progress dialog
     */
    public final void hideProgress() {
        // The progress dialog belongs to the app-wide Identify instance, so showing and hiding
        // must stay paired across this screen.
        Identify.instance.dismissProgressDialog();

    }

    /**
     * Displays the progress dialog
     */
    public final void showProgress() {
        // Passes this activity as the host for the shared progress dialog.
        Identify.instance.showProgressDialog(this);
    }

    /**
     * Dialog button callback. It first removes every AlertDialogFragment still attached, then acts
     * on the tag passed by showDialog. Tags without a case only close the dialogs.
     */
    @Override
    public final void onButtonClick(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        // Guards against a missing manager or fragment list before scanning.
        if (fm != null && fm.getFragments() != null) {
            // Removes every alert dialog, not just the one pressed, so stacked dialogs, such as
            // the refetch result over "operationFailed", all close together.
            for (Fragment frag : fm.getFragments()) {
                if (frag != null && frag instanceof AlertDialogFragment) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(frag);
                    ft.commit();
                }
            }
        }
        // The cases match the tags passed to showDialog in this activity.
        switch (tag) {
            case "AuthError": {
                // BaseUrl is lower-cased here, so this check also matches "/IGI/", unlike the
                // case-sensitive checks elsewhere.
                if (AppUtils.getStringPref(this, "BaseUrl").toLowerCase()
                        .contains("/igi/")) {
                    // IGI logout removes the auth token, cached accounts and activities, and the
                    // stored user identity.
                    AppUtils.removePref(this, "AuthToken");
                    AppUtils.removePref(this, "AccountsList");
                    AppUtils.removePref(this, "ActivityList");
                    AppUtils.removePref(this, "UserID");
                    AppUtils.removePref(this, "LoggedInUserDetails");
                    AppUtils.removePref(this, "UserName");
                } else {
                    // Other servers remove the session cookies and tokens, the cached accounts and
                    // the user id.
                    AppUtils.removePref(this, "JsessionID");
                    AppUtils.removePref(this, "LTPAToken");
                    AppUtils.removePref(this, "CSRFToken");
                    AppUtils.removePref(this, "AccountsList");
                    AppUtils.removePref(this, "UserID");
                }
                // Clearing the task leaves login as the only screen, so Back cannot return to this
                // activity. setPackage keeps the intent inside this app.
                Intent in = new Intent(this, LoginActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                in.setPackage(getPackageName());
                startActivity(in);
                finish();
                break;
            }
            // A forced password change ends delegation first, then picks the next screen by
            // whether an AccessToken is stored.
            case "Force_Pwd_Flag_Enabled": {
                AppUtils.removePref(this, "is_Acting_as_Delegator");
                Intent reqIntent = null;
                // Without an AccessToken the flag is reset and login opens. With one, the flag
                // stays true and the unlock screen opens.
                if (TextUtils.isEmpty(AppUtils.getStringPref(ApprovalActivity.this, "AccessToken"))) {

                    AppUtils.removePref(this, "AuthToken");
                    AppUtils.putBoolPref(this, "is_From_Force_Pwd", false);
                    AppUtils.removePref(this, "AccountsListCount");

                    reqIntent = new Intent(this, LoginActivity.class);
                } else {
                    AppUtils.putBoolPref(this, "is_From_Force_Pwd", true);

                    reqIntent = new Intent(this, UnlockActivity.class);
                }

                // Clears the task so the chosen screen becomes the only one in it.
                reqIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                reqIntent.setPackage(getPackageName());
                startActivity(reqIntent);
                finish();
                break;
            }
            // A delegator session that failed auth drops the auth token and delegation state,
            // resets the force flag and opens the unlock screen in a cleared task.
            case "AuthError in Delagate": {

                AppUtils.removePref(this, "AuthToken");
                AppUtils.removePref(this, "is_Acting_as_Delegator");
                AppUtils.putBoolPref(this, "is_From_Force_Pwd", false);


                AppUtils.removePref(this, "AccountsListCount");

                Intent reqIntent = new Intent(this, UnlockActivity.class);

                reqIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                reqIntent.setPackage(getPackageName());
                startActivity(reqIntent);
                finish();
                break;
            }

            // RESULT_OK tells the caller the action went through; the updated list is already
            // saved under "ActivityList".
            case "ApprovalSuccess": {
                setResult(RESULT_OK);
                finish();
                break;
            }
            // Failure dialogs finish with RESULT_CANCELED, and the list is left as it was.
            case "approvalerror": {
                setResult(RESULT_CANCELED);

                finish();
                break;
            }
            // The offline dialog also ends the screen without a result.
            case "NetworkRequest": {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            // Used for token refresh, refetch and generic refetch errors. The screen closes while
            // any token work goes on.
            case "operationFailed": {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            // Tags such as "Error in fetching tokens" and "UnexpectedServerError" only dismiss the
            // dialog, and the screen stays open.
            default:
                break;
        }
    }

    /**
     * Shows the alert dialog with the passed parameters
     *
     * @param emoji
     *            emoji to be shown in the alert dialog UI
     * @param title
     *            Title to be shown in the alertdialog UI
     * @param msg
     *            Msg to be shown in the alertdialog UI
     * @param btnText
     *            text of the button to be shown in the alertdialog UI
     * @param tag
     *            to know which operation user selected in the alert dialog
     */
    public final void showDialog(String emoji, String title, String msg, String btnText, String tag) {

        // Builds and shows a new alert for every call; the fragment found by tag is replaced by
        // the new instance.
        FragmentManager fm = getSupportFragmentManager();
        dialogFragment = fm.findFragmentByTag(tag);
        // The tag is used both as the fragment tag and as the value onButtonClick switches on. The
        // dialog is non-cancelable, so the user must press its button to move on.
        dialogFragment = AlertDialogFragment.newInstance(emoji, title, msg, btnText, "", tag);
        ((DialogFragment) dialogFragment).setCancelable(false);
        ((AlertDialogFragment) dialogFragment).show(fm, tag);

    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        // The exception is only logged under "AccessLogs"; nothing is rethrown and the activity is
        // not finished here.
        Log.e("AccessLogs", "uncaughtException in ApprovalActivity ", e);

    }


}
