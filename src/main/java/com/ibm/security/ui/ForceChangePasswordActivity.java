/*
 * Forces the user to set a new password for the accounts stored in preferences before going on.
 * onCreate parses those accounts and their cfg entries, then branches on whether BaseUrl contains
 * "/igi/". That path shows the accounts sharing the first account's policy, fetches its rules and
 * checks the new password against them on every keystroke. The other path first syncs the policy,
 * whose attributes decide whether the old password is asked for and which accounts change, and
 * then fetches rules. ChangePasswordClickListener and its result listeners report each outcome
 * through showAlertDialog, and the request id given there picks what onButtonClick does.
 */
package com.ibm.security.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import app.auth2.AuthViewModel;
import app.auth2.PasswordRulesViewModel;
import app.auth2.TokenRefreshErrorListener;
import app.auth2.TokenRefreshSuccessListener;
import app.util.AppUtils;
import app.util.RepeatedCharDetector;
import app.base.BaseActivity2;
import approval.ApprovalRequest;
import factory.AuthRequestFactory;
import api.CustomRequest;
import observers.LogoutObserver;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.model.AccCFGModel;
import com.ibm.security.model.AuthLiveData;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ISIMAccountModel;
import com.ibm.security.model.ISIMpasswordRules;
import com.ibm.security.model.LogoutResponse;
import com.ibm.security.model.PassRulesObserver;
import com.ibm.security.model.PasswordRulesModel;
import com.ibm.security.model.PasswordRulesResponse;
import com.ibm.security.model.PasswordSyncObserver;
import com.ibm.security.model.SearchAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Three roles: a java.util.Observer for LogoutResponse and PasswordRulesResponse in update, a
 * DialogListener whose onButtonClick receives alert button presses, and an
 * UncaughtExceptionHandler that only logs.
 */
public class ForceChangePasswordActivity extends BaseActivity2
        implements Observer, AlertDialogFragment.DialogListener, Thread.UncaughtExceptionHandler {

    /**
     * Position at which the first account is inserted into the empty mAccounts list.
     */
    public static final int INITIAL_INDEX = 0;

    /**
     * Set once in onCreate from BaseUrl. It selects the onCreate branch, turns on the live rule
     * checks in the new-password watcher and chooses which account list submitPasswords sends.
     */
    public boolean isIgi = false;
    /**
     * Assigned at the end of onCreate and used by showPasswordRules. The IGI rules observer is a
     * LiveData observer, which fires only once the activity is at least started, after onCreate
     * has returned.
     */
    public LayoutInflater inflater;

    /**
     * Rule rows are created by showPasswordRules and are null before it runs. A row's enabled
     * state shows whether the current new password meets that rule, and its content description
     * says the same for accessibility.
     */
    public TextView numberRule;
    public TextView specialCharRule;
    public TextView maxLengthRule;
    public TextView uppercaseRule;
    public TextView lowercaseRule;
    public TextView repeatedCharRule;
    public TextView minLengthRule;
    public Button changePasswordButton;


    public Typeface mBoldTypeface;

    public List<ISIMpasswordRules> passwordRules;
    /**
     * Raw lists: on the IGI path both hold SearchAccount objects. The other path later replaces
     * accounts with ISIMAccountModel objects, and showAffectedAccounts casts to SearchAccount only
     * when BaseUrl contains "/igi/".
     */
    public List accounts, affectedAccounts;
    /**
     * Holds at most one entry, the first stored account, and is the list submitPasswords sends
     * when isIgi is set.
     */
    public ArrayList<SearchAccount> mAccounts;
    /**
     * Set when rules arrive. The new-password watcher checks rules only while it is non-null, and
     * chngPassCompleteFailure redraws the rule rows from it.
     */
    public PasswordRulesModel passwordRulesModel;
    /**
     * Number of rule rows failing for the current new password, recomputed from zero on each
     * change by the IGI watcher.
     */
    public int invalidRuleCount = 0;
    /**
     * The most recently shown alert; each showAlertDialog call overwrites it.
     */
    public AlertDialogFragment alertDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // setContentView must come before every findViewById below. The rest of onCreate wires
        // listeners, parses the stored accounts and starts the first network request of the chosen
        // flow.
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        // FLAG_SECURE keeps the window, which shows password fields, out of screenshots and off
        // non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getColor(R.color.bg_blue_color));

        setContentView(R.layout.activity_force_change_password);

        Toolbar toolbar = findViewById(R.id.fp_cp_toolbar);
        setSupportActionBar(toolbar);

        // The font lookup throws when the font resource cannot be loaded; the default bold
        // typeface is used instead, so the header labels still render bold.
        try {
            mBoldTypeface = ResourcesCompat.getFont(this, R.font.ibmplexsansbold);
        } catch (RuntimeException e) {
            mBoldTypeface = Typeface.DEFAULT_BOLD;
        }

        // The back control does not simply close the screen: it logs out through AuthViewModel and
        // lets LogoutObserver handle the result.
        findViewById(R.id.fp_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApprovalRequest approvalRequest;
                approvalRequest = AuthRequestFactory.createRequest(ForceChangePasswordActivity.this,
                        AppUtils.getStringPref(ForceChangePasswordActivity.this, "BaseUrl"));
                showProgress();
                AuthViewModel.getInstance(ForceChangePasswordActivity.this).logout(approvalRequest).observe(ForceChangePasswordActivity.this,
                        new LogoutObserver(ForceChangePasswordActivity.this));

            }
        });

        // Paired with deleteObserver in onStop; update receives LogoutResponse changes only from
        // here until the first onStop.
        LogoutResponse.getInstance().addObserver(this);
        ApprovalRequest approvalRequest;
        approvalRequest = AuthRequestFactory.createRequest(ForceChangePasswordActivity.this,
                AppUtils.getStringPref(this, "BaseUrl"));

        // The URL is lowercased before the check, so a BaseUrl containing "/IGI/", for example,
        // also selects the IGI flow.
        if (AppUtils.getStringPref(this, "BaseUrl").toLowerCase().contains("/igi/")){
            isIgi = true;
        }
        changePasswordButton = findViewById(R.id.chng_password);

        //Set listener on the first edit text field
        EditText oldPasswordField = findViewById(R.id.first_ed);
        // Enter or the done action only refreshes the old-password error marker; handled stays
        // false, so the keyboard's default handling still runs.
        oldPasswordField.setOnEditorActionListener((v, actionId, event) -> {

            boolean handled = false;
            // Enter key or the IME done action
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                    || (actionId == EditorInfo.IME_ACTION_DONE)) {

                if (TextUtils.isEmpty(v.getText())) {
                    findViewById(R.id.first_ed_err).setVisibility(View.VISIBLE);
                    findViewById(R.id.first_ed).setBackground(getDrawable(R.drawable.pass_edit_text_bg_error));

                } else {
                    findViewById(R.id.first_ed_err).setVisibility(View.GONE);
                    findViewById(R.id.first_ed).setBackground(getDrawable(R.drawable.chng_pass_edit_selector));
                }
                handled = false;
            }
            return handled;
        });

        oldPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The marker follows the field's emptiness on every change, and onClick reads its
                // visibility to decide whether it may submit.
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

        EditText newPasswordField = findViewById(R.id.second_ed);
        newPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same marker handling as the old-password field; onClick reads it through
                // second_ed_err.
                if (TextUtils.isEmpty(s)) {
                    findViewById(R.id.second_ed_err).setVisibility(View.VISIBLE);
                    findViewById(R.id.second_ed).setBackground(getDrawable(R.drawable.pass_edit_text_bg_error));

                } else {
                    findViewById(R.id.second_ed_err).setVisibility(View.GONE);
                    findViewById(R.id.second_ed).setBackground(getDrawable(R.drawable.chng_pass_edit_selector));

                }

                // Live rule checks run only on the IGI path; on the other path this watcher leaves
                // the rows and invalidRuleCount untouched.
                if (isIgi) {
                    String password = s.toString();
                    List<String> enteredSpecialChars = new ArrayList<>();
                    Set<String> disallowedSpecialChars = new HashSet<>();
                    Set<String> allowedSpecialChars = new HashSet<>();
                    // Special characters of the default set that the policy does not allow
                    if (passwordRulesModel != null && passwordRulesModel.getSpecialChar() != null && passwordRulesModel.getSpecialChar().isAllowed()
                            && passwordRulesModel.getSpecialChar().getAllowedCharacters() != null
                            && passwordRulesModel.getSpecialChar().getDefaultCharacters() != null) {
                        // Disallowed characters are the default set minus the allowed set: with
                        // defaults {!, @, #} and allowed {@}, the disallowed set becomes {!, #}.
                        // When the special-character rule is absent, not allowed or missing either
                        // list, both sets stay empty and no character counts as disallowed.
                        allowedSpecialChars = new HashSet<>(Arrays.asList(passwordRulesModel.
                                getSpecialChar().getAllowedCharacters()));
                        disallowedSpecialChars = new HashSet<>(Arrays.asList(passwordRulesModel.
                                getSpecialChar().getDefaultCharacters()));
                        disallowedSpecialChars.removeAll(allowedSpecialChars);
                    }

                    // Validate length
                    invalidRuleCount = 0;
                    // Empty text marks the minimum-length row invalid even when no rules model is
                    // loaded; with a model, the check below sets the row again.
                    if (password.length() < 1) {
                        minLengthRule.setEnabled(false);
                        minLengthRule.setContentDescription(
                        getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) + minLengthRule.getText());
                    }

                    // The counters are rebuilt on every change, so the rule rows always reflect
                    // the whole current text.
                    int lowerCount = 0;
                    int upperCount = 0;
                    int specialCount = 0;
                    int numberCount = 0;
                    int disallowedSpecialCount = 0;
                    // Each character lands in exactly one bucket, and anything that is not a
                    // lowercase letter, uppercase letter or digit counts as special, including a
                    // space. For example, "aB3! " gives lower 1, upper 1, number 1 and special 2.
                    for (int i = 0; i < password.length(); i++) {
                        char ch = password.charAt(i);

                        if (Character.isLowerCase(ch)) {
                            lowerCount++;
                        } else if (Character.isUpperCase(ch)) {
                            upperCount++;
                        } else if (Character.isDigit(ch)) {
                            numberCount++;
                        } else {
                            specialCount++;
                            if (disallowedSpecialChars.contains(String.valueOf(ch))) {
                                disallowedSpecialCount++;
                            }
                        }
                    }

                    if(passwordRulesModel != null){

                        // Passes when the length reaches the minimum and the text is non-empty,
                        // unless the policy allows empty passwords. With minimum 8, "abcd1234"
                        // passes and "abc123" fails.
                        if (password.length() >= passwordRulesModel.getMinLenght() &&
                                (passwordRulesModel.isAllowEmptyPassword() || password.length() != 0)) {
                            minLengthRule.setEnabled(true);
                            minLengthRule.setContentDescription(
                                    getString(R.string.VALID_PASSWORD_RULE) + getString(R.string.image_cd) + minLengthRule.getText());
                        } else {
                            minLengthRule.setEnabled(false);
                            minLengthRule.setContentDescription(
                                    getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) + minLengthRule.getText());
                            invalidRuleCount++;
                        }
                        // A maximum of 0 means no upper limit: with maximum 16, 17 characters
                        // fail, and with maximum 0, 40 characters pass. Empty text always fails.
                        if (password.length() != 0
                                && (passwordRulesModel.getMaxLenght() == 0 || password.length()
                                <= passwordRulesModel.getMaxLenght())) {
                            maxLengthRule.setEnabled(true);
                            maxLengthRule.setContentDescription(
                            getString(R.string.VALID_PASSWORD_RULE) + getString(R.string.image_cd) + maxLengthRule.getText());
                        } else {
                            maxLengthRule.setEnabled(false);
                            maxLengthRule.setContentDescription(
                                    getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) + maxLengthRule.getText());
                            invalidRuleCount++;
                        }

                        // The first clause applies when lowercase is allowed or unconfigured: the
                        // count must reach the minimum. The second applies when lowercase is not
                        // allowed: the count must be zero. With lowercase allowed and minimum 2,
                        // "aB3" fails; with it not allowed, "aB" fails and "AB" passes.
                        if (password.length() != 0 && (passwordRulesModel.getLowercase() == null
                                || !passwordRulesModel.getLowercase().isAllowed() || lowerCount >= passwordRulesModel.getLowercase().getMin())
                                && (passwordRulesModel.getLowercase() == null || passwordRulesModel.getLowercase().isAllowed()
                                || lowerCount <= 0)) {
                            lowercaseRule.setEnabled(true);
                            lowercaseRule.setContentDescription(
                                    getString(R.string.VALID_PASSWORD_RULE) + getString(R.string.image_cd) + lowercaseRule.getText());
                        } else {
                            lowercaseRule.setEnabled(false);
                            lowercaseRule.setContentDescription(
                                    getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) + lowercaseRule.getText());
                            invalidRuleCount++;
                        }
                        // Same two-clause test for uppercase letters, using upperCount.
                        if (password.length() != 0 && (passwordRulesModel.getUppercase() == null
                                || !passwordRulesModel.getUppercase().isAllowed() || upperCount >= passwordRulesModel.getUppercase().getMin())
                                && (passwordRulesModel.getUppercase() == null || passwordRulesModel.getUppercase().isAllowed()
                                || upperCount <= 0)) {
                            uppercaseRule.setEnabled(true);
                            uppercaseRule.setContentDescription(
                                    getString(R.string.VALID_PASSWORD_RULE) + getString(R.string.image_cd) + uppercaseRule.getText());
                        } else {
                            uppercaseRule.setEnabled(false);
                            uppercaseRule.setContentDescription(
                                    getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) + uppercaseRule.getText());
                            invalidRuleCount++;
                        }

                        // Same test for digits; Character.isDigit also accepts non-ASCII digits,
                        // and these count toward the minimum.
                        if (password.length() != 0 && (passwordRulesModel.getNumber() == null
                                || !passwordRulesModel.getNumber().isAllowed() || numberCount >= passwordRulesModel.getNumber().getMin())
                                && (passwordRulesModel.getNumber() == null || passwordRulesModel.getNumber().isAllowed()
                                || numberCount <= 0)) {
                            numberRule.setEnabled(true);
                            numberRule.setContentDescription(
                                    getString(R.string.VALID_PASSWORD_RULE) + getString(R.string.image_cd) + numberRule.getText());
                        } else {
                            numberRule.setEnabled(false);
                            numberRule.setContentDescription(
                                    getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) + numberRule.getText());
                            invalidRuleCount++;
                        }

                        // Limit and case sensitivity both come from the policy. Empty text always
                        // fails. A negative limit means no such rule, and showPasswordRules drew
                        // no row for it.
                        if (passwordRulesModel.getMaxRepeatedChar() > -1) {
                            // RepeatedCharDetector decides the repeat test; this code only maps
                            // its answer onto the row and the counter.
                            if (password.length() != 0 && !RepeatedCharDetector.hasRepeatedChars(password,
                                    passwordRulesModel.getMaxRepeatedChar(), passwordRulesModel.isRepeatedCharCaseSensitive())) {
                                repeatedCharRule.setEnabled(true);
                                repeatedCharRule.setContentDescription(
                                        getString(R.string.VALID_PASSWORD_RULE) + getString(R.string.image_cd) + repeatedCharRule.getText());
                            } else {
                                repeatedCharRule.setEnabled(false);
                                repeatedCharRule.setContentDescription(
                                        getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) + repeatedCharRule.getText());
                                invalidRuleCount++;
                            }
                        }

                        // Any special character fails when the policy disallows them, for example
                        // "Abc1!" under a not-allowed rule.
                        if(password.length() >0 && passwordRulesModel.getSpecialChar() != null && !passwordRulesModel.getSpecialChar().isAllowed() && specialCount > 0){
                            //has not allowed characters
                            specialCharRule.setEnabled(false);
                            specialCharRule.setContentDescription(
                            getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) + specialCharRule.getText());
                            invalidRuleCount++;
                        }
                        else if(password.length() >0 && ((passwordRulesModel.getSpecialChar() != null &&
                                passwordRulesModel.getSpecialChar().isAllowed() &&
                                specialCount >= passwordRulesModel.getSpecialChar().getMin() &&
                                disallowedSpecialCount == 0) ||
                                (passwordRulesModel.getSpecialChar() == null || !passwordRulesModel.getSpecialChar().isAllowed() && specialCount == 0))){
                            // Reached when non-empty text has allowed special characters that meet
                            // the minimum with none from the disallowed set, or the rule is
                            // absent, or the rule is not allowed and no special characters were
                            // typed. With allowed {@} from defaults {!, @} and minimum 1, "Ab1@"
                            // passes and "Ab1!" fails; a special character outside the default
                            // list, such as "~", is not counted as disallowed.
                            specialCharRule.setEnabled(true);
                            specialCharRule.setContentDescription(
                            getString(R.string.VALID_PASSWORD_RULE) + getString(R.string.image_cd) + specialCharRule.getText());
                        }
                        else{
                            // Covers empty text, allowed special characters below the minimum, and
                            // any character from the disallowed set.
                            specialCharRule.setEnabled(false);
                            specialCharRule.setContentDescription(
                                    getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) + specialCharRule.getText());
                            invalidRuleCount++;
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Gson returns null for a missing preference, which leaves selectedIsimAccounts null and
        // accounts empty.
        Gson gson = new Gson();
        String serverResponse = AppUtils.getStringPref(this, "AccountsList");
        // The stored account list is parsed as SearchAccount here; the non-IGI path reads the same
        // JSON again later.
        final SearchAccount[] selectedIsimAccounts = gson.fromJson(serverResponse, SearchAccount[].class);

        mAccounts = new ArrayList<>();
        Set<SearchAccount> searchAccountSet = new LinkedHashSet<>();

        //add only the first selected account
        if (selectedIsimAccounts != null)
            searchAccountSet.add(selectedIsimAccounts[0]);


        // Arrays.asList is backed by the parsed array. Setting policy fields on accounts.get(i)
        // therefore updates the same objects, including the first account already placed in
        // searchAccountSet and later in mAccounts.
        if (selectedIsimAccounts != null) {
            accounts = Arrays.asList(selectedIsimAccounts);

            // Fetch policy ids using cfg Ids
            String cfgsResponse = AppUtils.getStringPref(this, "AccountsListCFGs");
            AccCFGModel[] cfgsAccounts;
            cfgsAccounts = gson.fromJson(cfgsResponse, AccCFGModel[].class);
            // Without stored cfg entries no policy ids or names are assigned here, and the IGI
            // affected list then depends on what the parsed accounts already hold.
            if (cfgsAccounts != null) {
                // Assign policy id and name of the matching cfg to each account
                for (int i = 0; i < selectedIsimAccounts.length; i++) {
                    for (int j = 0; j < cfgsAccounts.length; j++) {
                        // Cfg ids are strings parsed as int before comparing, and a non-numeric id
                        // throws NumberFormatException. Every matching cfg writes its policy id
                        // and name, so with duplicate ids the last one wins.
                        if (selectedIsimAccounts[i].getPwdcfg_id() ==
                                Integer.parseInt(cfgsAccounts[j].getId())) {
                            ((SearchAccount) accounts.get(i)).setPwdPolicy_id(cfgsAccounts[j].getPwdPolicy_id());
                            ((SearchAccount) accounts.get(i)).setPwdPolicy_name(cfgsAccounts[j].getPwd_policyname());
                        }
                    }
                }
            }
        } else {
            accounts = new ArrayList<SearchAccount>();
        }
        // Inserting at index 0 into the empty list leaves mAccounts holding the first account or
        // nothing.
        mAccounts.addAll(INITIAL_INDEX, searchAccountSet);

        // For IGI collect the accounts that share the first account's password policy
        if (isIgi){
            // The set starts with the first account, so it always leads the affected list.
            Set<SearchAccount> searchAccountSetTemp = new LinkedHashSet<>();
            // First account

            searchAccountSetTemp.addAll(searchAccountSet);

            // Comparing on the basis of policy ids
            for (int i = 0; i < accounts.size(); i++) {
                for (int j = 0; j < mAccounts.size(); j++) {
                    // An account joins when the first account has a non-empty policy name and the
                    // two policy ids are equal. For example, a first account A with policy 5 and
                    // others B with 5 and C with 7 give affected accounts A, then B. If the first
                    // account has no policy name, only A remains.
                    if (!TextUtils.isEmpty(mAccounts.get(j).getPwdPolicy_name()) &&
                            mAccounts.get(j).getPwdPolicy_id() == ((SearchAccount) accounts.get(i)).getPwdPolicy_id()) {
                        // Means same pwd policy

                        SearchAccount account = (SearchAccount) accounts.get(i);

                        // contains keeps the first account, already in the set, from being added
                        // again by this check, and the LinkedHashSet also drops repeats.
                        if (!mAccounts.contains(account)) {
                            searchAccountSetTemp.add(account);

                        }
                    }
                }
            }

            List<SearchAccount> resultAList = new ArrayList<>(searchAccountSetTemp);

            affectedAccounts = resultAList;
            // Non-empty whenever a first account exists, since the set starts with it.
            if (resultAList.size() > 0) {
                showAffectedAccounts();
            }
            // Fetch the password rules for the cfg ids of the selected accounts

            ArrayList<Integer> cfgIdList = new ArrayList<>();
            // mAccounts holds at most one entry, so at most one cfg id is sent with the rules
            // request.
            for (int i = 0; i < mAccounts.size(); i++) {
                cfgIdList.add(mAccounts.get(i).getPwdcfg_id());
            }

            if (AppUtils.isNetworkAvailable(this)) {
                showProgress();
                PasswordRulesViewModel.getInstance(this).fetchPasswordRules(approvalRequest, cfgIdList, false).observe(this,
                        new androidx.lifecycle.Observer<PassRulesObserver>() {
                            @Override
                            public void onChanged(PassRulesObserver passRulesObserver) {
                                hideProgress();
                                changePasswordButton.setEnabled(true);
                                // Success needs both a rules object and no exception.
                                // passwordRulesModel is stored before the rows are drawn, and from
                                // then on the new-password watcher checks against it.
                                if (passRulesObserver.getIgiPassRules() != null && passRulesObserver.getException() == null) {
                                    Log.e("AccessLogs", "Success while fetching password rules for IGI " );
                                    passwordRulesModel = passRulesObserver.getIgiPassRules();
                                    showPasswordRules(passRulesObserver.getIgiPassRules());
                                } else {
                                    Log.e("AccessLogs", "Error occured while fetching password rules for IGI ", passRulesObserver.getException());
                                    // An Auth_failure message leads to the authError dialog; any
                                    // other error uses operationFailed, which logs out and returns
                                    // to login.
                                    ErrorModel errorModel = AppUtils.buildErrorModel(ForceChangePasswordActivity.this, (VolleyError) passRulesObserver.getException());
                                    if (errorModel.getMsg().equals(getString(R.string.Auth_failure))) {
                                        showAlertDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                                getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "authError");
                                    } else {
                                        showAlertDialog(errorModel.getHeader(), errorModel.getSubHeader(), errorModel.getMsg(),
                                                errorModel.getButtonText(), "operationFailed");
                                    }
                                }
                            }
                        });
            } else {
                // Offline, the chngPassnoConnectivity dialog appears, and its button removes the
                // auth token and closes the screen.
                hideProgress();
                showAlertDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect),
                        getString(R.string.APPROVAL_ACTION_OK), "chngPassnoConnectivity");
            }

        } else {
            // Non-IGI flow: sync the policy first. Its attributes decide whether the old password
            // is asked for and which accounts are changed.
            // ISIM stores ISIMAccountModel entries under "AccountsList".
            if (selectedIsimAccounts != null) {
                // This list stands as accounts for the rest of the non-IGI path.
                accounts = Arrays.asList(gson.fromJson(serverResponse, ISIMAccountModel[].class));
            }
            if (AppUtils.isNetworkAvailable(this)) {
                showProgress();
                PasswordRulesViewModel rulesHandler = PasswordRulesViewModel.getInstance(this);
                // A fresh LiveData, so the observer below sees only this sync's result.
                rulesHandler.syncObserver = new MutableLiveData<>();
                // Sent before observing; LiveData still hands a value posted in between to the
                // observer once it is added.
                approvalRequest.syncISIMPasswordPolicy(rulesHandler);
                rulesHandler.syncObserver.observe(ForceChangePasswordActivity.this, new ForceChangePasswordCallback(ForceChangePasswordActivity.this) {
                    @Override
                    public void onChanged(PasswordSyncObserver syncObserver) {
                        // Progress is hidden first; on success the policy attributes decide the
                        // screen layout and the account scope.
                        hideProgress();
                        if (syncObserver.getException() == null) {
                            // With the sync's SSO attribute on, the old-password row is hidden;
                            // onClick then skips that field and sends "ignored" as the old
                            // password.
                            if (syncObserver.getSyncModelAttrib().isSSOEnabled()) {
                                findViewById(R.id.first_ed_ll).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.first_ed_ll).setVisibility(View.VISIBLE);
                            }

                            // Password sync makes every stored account affected; otherwise only
                            // the first mAccounts.size() entries are, which is 0 or 1. For
                            // example, three stored accounts without sync give just the first.
                            if(syncObserver.getSyncModelAttrib().isSyncPassword()){
                                affectedAccounts = accounts;
                            }
                            else{
                                // subList returns a view over accounts from index 0 up to, but not
                                // including, mAccounts.size().
                                affectedAccounts = accounts.subList(0, mAccounts.size());
                            }

                            if (affectedAccounts.size() > 0) {
                                // A second connectivity check guards the rules request; offline,
                                // dismissing the chngPassnoConnectivity dialog closes the screen.
                                if (AppUtils.isNetworkAvailable(ForceChangePasswordActivity.this)){
                                    showProgress();
                                    // Rules are requested for the affected accounts with the sync
                                    // flag, and the result goes to ForceChangePasswordObserver,
                                    // which is given this sync callback.
                                    PasswordRulesViewModel.getInstance(ForceChangePasswordActivity.this).fetchPasswordRules(approvalRequest, affectedAccounts,
                                            syncObserver.getSyncModelAttrib().isSyncPassword()).observe(ForceChangePasswordActivity.this, new ForceChangePasswordObserver(this));
                                } else {
                                    hideProgress();
                                    showAlertDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR),
                                            getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK), "chngPassnoConnectivity");
                                }
                                // Runs even when offline. On this path BaseUrl lacks "/igi/", so
                                // showAffectedAccounts only reveals the header views and adds no
                                // rows.
                                showAffectedAccounts();
                            }
                        } else {
                            Log.e("AccessLogs", "Error occured while fetching password rules for isim ", syncObserver.getException());
                            // Same error mapping as the IGI rules fetch: authError for
                            // Auth_failure, otherwise operationFailed.
                            ErrorModel errorModel = AppUtils.buildErrorModel(ForceChangePasswordActivity.this, (VolleyError) syncObserver.getException());
                            if (errorModel.getMsg().equals(getString(R.string.Auth_failure))) {
                                showAlertDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                        getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "authError");
                            }else{
                                showAlertDialog(errorModel.getHeader(), errorModel.getSubHeader(), errorModel.getMsg(),
                                        errorModel.getButtonText(), "operationFailed");
                            }
                        }
                    }
                });

            } else {
                hideProgress();
                showAlertDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect),
                        getString(R.string.APPROVAL_ACTION_OK), "chngPassnoConnectivity");
            }
        }
        // Clearing the transformation shows the button label with the case it has in resources,
        // instead of the button's all-caps transformation.
        changePasswordButton.setTransformationMethod(null);
        // The click listener shares the ApprovalRequest created above with the rules requests.
        changePasswordButton.setOnClickListener(new ChangePasswordClickListener(this,  approvalRequest));
        inflater = getLayoutInflater();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Logs are uploaded on each pause only when the isAllowedLogging preference is set.
        if (AppUtils.getBoolPref(this, "isAllowedLogging")){
            AppUtils.LogUploadTask logUpload = new AppUtils.LogUploadTask(this);
            logUpload.execute();
        }
        Log.e("AccessLogs", "Change password On pause");
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        LogoutResponse.getInstance().deleteObserver(this);
    }

    public final void showAffectedAccounts() {

        // Shows the affected-accounts heading and table and makes the header labels bold.
        findViewById(R.id.st_tv).setVisibility(View.VISIBLE);
        LinearLayout ll = findViewById(R.id.affected_acc_tbl_content);
        findViewById(R.id.affected_acc_tb).setVisibility(View.VISIBLE);

        LinearLayout headerView = findViewById(R.id.affected_acc_hdr);
        ((TextView) headerView.findViewById(R.id.grp_acc_name)).setTypeface(this.mBoldTypeface);
        ((TextView) headerView.findViewById(R.id.grp_usr_name)).setTypeface(this.mBoldTypeface);

        // Rows are added only when BaseUrl contains "/igi/", and each entry is cast to
        // SearchAccount. Rows are appended, so a second call adds a second copy of each.
        if (AppUtils.getStringPref(this, "BaseUrl").toLowerCase().contains("/igi/")) {
            for (int i = 0; i < affectedAccounts.size(); i++) {
                View rowView = getLayoutInflater().inflate(R.layout.grp_row_ll, null);
                TextView aTv = rowView.findViewById(R.id.grp_acc_name);
                aTv.setText(((SearchAccount) affectedAccounts.get(i)).getAccountName());
                TextView tv = rowView.findViewById(R.id.grp_usr_name);
                tv.setText(((SearchAccount) affectedAccounts.get(i)).getUserName());
                // The content description joins the configuration-name label, the account name,
                // the user-id label and the user name for screen readers.
                rowView.setContentDescription(getString(R.string.Configuration_name) + aTv.getText() + getString(R.string.USERID_CONNECTIONPAGE) + tv.getText());
                ll.addView(rowView,
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public final void showPasswordRules(PasswordRulesModel passwordRules) {
        LinearLayout pwdRulesLL = findViewById(R.id.pass_rules_ll);

        findViewById(R.id.rules_heading_tv).setVisibility(View.VISIBLE);

        // Rows are appended in a fixed order: minimum, maximum, uppercase, lowercase, number,
        // special, then repeated when configured. Each starts disabled, meaning not yet met.
        // Calling again adds a second set, which is why chngPassCompleteFailure clears the
        // container first.
        if (passwordRules != null) {
            long minLength = passwordRules.getMinLenght();
            // Each row is inflated from password_rule without attaching, then added explicitly so
            // it goes to the end of the container.
            minLengthRule = (TextView) inflater.inflate(R.layout.password_rule, pwdRulesLL, false);
            // The minimum is appended to the label; a minimum of 8 gives the label followed by 8.
            minLengthRule.setText(getString(R.string.MINIMUM_LENGTH_req) + minLength);
            minLengthRule.setEnabled(false);
            minLengthRule.setContentDescription(getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) +
                    getString(R.string.MINIMUM_LENGTH_req) + minLength);
            pwdRulesLL.addView(minLengthRule);

            long maxLength = passwordRules.getMaxLenght();
            maxLengthRule = (TextView) inflater.inflate(R.layout.password_rule, pwdRulesLL, false);
            // A maximum above 20 is shown with the no-limit text: 64 shows that text, while 16
            // shows the number 16. Validation still uses the real value.
            if (maxLength > 20)
                maxLengthRule.setText(getString(R.string.MAXIMUM_LENGTH_NO_LIMIT));
            else
                maxLengthRule.setText(getString(R.string.MAXIMUM_LENGTH) + maxLength);
            maxLengthRule.setEnabled(false);
            maxLengthRule.setContentDescription(getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) +
                    maxLengthRule.getText());
            pwdRulesLL.addView(maxLengthRule);

            uppercaseRule = (TextView) inflater.inflate(R.layout.password_rule, pwdRulesLL, false);
            // With no uppercase rule in the policy, the row keeps the text of the inflated layout
            // but is still added, and the watcher treats it as met once text is entered.
            if (passwordRules.getUppercase() != null) {
                if (passwordRules.getUppercase().isAllowed()) {
                    int minUpper = passwordRules.getUppercase().getMin();
                    if (minUpper > 0)
                        uppercaseRule.setText(getString(R.string.UPPERCASE_CHARACTERS) + minUpper);
                    else
                        uppercaseRule.setText(getString(R.string.UPPERCASE_CHARACTERS_ALLOWED) + getString(R.string.Any));
                } else {
                    uppercaseRule.setText(R.string.UPPERCASE_NOT_ALLOWED);
                }
            }
            uppercaseRule.setEnabled(false);
            uppercaseRule.setContentDescription(getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) +
                    uppercaseRule.getText());
            pwdRulesLL.addView(uppercaseRule);

            // The lowercase and digit rows follow the uppercase pattern: a minimum above 0 shows
            // the count, 0 shows the Any text, and a not-allowed rule shows the not-allowed text.
            lowercaseRule = (TextView) inflater.inflate(R.layout.password_rule, pwdRulesLL, false);
            if (passwordRules.getLowercase() != null) {
                if (passwordRules.getLowercase().isAllowed()) {
                    int minLower = passwordRules.getLowercase().getMin();
                    if (minLower > 0)
                        lowercaseRule.setText(getString(R.string.LOWERCASE_CHARACTERS) + minLower);
                    else
                        lowercaseRule.setText(getString(R.string.LOWERCASE_CHARACTERS_ALLOWED) + getString(R.string.Any));
                } else {
                    lowercaseRule.setText(getString(R.string.LOWERCASE_NOT_ALLOWED));
                }
            }
            lowercaseRule.setEnabled(false);
            lowercaseRule.setContentDescription(getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) +
                    lowercaseRule.getText());
            pwdRulesLL.addView(lowercaseRule);

            numberRule = (TextView) inflater.inflate(R.layout.password_rule, pwdRulesLL, false);
            if (passwordRules.getNumber() != null) {
                if (passwordRules.getNumber().isAllowed()) {
                    int min = passwordRules.getNumber().getMin();
                    if (min > 0)
                        numberRule.setText(getString(R.string.NUMERICAL_CHARACTERS) + min);
                    else
                        numberRule.setText(getString(R.string.NUMERICAL_CHARACTERS_ALLOWED) + getString(R.string.Any));
                } else {
                    numberRule.setText(R.string.NUMERICAL_CHARACTERS_NOT_ALLOWED);
                }
            }
            numberRule.setEnabled(false);
            numberRule.setContentDescription(getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) +
                    numberRule.getText());
            pwdRulesLL.addView(numberRule);


            specialCharRule = (TextView) inflater.inflate(R.layout.password_rule, pwdRulesLL, false);
            if (passwordRules.getSpecialChar() != null) {
                // The allowed characters are listed when the rule allows special characters and
                // gives a non-empty allowed list; otherwise the default list is shown. A minimum
                // above 0 shows the count, otherwise the Any text.
                if (passwordRules.getSpecialChar().isAllowed() && passwordRules.getSpecialChar().getAllowedCharacters() != null
                        && passwordRules.getSpecialChar().getAllowedCharacters().length > 0) {
                    if (passwordRules.getSpecialChar().getMin() > 0) {
                        specialCharRule.setText(getString(R.string.SPECIAL_CHARACTERS_required) + " " +
                                passwordRules.getSpecialChar().getAllowedString() + getString(R.string.COLON) +
                                passwordRules.getSpecialChar().getMin());
                    } else {
                        specialCharRule.setText(getString(R.string.ALLOWED_SPECIAL_CHARACTERS_FROM) + " " +
                                passwordRules.getSpecialChar().getAllowedString() + getString(R.string.COLON) + getString(R.string.Any));
                    }

                } else {
                    if (passwordRules.getSpecialChar().getMin() > 0) {
                        specialCharRule.setText(getString(R.string.SPECIAL_CHARACTERS_required) + " " +
                                passwordRules.getSpecialChar().getDefaultString() + " : " + passwordRules.getSpecialChar().getMin());
                    } else {
                        specialCharRule.setText(getString(R.string.ALLOWED_SPECIAL_CHARACTERS_FROM)
                                + " " + passwordRules.getSpecialChar().getDefaultString() + ":" +  getString(R.string.Any));
                    }

                }
                // A not-allowed rule overwrites whatever text was set above with the not-allowed
                // message.
                if (!passwordRules.getSpecialChar().isAllowed()) {
                    specialCharRule.setText(getString(R.string.SPECIAL_CHARACTERS_NOT_ALLOWED));
                }
            }
            // The special row is added even with no special-character rule, like the case rows.
            specialCharRule.setEnabled(false);
            specialCharRule.setContentDescription(getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) +
                    specialCharRule.getText());
            pwdRulesLL.addView(specialCharRule);


            // A negative maximum draws no row, and the watcher then skips the repeat test. A
            // maximum of 0 shows the plain allowed text without a number; above 0 the number is
            // shown with case-sensitive or case-insensitive wording.
            if (passwordRules.getMaxRepeatedChar() > -1) {
                repeatedCharRule = (TextView) inflater.inflate(R.layout.password_rule, pwdRulesLL, false);

                if (passwordRules.getMaxRepeatedChar() > 0) {
                    if (passwordRules.isRepeatedCharCaseSensitive()) {
                        repeatedCharRule.setText(getString(R.string.REPEATED_CHARACTERS_ALLOWED_CASE) + passwordRules.getMaxRepeatedChar());
                    } else {
                        repeatedCharRule.setText(getString(R.string.REPEATED_CHARACTERS_ALLOWED_CASE_INS) + passwordRules.getMaxRepeatedChar());
                    }
                } else {
                    repeatedCharRule.setText(getString(R.string.REPEATED_CHARACTERS_ALLOWED));
                }
                repeatedCharRule.setEnabled(false);
                repeatedCharRule.setContentDescription(getString(R.string.INVALID_PASSWORD_RULE) + getString(R.string.image_cd) +
                        repeatedCharRule.getText());
                pwdRulesLL.addView(repeatedCharRule);
            }
        }
    }

    public final void hideProgress() {
        // Delegates to the application-wide Identify instance; show and hide calls from the
        // listeners all go through it.
        Identify.instance.dismissProgressDialog();
    }

    public final void showProgress() {
        Identify.instance.showProgressDialog(this);
    }

    public final void showAlertDialog(String header, String subHeading, String msg, String button, String requestId) {
        FragmentManager fm = this.getSupportFragmentManager();
        alertDialog = AlertDialogFragment.newInstance(header, subHeading, msg,
                button, "", requestId);
        // Not cancelable, so back or an outside tap cannot close it. The requestId is handed to
        // the fragment and also used as its tag, and onButtonClick switches on such an id.
        alertDialog.setCancelable(false);
        alertDialog.show(fm, requestId);
    }

    @Override
    public final void onButtonClick(String requestID) {

        // Every AlertDialogFragment is removed before acting, not only the one whose button was
        // pressed.
        FragmentManager fm = this.getSupportFragmentManager();
        if (fm != null && fm.getFragments() != null)
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != null && fragment instanceof AlertDialogFragment) {
                    FragmentManager childFm = this.getSupportFragmentManager();
                    FragmentTransaction ft = childFm.beginTransaction();
                    ft.remove(fragment);
                    ft.commit();
                }
            }

        // A new ApprovalRequest is built from the current BaseUrl for the requests that some cases
        // send.
        ApprovalRequest approvalRequest;
        approvalRequest = AuthRequestFactory.createRequest(ForceChangePasswordActivity.this,
                AppUtils.getStringPref(ForceChangePasswordActivity.this, "BaseUrl"));
        switch (requestID) {
            // Clears the force-password flag and the auth token, then opens login when no
            // AccessToken is stored and unlock otherwise. NEW_TASK with CLEAR_TASK drops this
            // screen and everything under it.
            case "authError":
                AppUtils.putBoolPref(ForceChangePasswordActivity.this, "is_From_Force_Pwd", false);
                AppUtils.removePref(ForceChangePasswordActivity.this, "AuthToken");
                Intent startIntent;
                if (TextUtils.isEmpty(AppUtils.getStringPref(ForceChangePasswordActivity.this, "AccessToken"))) {
                    startIntent = new Intent(this, LoginActivity.class);
                } else {
                    startIntent = new Intent(ForceChangePasswordActivity.this, UnlockActivity.class);
                }
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startIntent.setPackage(getPackageName());
                ForceChangePasswordActivity.this.startActivity(startIntent);
                ForceChangePasswordActivity.this.finish();
                break;

            case "operationFailed":
                // Logs out, and once any result arrives it uploads logs if allowed, removes the
                // flag and token and opens login; the result's content is not checked.
                showProgress();
                AuthViewModel.getInstance(ForceChangePasswordActivity.this).logout(approvalRequest).observe(ForceChangePasswordActivity.this,
                        new androidx.lifecycle.Observer<AuthLiveData>() {
                            @Override
                            public void onChanged(AuthLiveData authLiveData) {
                                if (AppUtils.getBoolPref(ForceChangePasswordActivity.this, "isAllowedLogging")) {
                                    AppUtils.LogUploadTask logUpload = new AppUtils.LogUploadTask(ForceChangePasswordActivity.this);
                                    logUpload.execute();
                                }

                                AppUtils.removePref(ForceChangePasswordActivity.this, "is_From_Force_Pwd");
                                AppUtils.removePref(ForceChangePasswordActivity.this, "AuthToken");

                                hideProgress();
                                Intent loginIntent = new Intent(ForceChangePasswordActivity.this, LoginActivity.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                loginIntent.setPackage(getPackageName());
                                ForceChangePasswordActivity.this.startActivity(loginIntent);
                                ForceChangePasswordActivity.this.finish();
                            }
                        });
                break;

            case "Error in fetching tokens":
                // Invalidates tokens and restarts at the QR code screen. Offline, the dialog uses
                // id NoNetworkError, which has no case here.
                if (AppUtils.isNetworkAvailable(this)) {
                    showProgress();
                    AuthViewModel authViewModel = AuthViewModel.getInstance(this);
                    authViewModel.invalidateTokens(approvalRequest).observe(this, new androidx.lifecycle.Observer<AuthLiveData>() {
                        @Override
                        public void onChanged(AuthLiveData authLiveData) {

                            hideProgress();
                            // Session data is cleared after invalidation whatever its result.
                            AppUtils.clearSession(ForceChangePasswordActivity.this);
                            Intent qrCodeIntent = new Intent(ForceChangePasswordActivity.this, QRCodeActivity.class);
                            qrCodeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            qrCodeIntent.setPackage(getPackageName());
                            ForceChangePasswordActivity.this.startActivity(qrCodeIntent);
                            ForceChangePasswordActivity.this.finish();
                        }
                    });
                } else {
                    hideProgress();
                    showAlertDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect),
                            getString(R.string.APPROVAL_ACTION_OK), "NoNetworkError");
                }
                break;

            case "chngPassnoConnectivity" :
                // Removes the auth token and closes the screen without opening another one.
                AppUtils.removePref(this, "AuthToken");
                ForceChangePasswordActivity.this.finish();
                break;

            case "chngPassCompleteFailure" :
                LinearLayout pwdrulesLL = findViewById(R.id.pass_rules_ll);
                // Rule rows are cleared and, on the IGI path, redrawn from passwordRulesModel so
                // all start disabled again; on the other path the container stays empty.
                pwdrulesLL.removeAllViews();
                if (isIgi) {
                    showPasswordRules(passwordRulesModel);
                }
                LinearLayout affTable = findViewById(R.id.affected_acc_tbl_content);
                // Clear both password fields
                ((EditText)findViewById(R.id.first_ed)).setText("");
                // Clearing the text fires the text watchers, which mark the field as an error, so
                // the markers are reset after each setText and the empty fields start clean. In
                // the IGI watcher the cleared new password also recomputes invalidRuleCount.
                findViewById(R.id.first_ed_err).setVisibility(View.GONE);
                findViewById(R.id.first_ed).setBackground(getDrawable(R.drawable.chng_pass_edit_selector));
                ((EditText)findViewById(R.id.second_ed)).setText("");
                findViewById(R.id.second_ed_err).setVisibility(View.GONE);
                findViewById(R.id.second_ed).setBackground(getDrawable(R.drawable.chng_pass_edit_selector));

                // Focus goes to the first visible field.
                if (findViewById(R.id.first_ed_ll).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.first_ed).requestFocus();
                } else {
                    findViewById(R.id.second_ed).requestFocus();
                }

                break;

            case "RefreshFailed":
                // Same as authError, but always opens unlock.
                AppUtils.putBoolPref(ForceChangePasswordActivity.this, "is_From_Force_Pwd", false);
                AppUtils.removePref(ForceChangePasswordActivity.this, "AuthToken");
                Intent unlockInt = new Intent(this, UnlockActivity.class);
                unlockInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                unlockInt.setPackage(getPackageName());
                ForceChangePasswordActivity.this.startActivity(unlockInt);
                ForceChangePasswordActivity.this.finish();
                break;

            case "chngPassCompleteSuccess" :
                // Removes the delegator preference before signing in again.
                AppUtils.removePref(this, "is_Acting_as_Delegator");
                // An empty AccessToken selects the IGI token refresh; otherwise the app
                // authenticates again through approvalRequest. Either way, success clears the
                // force-password flag and opens the dashboard, and no network shows the session
                // timeout dialog.
                if (TextUtils.isEmpty(AppUtils.getStringPref(ForceChangePasswordActivity.this, "AccessToken"))){
                    // IGI session: refresh the auth token
                    if (AppUtils.isNetworkAvailable(ForceChangePasswordActivity.this)) {
                        showProgress();
                        AuthViewModel authViewModel = AuthViewModel.getInstance(ForceChangePasswordActivity.this);
                        // A fresh authObserver, so the observer added below sees only this
                        // refresh's result.
                        authViewModel.authObserver = new MutableLiveData<>();
                        // The shared request queue is started, and the refresh request is added to
                        // it directly rather than sent through approvalRequest.
                        RequestQueue requestQueue = Identify.instance.getRequestQueue();
                        requestQueue.start();
                        Intent refetchIntent = new Intent();
                        refetchIntent.setPackage(getPackageName());
                        refetchIntent.setAction("SSOIGITOKENRefetched");
                        // The refresh is a GET to BaseUrl plus "/security/refresh". It carries the
                        // stored AuthToken as a bearer token and the realm header, and it is never
                        // cached.
                        String refreshUrl = AppUtils.getStringPref(this, "BaseUrl") + "/security/refresh";
                        Log.e("AccessLogs", "refreshing IGI AuthToken  ");
                        HashMap<String, String> headers = new HashMap<>();
                        String authToken = AppUtils.getStringPref(this, "AuthToken");
                        headers.put("Authorization", "Bearer " + authToken.trim());
                        headers.put("realm", "IDEAS");
                        TokenRefreshSuccessListener successListener = new TokenRefreshSuccessListener(authViewModel, this);
                        TokenRefreshErrorListener errorListener = new TokenRefreshErrorListener(authViewModel);
                        Request request = new CustomRequest(Request.Method.GET, refreshUrl, headers, successListener, errorListener);
                        request.setShouldCache(false);
                        requestQueue.add(request);
                        // hideProgress runs first on every result; success removes the
                        // force-password flag and opens the dashboard in a new task.
                        authViewModel.authObserver.observe(this, new androidx.lifecycle.Observer<AuthLiveData>() {
                            @Override
                            public void onChanged(AuthLiveData authLiveData) {
                                hideProgress();
                                if (authLiveData.isSucess()) {
                                    AppUtils.removePref(ForceChangePasswordActivity.this, "is_From_Force_Pwd");
                                    Intent dashboardIntent = new Intent(ForceChangePasswordActivity.this,
                                            DashboardActivity.class);
                                    dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    dashboardIntent.setPackage(getPackageName());
                                    ForceChangePasswordActivity.this.startActivity(dashboardIntent);
                                    ForceChangePasswordActivity.this.finish();
                                } else {
                                    ErrorModel errorModel = AppUtils.buildErrorModel(ForceChangePasswordActivity.this, (VolleyError) authLiveData.getException());
                                    // On failure, Auth_failure leads to authError and anything
                                    // else to operationFailed, which logs out.
                                    if (errorModel.getMsg().equals(getString(R.string.Auth_failure))) {
                                        showAlertDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                                getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "authError");
                                    } else {
                                        showAlertDialog(errorModel.getHeader(), errorModel.getSubHeader(), errorModel.getMsg(),
                                                getString(R.string.OK), "operationFailed");
                                    }
                                }
                            }
                        });
                    } else {
                        // Without a network the refresh is not attempted, and the session timeout
                        // dialog leads to login or unlock.
                        showAlertDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "authError");
                    }
                }  else {
                    if (AppUtils.isNetworkAvailable(ForceChangePasswordActivity.this)) {
                        showProgress();
                        AuthViewModel authViewModel = AuthViewModel.getInstance(ForceChangePasswordActivity.this);
                        authViewModel.authObserver = new MutableLiveData<>();
                        // Authenticates with empty strings for all three arguments.
                        approvalRequest.authenticate("", "", "", authViewModel);
                        authViewModel.authObserver.observe(this, new androidx.lifecycle.Observer<AuthLiveData>() {
                            @Override
                            public void onChanged(AuthLiveData authLiveData) {
                                hideProgress();
                                if (authLiveData.isSucess()) {
                                    AppUtils.removePref(ForceChangePasswordActivity.this, "is_From_Force_Pwd");
                                    Intent dashboardIntent = new Intent(ForceChangePasswordActivity.this,
                                            DashboardActivity.class);
                                    dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    dashboardIntent.setPackage(getPackageName());
                                    ForceChangePasswordActivity.this.startActivity(dashboardIntent);
                                    ForceChangePasswordActivity.this.finish();
                                } else {
                                    ErrorModel errorModel = AppUtils.buildErrorModel(ForceChangePasswordActivity.this, (VolleyError) authLiveData.getException());
                                    if (errorModel.getMsg().equals(getString(R.string.Auth_failure))) {
                                        showAlertDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                                getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "authError");
                                    } else {
                                        // In this branch, failures other than Auth_failure use
                                        // RefreshFailed, which goes to unlock, instead of
                                        // operationFailed.
                                        showAlertDialog(errorModel.getHeader(), errorModel.getSubHeader(), errorModel.getMsg(),
                                                getString(R.string.OK), "RefreshFailed");
                                    }
                                }
                            }
                        });
                    } else {
                        showAlertDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                                getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "authError");
                    }
                }
                break;
        }
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        // Only logs the throwable; there is no recovery.
        Log.e("AccessLogs", "uncaughtException in changepassword ", e);
    }

    @Override
    public final void update(Observable observable, Object arg) {

        // Progress is hidden and the button enabled for any update, before the source is checked.
        hideProgress();
        changePasswordButton.setEnabled(true);
        if (observable instanceof PasswordRulesResponse) {
            // Rules from PasswordRulesResponse are stored and drawn as in the LiveData paths;
            // failures map to authError or chngPassRuleFailure.
            if (PasswordRulesResponse.getInstance().isSuccess()) {

                passwordRulesModel = PasswordRulesResponse.getInstance().getPassRules();
                showPasswordRules(passwordRulesModel);
            } else {
                // The error model comes from PasswordRulesResponse itself, not from a VolleyError.
                ErrorModel errorModel = PasswordRulesResponse.getInstance().getErrorModel();
                if(errorModel.getMsg().equals(getString(R.string.Auth_failure))){
                    showAlertDialog("!", getString(R.string.SESSION_TIME_OUT_TITLE),
                            getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "authError");
                }else {
                    showAlertDialog(errorModel.getHeader(), errorModel.getSubHeader(), errorModel.getMsg(),
                            errorModel.getButtonText(), "chngPassRuleFailure");
                }
            }
        }   else if(observable instanceof LogoutResponse) {
            // A logout clears the session preferences, including the stored account list, and
            // restarts at login in a new task.
            AppUtils.removePref(ForceChangePasswordActivity.this, "JsessionID");
            AppUtils.removePref(ForceChangePasswordActivity.this, "LTPAToken");
            AppUtils.removePref(ForceChangePasswordActivity.this, "CSRFToken");
            AppUtils.removePref(ForceChangePasswordActivity.this, "AccountsList");
            AppUtils.removePref(ForceChangePasswordActivity.this, "UserID");

            hideProgress();
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            loginIntent.setPackage(getPackageName());
            startActivity(loginIntent);
            ForceChangePasswordActivity.this.finish();
        }
    }
}
