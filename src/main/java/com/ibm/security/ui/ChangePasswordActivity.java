/*
 * Runs the password change for the accounts the list screen sends in. onCreate reads the selection
 * and the full list from the intent. setupScreen then builds an ApprovalRequest for the stored
 * BaseUrl and wires the fields and the submit button. On isim it chains two LiveData requests, the
 * sync policy and then the rules for the affected accounts, and showPasswordRules turns rules into
 * rows kept in per-key fields. Helper classes given this activity read and write its public
 * fields. Outcomes come back as dialog tags in onButtonClick, which resets the form, returns a
 * result or leaves the session.
 */
package com.ibm.security.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.model.ChangePassResponse;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ISIMpasswordRules;
import com.ibm.security.model.LogoutResponse;
import com.ibm.security.model.PasswordSyncObserver;

import app.auth2.AuthViewModel;
import app.auth2.PasswordRulesViewModel;
import app.util.AppUtils;
import approval.ApprovalRequest;
import factory.AuthRequestFactory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;

/**
 * Changes the password of the accounts selected on the account list. For isim the server's rules
 * are shown first and the new password is checked against them before it is sent; igi sends it
 * directly. The result goes back to AccountListActivity (request code 921).
 */
public class ChangePasswordActivity extends BaseActivity {

    /**
     * Decided in setupScreen from the lower-cased BaseUrl; false runs the sync and rules requests.
     */
    public boolean isIgi = false;
    public Button changeButton;
    /**
     * Rules the last validation found unmet; PassRulesObserverHandler recounts it.
     */
    public int invalidRuleCount = 0;
    public boolean hasConflict = false;

    /**
     * The selection as received. LinkedHashSet keeps its order and holds no duplicates. It is
     * returned unchanged on cancel and on partial success.
     */
    public LinkedHashSet selectedAccounts;
    /**
     * The same accounts as a list in set order; affectedAccounts points to it unless password sync
     * widens the set.
     */
    public ArrayList selectedAccountCopy;
    /**
     * Every account of the list screen; it becomes affectedAccounts when password sync is on.
     */
    public List accountList;
    /**
     * The accounts the rules are fetched for. It defaults to the selection, which igi never
     * changes.
     */
    public List affectedAccounts;
    public ArrayList<ChangePassResponse> changePassResponses;
    public List<ISIMpasswordRules> passRulesList;

    public ApprovalRequest approvalRequest;
    public LayoutInflater inflater;

    /**
     * This view and the TextViews below stay null until showPasswordRules meets the matching rule
     * key.
     */
    public View ruleLayout;
    public TextView complexRuleView;
    public TextView allowUserIdCaseInsView;
    public TextView allowUserIdCaseSensitiveView;
    public TextView allowUsernameCaseInsView;
    public TextView allowUsernameView;
    public TextView invalidCharView;
    public TextView maxLengthView;
    public TextView maxSequentialView;
    public TextView minAlphaView;
    public TextView minDistinctCharView;
    public TextView minLengthView;
    public TextView numberView;
    public TextView repeatedHistoryView;
    public TextView requiredCharView;
    public TextView reversedHistoryView;
    public TextView startsWithView;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        selectedAccounts = (LinkedHashSet) intent.getSerializableExtra("Selected_Account_List");
        accountList = (List) intent.getSerializableExtra("Account_List");
        // The extras are read before super.onCreate, which calls setupScreen.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_SECURE keeps the passwords out of screenshots and the recents thumbnail.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Clearing translucency and drawing the system bar backgrounds are needed for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.bg_blue_color));
    }

    @Override
    public final int getContentLayout() {
        return R.layout.activity_change_password;
    }

    @Override
    public final int getSubHeaderTextRes() {
        return R.string.PASSWORD_CHANGE;
    }

    @Override
    public final void setupScreen() {
        inflater = getLayoutInflater();
        // Missing extras become empty collections, so the copy below and later requests get an
        // empty list instead of null.
        if (selectedAccounts == null) {
            selectedAccounts = new LinkedHashSet();
        }
        if (accountList == null) {
            accountList = new ArrayList();
        }
        // The selection is copied into a list, which the requests take.
        selectedAccountCopy = new ArrayList(selectedAccounts);
        affectedAccounts = selectedAccountCopy;
        // Lower-casing makes /IGI/ count as igi too.
        isIgi = AppUtils.getStringPref(this, "BaseUrl").toLowerCase().contains("/igi/");
        // One request object serves the submit button and both rules requests.
        approvalRequest = AuthRequestFactory.createRequest(this, AppUtils.getStringPref(this, "BaseUrl"));

        ((EditText) findViewById(R.id.first_ed)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The error appears only after an edit empties the field; a field never touched
                // stays unflagged.
                if (TextUtils.isEmpty(s)) {
                    findViewById(R.id.first_ed_err).setVisibility(View.VISIBLE);
                    findViewById(R.id.first_ed).setBackground(getDrawable(R.drawable.pass_edit_text_bg_error));
                } else {
                    findViewById(R.id.first_ed_err).setVisibility(View.GONE);
                    findViewById(R.id.first_ed).setBackground(getDrawable(R.drawable.chng_pass_edit_selector));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((EditText) findViewById(R.id.second_ed)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    findViewById(R.id.second_ed_err).setVisibility(View.VISIBLE);
                    findViewById(R.id.second_ed).setBackground(getDrawable(R.drawable.pass_edit_text_bg_error));
                } else {
                    findViewById(R.id.second_ed_err).setVisibility(View.GONE);
                    findViewById(R.id.second_ed).setBackground(getDrawable(R.drawable.chng_pass_edit_selector));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        changeButton = findViewById(R.id.chng_password);
        // A null transformation method drops the button's all-caps transformation, so the label
        // shows as written.
        changeButton.setTransformationMethod(null);
        // The submit step runs in this listener, which is handed the activity and the request.
        changeButton.setOnClickListener(new SubmitClickListener(this, approvalRequest));

        // isim only; igi sends the new password without rules.
        if (!isIgi) {
            if (AppUtils.isNetworkAvailable(this)) {
                showProgressDialog(this);
                PasswordRulesViewModel rulesHandler = PasswordRulesViewModel.getInstance(this);
                // The view model is shared. A fresh MutableLiveData is put in before the request
                // so that this observer cannot receive a value left over from an earlier screen,
                // which LiveData would replay at once.
                rulesHandler.syncObserver = new MutableLiveData<>();
                // The request goes out before observing; LiveData holds the reply and delivers it
                // once this screen is started.
                approvalRequest.syncISIMPasswordPolicy(rulesHandler);
                // The sync settings decide the affected accounts, then their rules are loaded.
                rulesHandler.syncObserver.observe(this, new PassRulesLoader<PasswordSyncObserver>(this) {
                    @Override
                    public void onChanged(PasswordSyncObserver syncObserver) {
                        // The loading dialog closes on both outcomes.
                        dismissProgressDialog();
                        if (syncObserver.getException() == null) {
                            // With SSO the old password is not asked for.
                            if (syncObserver.getSyncModelAttrib().isSSOEnabled()) {
                                findViewById(R.id.first_ed_ll).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.first_ed_ll).setVisibility(View.VISIBLE);
                            }
                            // With password sync on, every account gets the new password.
                            if (syncObserver.getSyncModelAttrib().isSyncPassword()) {
                                affectedAccounts = accountList;
                            } else {
                                affectedAccounts = selectedAccountCopy;
                            }
                            // Connectivity is checked again because time has passed since the sync
                            // request. Example: 2 of 5 accounts selected with sync on sends all 5
                            // accounts and true to fetchPasswordRules.
                            if (AppUtils.isNetworkAvailable(ChangePasswordActivity.this)) {
                                showProgressDialog(ChangePasswordActivity.this);
                                // The observer is handed the anonymous PassRulesLoader, not the
                                // activity, and reaches the screen through it.
                                PasswordRulesViewModel.getInstance(ChangePasswordActivity.this).fetchPasswordRules(approvalRequest, affectedAccounts,
                                        syncObserver.getSyncModelAttrib().isSyncPassword()).observe(ChangePasswordActivity.this,
                                        new ChangePasswordRulesObserver(this));
                            } else {
                                showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect),
                                        getString(R.string.APPROVAL_ACTION_OK), "chngPassnoConnectivity");
                            }
                        } else {
                            Log.e("AccessLogs", "Error occured while fetching password sync for isim ", syncObserver.getException());
                            // The exception must be a VolleyError for this cast. An authError
                            // dialog leads to logout; any other failure uses operationFailed,
                            // which returns the selection.
                            ErrorModel errorModel = AppUtils.buildErrorModel(ChangePasswordActivity.this, (VolleyError) syncObserver.getException());
                            if (errorModel.getMsg().equals(getString(R.string.Auth_failure))) {
                                showMessage("!", getString(R.string.SESSION_TIME_OUT_TITLE), getString(R.string.SESSION_TIME_OUT_DETAILS),
                                        getString(R.string.OK), "authError");
                            } else {
                                showMessage(errorModel.getHeader(), errorModel.getSubHeader(), errorModel.getMsg(),
                                        errorModel.getButtonText(), "operationFailed");
                            }
                        }
                    }
                });
            } else {
                // Offline, no request is made, and the tag makes onButtonClick return the
                // selection.
                showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect),
                        getString(R.string.APPROVAL_ACTION_OK), "chngPassnoConnectivity");
            }
        }
    }

    /**
     * Adds one row per isim rule. Each row is kept in the field PassRulesObserverHandler paints for
     * that rule key; the complexity rule fills ruleLayout with its composed rules.
     */
    public final void showPasswordRules(List<ISIMpasswordRules> rules) {
        LinearLayout pwdRulesLL = findViewById(R.id.pass_rules_ll);
        // Old rows are removed first, so a second call adds no duplicates. On null or empty input
        // the container stays empty and the heading keeps whatever visibility it had.
        pwdRulesLL.removeAllViews();
        if (rules == null || rules.isEmpty()) {
            return;
        }
        findViewById(R.id.rules_heading_tv).setVisibility(View.VISIBLE);
        for (int i = 0; i < rules.size(); i++) {
            ISIMpasswordRules rule = rules.get(i);
            // The constant comes first in equals, so a null key only fails the test.
            if ("com.ibm.isim.rest.passwordrules.PASSWORD_COMPLEXITY".equals(rule.getKey())) {
                ruleLayout = findViewById(R.id.rule_layout);
                ruleLayout.setVisibility(View.VISIBLE);
                complexRuleView = findViewById(R.id.complex_rule_tv);
                complexRuleView.setText(rule.getText());
                // Every row starts disabled, and its content description begins with
                // INVALID_PASSWORD_RULE, so accessibility reads each rule as unmet.
                complexRuleView.setEnabled(false);
                complexRuleView.setContentDescription(getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) + rule.getText());
                // The complexity rule uses the fixed rule_layout, not an inflated row, and shows
                // at most four composed rules: six fill rows for the first four, and two leave
                // rule3 and rule4 hidden.
                int[] subRuleIds = {R.id.rule1, R.id.rule2, R.id.rule3, R.id.rule4};
                for (int j = 0; j < subRuleIds.length; j++) {
                    TextView subRule = ruleLayout.findViewById(subRuleIds[j]);
                    if (rule.getComposedRules() != null && j < rule.getComposedRules().length) {
                        subRule.setText(rule.getComposedRules()[j].getText());
                        subRule.setVisibility(View.VISIBLE);
                    } else {
                        subRule.setVisibility(View.GONE);
                    }
                    subRule.setEnabled(false);
                }
                // continue skips the per-key table; the complexity row is reached through
                // complexRuleView.
                continue;
            }
            // attachToRoot false lets the row be filled in before addView puts it in the
            // container.
            TextView ruleView = (TextView) inflater.inflate(R.layout.password_rule, pwdRulesLL, false);
            ruleView.setText(rule.getText());
            ruleView.setEnabled(false);
            ruleView.setContentDescription(getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) + rule.getText());
            // A null key is switched on as an empty string, because a switch on a null String
            // throws NullPointerException. Unknown keys still get a row but no field, and a
            // repeated key leaves the field pointing at its last row.
            pwdRulesLL.addView(ruleView);
            // Same key-to-field table as PassRulesObserverHandler.
            switch (rule.getKey() == null ? "" : rule.getKey()) {
                case "com.ibm.isim.rest.passwordrules.ALLOW_USERID":
                    allowUserIdCaseSensitiveView = ruleView;
                    break;
                case "com.ibm.isim.rest.passwordrules.REVERSED_HISTORY_LENGTH":
                    reversedHistoryView = ruleView;
                    break;
                case "com.ibm.isim.rest.passwordrules.MIN_DIGITS":
                    numberView = ruleView;
                    break;
                case "com.ibm.isim.rest.passwordrules.MIN_DISTINCT_CHAR":
                    minDistinctCharView = ruleView;
                    break;
                case "com.ibm.isim.rest.passwordrules.MIN_LENGTH":
                    minLengthView = ruleView;
                    break;
                case "com.ibm.isim.rest.passwordrules.STARTSWITH_CHAR":
                    startsWithView = ruleView;
                    break;
                case "com.ibm.isim.rest.passwordrules.ALLOW_USERID_CASEINS":
                    allowUserIdCaseInsView = ruleView;
                    break;
                case "com.ibm.isim.rest.passwordrules.ALLOW_USERNAME_CASEINS":
                    allowUsernameCaseInsView = ruleView;
                    break;
                case "com.ibm.isim.rest.passwordrules.MAX_LENGTH":
                    maxLengthView = ruleView;
                    break;
                case "com.ibm.isim.rest.passwordrules.MIN_ALPHA":
                    minAlphaView = ruleView;
                    break;
                case "com.ibm.isim.rest.passwordrules.REPEATED_HISTORY_LENGTH":
                    repeatedHistoryView = ruleView;
                    break;
                case "com.ibm.isim.rest.passwordrules.REQUIRED_CHAR":
                    requiredCharView = ruleView;
                    break;
                case "com.ibm.isim.rest.passwordrules.INVALID_CHAR":
                    invalidCharView = ruleView;
                    break;
                case "com.ibm.isim.rest.passwordrules.MAX_SEQUENTIAL":
                    maxSequentialView = ruleView;
                    break;
                case "com.ibm.isim.rest.passwordrules.ALLOW_USERNAME":
                    allowUsernameView = ruleView;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Empties both fields and their errors, and redraws the rules unvalidated.
     */
    public final void resetForm() {
        ((EditText) findViewById(R.id.first_ed)).setText("");
        // The errors are hidden after the texts are cleared, because clearing fires the watchers,
        // which show the error for an empty field.
        findViewById(R.id.first_ed_err).setVisibility(View.GONE);
        findViewById(R.id.first_ed).setBackground(getDrawable(R.drawable.chng_pass_edit_selector));
        ((EditText) findViewById(R.id.second_ed)).setText("");
        findViewById(R.id.second_ed_err).setVisibility(View.GONE);
        findViewById(R.id.second_ed).setBackground(getDrawable(R.drawable.chng_pass_edit_selector));
        if (!isIgi) {
            // Rows are rebuilt from passRulesList, so earlier validation marks are lost; igi has
            // no rules to draw.
            showPasswordRules(passRulesList);
        }
        // Focus goes to the old-password field unless SSO hid it.
        if (findViewById(R.id.first_ed_ll).getVisibility() == View.VISIBLE) {
            findViewById(R.id.first_ed).requestFocus();
        } else {
            findViewById(R.id.second_ed).requestFocus();
        }
    }

    /**
     * Back to the account list with the accounts that were sent here, so their selection is restored.
     */
    public final void returnSelection() {
        Intent data = new Intent();
        // The original set goes back, even when password sync widened the affected accounts.
        data.putExtra("selectedAcc", selectedAccounts);
        // RESULT_CANCELED with data, so the caller gets its selection back although no change is
        // reported.
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    @Override
    public final void onBackPressed() {
        // Back behaves like cancel and always returns the selection.
        returnSelection();
    }

    @Override
    public final void onButtonClick(String tag) {
        // super removes the open alerts and handles the session tags before this switch runs.
        super.onButtonClick(tag);
        switch (tag) {
            case "chngPassCompleteSuccess":
                // Without data the account list shows all accounts again.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            // Partial success returns the per-account responses together with the original
            // selection.
            case "chngPassPartialSuccess":
                Intent data = new Intent();
                data.putExtra("fromChangePass", true);
                data.putExtra("changepassReq", changePassResponses);
                data.putExtra("selectedAcc", selectedAccounts);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            case "chngPassCompleteFailure":
                // Complete failure keeps the screen open with an empty form.
                resetForm();
                break;
            case "chngPassnoConnectivity":
            case "operationFailed":
                returnSelection();
                break;
            case "authError":
                dismissProgressDialog();
                // logout chooses login or unlock from the stored access token.
                logout();
                break;
            case "UnexpectedServerError":
                // An unexpected server error ends the session and opens the QR code screen as a
                // new task.
                AppUtils.clearSession(this);
                Intent qrCodeIntent = new Intent(this, QRCodeActivity.class);
                qrCodeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                qrCodeIntent.setPackage(getPackageName());
                startActivity(qrCodeIntent);
                finish();
                break;
            case "Error in fetching tokens":
                if (AppUtils.isNetworkAvailable(this)) {
                    showProgressDialog(this);
                    ApprovalRequest request = AuthRequestFactory.createRequest(this, AppUtils.getStringPref(this, "BaseUrl"));
                    // The observer runs on any outcome of the invalidation: the session is cleared
                    // and the QR screen opens either way.
                    AuthViewModel.getInstance(this).invalidateTokens(request).observe(this, authLiveData -> {
                        dismissProgressDialog();
                        AppUtils.clearSession(ChangePasswordActivity.this);
                        Intent intent = new Intent(ChangePasswordActivity.this, QRCodeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.setPackage(getPackageName());
                        startActivity(intent);
                        finish();
                    });
                } else {
                    // Offline, the new dialog's NetworkRequest tag matches no case, so pressing
                    // its button only closes it.
                    dismissProgressDialog();
                    showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect),
                            getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Marks this as the current activity on the shared Identify instance. The receivers and
        // the logout observer are live only between onStart and onStop.
        Identify.instance.currentActivity = this;
        registerDrawerReceivers();
    }

    @Override
    public final void onStop() {
        super.onStop();
        unregisterDrawerReceivers();
    }

    @Override
    public final void update(Observable observable, Object data) {
        // Only a LogoutResponse notification acts: five session keys are dropped and login opens
        // as a new task.
        if (observable instanceof LogoutResponse) {
            AppUtils.removePref(this, "JsessionID");
            AppUtils.removePref(this, "LTPAToken");
            AppUtils.removePref(this, "CSRFToken");
            AppUtils.removePref(this, "AccountsList");
            AppUtils.removePref(this, "UserID");
            dismissProgressDialog();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setPackage(getPackageName());
            startActivity(intent);
            finish();
        }
    }
}
