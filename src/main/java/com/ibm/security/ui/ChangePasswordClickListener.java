/*
 * Handles presses of the change-password button for ForceChangePasswordActivity, whose public
 * fields hold all screen state. onClick flags an empty password field and goes on only when no
 * error marker shows. When isIgi is set it calls submitPasswords at once. Otherwise it first sends
 * a flag-true request whose result reaches PassRulesObserverListener, which then calls
 * submitPasswords. submitPasswords sends the flag-false request and hands its result to
 * ChangePassResultListener, and every network call is preceded by a connectivity check that shows
 * the chngPassnoConnectivity dialog when offline.
 */
package com.ibm.security.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.MutableLiveData;

import app.auth2.PasswordRulesViewModel;
import app.util.AppUtils;
import approval.ApprovalRequest;

import com.ibm.security.identify.R;

import java.util.ArrayList;

public final class ChangePasswordClickListener implements View.OnClickListener{
    /**
     * Public so both result listeners can reach the activity's views, progress dialog and alerts
     * through this object.
     */
    public final ForceChangePasswordActivity activity;
    public final ApprovalRequest approvalRequest;

    public ChangePasswordClickListener(ForceChangePasswordActivity activity, ApprovalRequest approvalRequest) {
        this.activity = activity;
        this.approvalRequest = approvalRequest;
    }

    /**
     * Blocked while any displayed rule fails. Otherwise sends old and new passwords for mAccounts
     * only, which is the first selected account (isim: the affected accounts), with the flag false.
     */
    public final void submitPasswords(){
        // Only the new-password watcher recomputes invalidRuleCount, and only when isIgi is set;
        // on the other path it keeps its initial 0 and this check never blocks.
        if (activity.invalidRuleCount > 0) {
            activity.hideProgress();
            activity.showAlertDialog(": (", activity.getString(R.string.APPROVAL_ACTION_ERROR),
                    activity.getString(R.string.password_rules_not_satisfied), activity.getString(R.string.APPROVAL_ACTION_OK),
                    "passwordRulesFailed");
        } else {
            // ChangePassResultListener re-enables the button when the result arrives, which keeps
            // a second submit from being sent while one is pending.
            activity.changePasswordButton.setEnabled(false);
            if (AppUtils.isNetworkAvailable(activity)) {
                activity.showProgress();
                PasswordRulesViewModel rulesHandler = PasswordRulesViewModel.getInstance(activity);
                String oldPassword = ((EditText) activity.findViewById(R.id.first_ed)).getText().toString();
                String newPassword = ((EditText) activity.findViewById(R.id.second_ed)).getText().toString();
                ArrayList selectedAccounts = activity.isIgi ? activity.mAccounts : new ArrayList(activity.affectedAccounts);
                // A new LiveData per request means the observer added below cannot receive a value
                // left from an earlier request, while LiveData still hands it a value posted
                // before observe was called.
                rulesHandler.rulesObserver = new MutableLiveData<>();
                approvalRequest.changePassword(oldPassword, newPassword, selectedAccounts, false, rulesHandler);
                rulesHandler.rulesObserver.observe(activity, new ChangePassResultListener(ChangePasswordClickListener.this));
            } else {
                activity.hideProgress();
                activity.showAlertDialog(": (", activity.getString(R.string.APPROVAL_ACTION_ERROR),
                        activity.getString(R.string.Unable_to_Connect), activity.getString(R.string.APPROVAL_ACTION_OK),
                        "chngPassnoConnectivity");
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // Only one field is flagged per press: the old-password field when its row is visible and
        // it is empty, otherwise the new-password field when it is empty.
        if (activity.findViewById(R.id.first_ed_ll).getVisibility() == View.VISIBLE &&
                TextUtils.isEmpty(((EditText) activity.findViewById(R.id.first_ed)).getText().toString())) {
            activity.findViewById(R.id.first_ed).requestFocus();
            activity.findViewById(R.id.first_ed_err).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.first_ed).setBackground(activity.getDrawable(R.drawable.pass_edit_text_bg_error));
        } else if (TextUtils.isEmpty(((EditText) activity.findViewById(R.id.second_ed)).getText().toString())) {
            activity.findViewById(R.id.second_ed).requestFocus();
            activity.findViewById(R.id.second_ed_err).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.second_ed).setBackground(activity.getDrawable(R.drawable.pass_edit_text_bg_error));
        }

        // The error markers serve as the record of field validity. The text watchers in onCreate
        // also set them, so a field that was emptied while typing still blocks the submit here.
        if (activity.findViewById(R.id.second_ed_err).getVisibility() == View.GONE &&
                (activity.findViewById(R.id.first_ed_ll).getVisibility() == View.GONE ||
                        (activity.findViewById(R.id.first_ed_ll).getVisibility() == View.VISIBLE &&
                                activity.findViewById(R.id.first_ed_err).getVisibility() == View.GONE))) {

            if (activity.isIgi) {
                submitPasswords();
            } else {
                if (AppUtils.isNetworkAvailable(activity)) {
                    activity.showProgress();

                    String oldPassword;
                    // When the old-password row is hidden, the text "ignored" is sent in place of
                    // an old password.
                    if (activity.findViewById(R.id.first_ed_ll).getVisibility() == View.VISIBLE){
                        oldPassword = ((EditText) activity.findViewById(R.id.first_ed)).getText().toString();
                    }else{
                        oldPassword = "ignored";
                    }
                    String newPassword = ((EditText) activity.findViewById(R.id.second_ed)).getText().toString();

                    PasswordRulesViewModel rulesHandler = PasswordRulesViewModel.getInstance(activity);
                    rulesHandler.rulesObserver = new MutableLiveData<>();
                    // This first request carries flag true and the affected accounts. When it
                    // returns without an exception, PassRulesObserverListener calls
                    // submitPasswords, which sends the change again with flag false.
                    approvalRequest.changePassword(oldPassword, newPassword, activity.affectedAccounts, true, rulesHandler);
                    rulesHandler.rulesObserver.observe(activity, new PassRulesObserverListener(ChangePasswordClickListener.this));
                } else {
                    activity.hideProgress();
                    activity.showAlertDialog(": (", activity.getString(R.string.APPROVAL_ACTION_ERROR),
                            activity.getString(R.string.Unable_to_Connect), activity.getString(R.string.APPROVAL_ACTION_OK),
                            "chngPassnoConnectivity");
                }
            }
        }
    }
}
