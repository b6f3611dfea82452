/*
 * Handles the submit tap on ChangePasswordActivity. It checks the two password fields and marks an
 * empty one with its error label and error background. Once no error label shows, it sends the
 * request through ApprovalRequest.changePassword. Before each call, a fresh MutableLiveData is put
 * on the shared PasswordRulesViewModel, and the result observer is attached to it after the call.
 */
package com.ibm.security.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import approval.ApprovalRequest;

import app.auth2.PasswordRulesViewModel;
import app.util.AppUtils;

import com.ibm.security.identify.R;

/**
 * Validates the fields on click. Non-IGI requests go through changePassword with true and
 * PassRulesObserverHandler; IGI requests go to submitPasswords.
 */
public final class SubmitClickListener implements View.OnClickListener {

    public final ApprovalRequest approvalRequest;
    public final ChangePasswordActivity activity;

    public SubmitClickListener(ChangePasswordActivity activity, ApprovalRequest approvalRequest){
        this.activity = activity;
        this.approvalRequest = approvalRequest;
    }

    /**
     * Stops with a rules error while any password rule is unmet; otherwise it disables the button,
     * which ChangeResultObserver enables again when a result arrives.
     */
    public final void submitPasswords() {
        if (activity.invalidRuleCount > 0) {
            activity.dismissProgressDialog();
            activity.showMessage(": (", activity.getString(R.string.APPROVAL_ACTION_ERROR),
                    activity.getString(R.string.password_rules_not_satisfied),
                    activity.getString(R.string.APPROVAL_ACTION_OK), "passwordRulesFailed");
        } else {
            // Disable submit button so that it cannot be clicked again
            activity.changeButton.setEnabled(false);
            if (AppUtils.isNetworkAvailable(activity)) {
                activity.showProgressDialog(activity);
                String firstPass =  ((EditText) activity.findViewById(R.id.first_ed)).getText().toString();
                String secondPass =  ((EditText) activity.findViewById(R.id.second_ed)).getText().toString();
                PasswordRulesViewModel passRulesHandler = PasswordRulesViewModel.getInstance(activity);

                // The new LiveData replaces the view model's field before the call, so the
                // observer attached below watches only this request's LiveData.
                passRulesHandler.rulesObserver = new androidx.lifecycle.MutableLiveData<>();
                approvalRequest.changePassword(firstPass, secondPass, activity.selectedAccountCopy, false, passRulesHandler);

                // Attaching after the call still receives a value set in the meantime, since
                // LiveData delivers its latest value to a newly active observer.
                passRulesHandler.rulesObserver.observe(activity, new ChangeResultObserver(SubmitClickListener.this));
            } else {
                activity.dismissProgressDialog();
                activity.showMessage(": (", activity.getString(R.string.APPROVAL_ACTION_ERROR),
                        activity.getString(R.string.Unable_to_Connect),
                        activity.getString(R.string.APPROVAL_ACTION_OK), "chngPassnoConnectivity");
            }
        }

    }

    @Override
    public void onClick(View view) {

        // The first field counts only when its container is visible, and the second field is
        // checked only if the first passed, so at most one error is flagged per tap.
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

        // This reads the labels' visibility, so an error label left visible from an earlier tap
        // also blocks submission.
        if (activity.findViewById(R.id.second_ed_err).getVisibility() == View.GONE &&
                (activity.findViewById(R.id.first_ed_ll).getVisibility() == View.GONE ||
                        (activity.findViewById(R.id.first_ed_ll).getVisibility() == View.VISIBLE &&
                                activity.findViewById(R.id.first_ed_err).getVisibility() == View.GONE))) {
            if(!activity.isIgi ) {
                if (AppUtils.isNetworkAvailable(activity)) {
                    // The progress dialog is shown before the call; unlike submitPasswords, this
                    // path does not disable the button.
                    activity.showProgressDialog(activity);
                    // With the first field hidden, the literal "ignored" is sent as the first
                    // password.
                    String firstPass = ((activity.findViewById(R.id.first_ed_ll).getVisibility() == View.VISIBLE) ? ((EditText) activity.findViewById(R.id.first_ed)).getText().toString() : "ignored");
                    String secondPass = ((EditText) activity.findViewById(R.id.second_ed)).getText().toString();
                    PasswordRulesViewModel passRulesHandler = PasswordRulesViewModel.getInstance(activity);
                    passRulesHandler.rulesObserver = new androidx.lifecycle.MutableLiveData<>();
                    approvalRequest.changePassword(firstPass, secondPass, activity.affectedAccounts, true, passRulesHandler);
                    passRulesHandler.rulesObserver.observe(activity, new PassRulesObserverHandler(SubmitClickListener.this));
                } else {
                    activity.dismissProgressDialog();
                    activity.showMessage(": (", activity.getString(R.string.APPROVAL_ACTION_ERROR),
                            activity.getString(R.string.Unable_to_Connect),
                            activity.getString(R.string.APPROVAL_ACTION_OK), "chngPassnoConnectivity");
                }
            }else {
                // IGI requests skip the network check here because submitPasswords does its own.
                submitPasswords();
            }
        }
    }
}
