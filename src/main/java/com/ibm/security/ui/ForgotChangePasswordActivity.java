/*
 * Takes a new password typed twice and sends it through PasswordViewModel.resetPassword in two
 * passes, both under the transactionId from the starting intent. The first pass answers with rule
 * results, which showPasswordRules draws and counts; only a zero count starts the second pass,
 * whose answer must be Boolean.TRUE. Every outcome is shown through showDialog with a tag, and
 * onButtonClick reads that tag: success and an auth failure replace the task with the login
 * screen, and any other tag only closes the alert. The change button stays disabled while a pass
 * is in flight. The progress dialog is the one shared through Identify.instance.
 */
package com.ibm.security.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.android.volley.AuthFailureError;
import com.ibm.security.Exception.ISIMServerException;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.model.ForgotPasswordLiveData;
import com.ibm.security.model.ISIMpasswordRules;

import app.auth2.PasswordViewModel;
import app.base.BaseActivity2;
import app.util.AppUtils;

import java.util.List;

/**
 * Forgot password (isim), second step: the new password is first checked against the server's
 * rules (the rules are painted), then set; on success the login screen opens.
 */
public class ForgotChangePasswordActivity extends BaseActivity2 implements AlertDialogFragment.DialogListener {

    /**
     * Read once in onCreate from the "transactionId" extra and sent with both passes; it is null
     * if the extra is missing.
     */
    public String transactionId;
    /**
     * Disabled while either request runs, so a second tap cannot start another pass; each observer
     * enables it again when its answer arrives.
     */
    public Button changePasswordButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_change_password);
        setTitle(getString(R.string.PASSWORD_RESET));
        Window window = getWindow();
        // FLAG_SECURE keeps the passwords out of screenshots and the recents thumbnail.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Clearing translucent status and letting the window draw its own bar backgrounds is what
        // allows setStatusBarColor below to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.bg_blue_color));

        transactionId = getIntent().getStringExtra("transactionId");

        // Each field shows its own error as soon as it is emptied, with the same error styling
        // that validatePassword sets on submit.
        addEmptyCheck(R.id.first_ed, R.id.first_ed_err);
        addEmptyCheck(R.id.second_ed, R.id.second_ed_err);

        changePasswordButton = findViewById(R.id.chng_password);
        // A null transformation shows the label as written instead of the button style's all-caps
        // form.
        changePasswordButton.setTransformationMethod(null);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePassword();
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dismisses the shared progress dialog so it does not stay up when the screen is destroyed
        // while a request is running.
        hideProgress();
    }

    /**
     * Shows the field's error while it is empty.
     */
    public final void addEmptyCheck(final int fieldId, final int errorId) {
        ((EditText) findViewById(fieldId)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit: typing the first character restores the normal background,
                // and deleting the last one brings the error back.
                if (TextUtils.isEmpty(s)) {
                    findViewById(errorId).setVisibility(View.VISIBLE);
                    findViewById(fieldId).setBackground(getDrawable(R.drawable.pass_edit_text_bg_error));
                } else {
                    findViewById(errorId).setVisibility(View.GONE);
                    findViewById(fieldId).setBackground(getDrawable(R.drawable.chng_pass_edit_selector));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Both fields filled and equal, then the rules check (isValidation true).
     */
    public final void validatePassword() {
        String newPassword = ((EditText) findViewById(R.id.first_ed)).getText().toString();
        String confirmPassword = ((EditText) findViewById(R.id.second_ed)).getText().toString();
        // Checks run in order and stop at the first failure: empty new, empty confirm, mismatch,
        // then no network. No request is sent until all of them pass.
        if (TextUtils.isEmpty(newPassword)) {
            findViewById(R.id.first_ed).requestFocus();
            findViewById(R.id.first_ed_err).setVisibility(View.VISIBLE);
            findViewById(R.id.first_ed).setBackground(getDrawable(R.drawable.pass_edit_text_bg_error));
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            findViewById(R.id.second_ed).requestFocus();
            findViewById(R.id.second_ed_err).setVisibility(View.VISIBLE);
            findViewById(R.id.second_ed).setBackground(getDrawable(R.drawable.pass_edit_text_bg_error));
            return;
        }
        // The fields are compared exactly as typed, with no trimming, so a trailing space makes
        // them differ.
        if (!newPassword.equals(confirmPassword)) {
            showDialog("!", getString(R.string.incorrect_input), getString(R.string.scr_passwords_do_not_match),
                    getString(R.string.APPROVAL_ACTION_OK), "ResetPasswordError");
            return;
        }
        if (!AppUtils.isNetworkAvailable(this)) {
            showDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect),
                    getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
            return;
        }
        changePasswordButton.setEnabled(false);
        Identify.instance.showProgressDialog(this);
        // Pass one: its answer is cast to a list of rule results, and resetPassword runs only if
        // none of them failed.
        PasswordViewModel.getInstance(this).resetPassword(this, newPassword, transactionId, true).observe(this, new Observer<ForgotPasswordLiveData>() {
            @Override
            public void onChanged(ForgotPasswordLiveData rulesData) {
                hideProgress();
                changePasswordButton.setEnabled(true);
                if (rulesData.getException() == null) {
                    List<ISIMpasswordRules> rules = (List<ISIMpasswordRules>) rulesData.getSuccessObj();
                    // Example: three rules with one unmet give 1, so the rules-failed alert shows
                    // and the second pass is skipped. A null or empty list gives 0, and the reset
                    // goes ahead.
                    if (showPasswordRules(rules) > 0) {
                        showDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.password_rules_not_satisfied),
                                getString(R.string.APPROVAL_ACTION_OK), "passwordRulesFailed");
                    } else {
                        resetPassword(newPassword);
                    }
                } else {
                    showError(rulesData.getException());
                }
            }
        });
    }

    /**
     * Sets the new password (isValidation false).
     */
    public final void resetPassword(String password) {
        changePasswordButton.setEnabled(false);
        Identify.instance.showProgressDialog(this);
        PasswordViewModel.getInstance(this).resetPassword(this, password, transactionId, false).observe(this, new Observer<ForgotPasswordLiveData>() {
            @Override
            public void onChanged(ForgotPasswordLiveData resetData) {
                hideProgress();
                changePasswordButton.setEnabled(true);
                // Success needs no exception and a success object equal to Boolean.TRUE. A null
                // exception with any other object reaches showError(null), which shows the general
                // failure text.
                if (resetData.getException() == null && Boolean.TRUE.equals(resetData.getSuccessObj())) {
                    showDialog(": )", getString(R.string.SUCCESS_POP_UP), getString(R.string.scr_password_reset_done),
                            getString(R.string.APPROVAL_ACTION_OK), "ResetPasswordSuccess");
                } else {
                    showError(resetData.getException());
                }
            }
        });
    }

    /**
     * One row per rule, green when met; returns the number of rules not met.
     */
    public final int showPasswordRules(List<ISIMpasswordRules> rules) {
        LinearLayout pwdRulesLL = findViewById(R.id.pass_rules_ll);
        // Cleared first so that a repeated check replaces the rows instead of adding to them.
        pwdRulesLL.removeAllViews();
        int invalidRuleCount = 0;
        if (rules == null || rules.isEmpty()) {
            findViewById(R.id.rules_heading_tv).setVisibility(View.GONE);
            return 0;
        }
        findViewById(R.id.rules_heading_tv).setVisibility(View.VISIBLE);
        for (int i = 0; i < rules.size(); i++) {
            // Inflated without attaching, so the row gets the container's layout params; it is
            // added explicitly at the end of the loop.
            TextView ruleView = (TextView) getLayoutInflater().inflate(R.layout.password_rule, pwdRulesLL, false);
            ruleView.setText(rules.get(i).getText());
            // The enabled state marks a met rule. The content description gives the same verdict
            // to screen readers, which cannot see the styling.
            ruleView.setEnabled(rules.get(i).isPassedValidation());
            if (rules.get(i).isPassedValidation()) {
                ruleView.setContentDescription(getString(R.string.VALID_PASSWORD_RULE) + getString(R.string.image_cd) + rules.get(i).getText());
            } else {
                ruleView.setContentDescription(getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) + rules.get(i).getText());
                invalidRuleCount++;
            }
            pwdRulesLL.addView(ruleView);
        }
        return invalidRuleCount;
    }

    public final void showError(Exception exception) {
        Log.e("AccessLogs", "Error while resetting the password ", exception);
        // The server's own error text becomes the message, with an empty subheader.
        if (exception instanceof ISIMServerException) {
            String message = ((ISIMServerException) exception).errorModel.getText();
            showDialog(": (", "", message, getString(R.string.APPROVAL_ACTION_OK), "ResetPasswordError");
        } else if (exception instanceof AuthFailureError) {
            // The reset transaction is no longer valid; the user starts again from the login screen.
            showDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE), getString(R.string.SESSION_TIME_OUT_DETAILS),
                    getString(R.string.OK), "authError");
        } else {
            // A null exception, as from a reset answer that is not TRUE, falls back to the generic
            // request-failed text.
            String errMsg = exception == null ? getString(R.string.YOUR_REQUEST_HAS_FAILED) : AppUtils.getErrorMessage(this, exception);
            showDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), errMsg, getString(R.string.OK), "ResetPasswordError");
        }
    }

    public final void hideProgress() {
        Identify.instance.dismissProgressDialog();
    }

    public final void showDialog(String header, String subheader, String msg, String buttonText, String reqTag) {
        FragmentManager fm = getSupportFragmentManager();
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(header, subheader, msg, buttonText, "", reqTag);
        // Not cancelable, so the alert closes only through its button, and onButtonClick always
        // receives the tag.
        dialogFragment.setCancelable(false);
        dialogFragment.show(fm, reqTag);
    }

    @Override
    public final void onButtonClick(String reqTag) {
        FragmentManager fm = getSupportFragmentManager();
        // Removes every alert fragment present, not only the one whose button was pressed.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof AlertDialogFragment) {
                fm.beginTransaction().remove(fragment).commit();
            }
        }
        switch (reqTag) {
            case "ResetPasswordSuccess":
            case "authError":
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK drops this screen and everything under it, so back
                // cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setPackage(getPackageName());
                startActivity(intent);
                finish();
                break;
            // Other tags (mismatch, network, rules and error alerts) only close the alert and
            // leave the form for another try.
            default:
                break;
        }
    }
}
