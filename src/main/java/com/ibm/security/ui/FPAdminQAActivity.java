/*
 * Lets the user set answers to challenge questions and submit them, along with a password when SSO
 * is off. onCreate reads the question list, the password settings, the login flag and the server
 * address from the launching intent before calling the base onCreate. setupScreen builds one row
 * per question. Listeners on each answer field keep the shared challengeResponses list in step
 * with what is typed, and the password listeners keep passwordText and the submit button's enabled
 * state in step. The submit handler prunes that list, checks its size against
 * challengeNumberRequired and sends it through PasswordViewModel; each result dialog's tag decides
 * what onButtonClick does.
 */
package com.ibm.security.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import app.auth2.PasswordViewModel;
import app.util.AppUtils;

import com.android.volley.AuthFailureError;
import com.ibm.security.Exception.ISIMServerException;
import com.ibm.security.identify.R;
import com.ibm.security.model.ChallengeResponse;
import com.ibm.security.model.ForgotPasswordLiveData;
import com.ibm.security.model.PasswordConfig;
import com.ibm.security.model.QuestionLookup;

import java.util.ArrayList;

public class FPAdminQAActivity extends BaseActivity {
    /**
     * Question list from the intent; each entry gives a question text and, when one is already
     * set, its stored response. If it is null, no question rows are built and challengeResponses
     * stays empty.
     */
    public QuestionLookup questionLookup;
    /**
     * Exact number of kept entries the submit check demands. It stays 0 when no password settings
     * arrive.
     */
    public int challengeNumberRequired = 0;
    public PasswordConfig.PasswordConfigAttributes passwordConfigAttributes;
    /**
     * Working list of question/answer entries, one per question at first, then edited by the
     * answer listeners and pruned on submit. Entries are matched to rows by question text,
     * ignoring case, not by position.
     */
    public ArrayList<ChallengeResponse> challengeResponses;
    /**
     * When true, success opens the dashboard, the wording asks the user to set answers, and the
     * toolbar loses its navigation icon.
     */
    public boolean isFromLogin = false;
    /**
     * When true, the password field is hidden and never read, so passwordText is sent empty.
     */
    public boolean ssoEnabled;
    public String baseUrl;
    /**
     * Trimmed password text last accepted by a password listener; it is sent together with the
     * answers.
     */
    public String passwordText = "";
    /**
     * Entries flagged as answered, recounted from zero on each submit tap.
     */
    public int answeredCount = 0;

    @Override
    public void onButtonClick(String tag) {
        super.onButtonClick(tag);
        if (tag.equals("SuccesssOnQuestionAnsSubmission")) {
            // From the login flow, success starts the dashboard as a fresh task, and CLEAR_TASK
            // drops the existing back stack. In every case this screen then finishes.
            if (isFromLogin) {
                Intent intent = new Intent(FPAdminQAActivity.this, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setPackage(FPAdminQAActivity.this.getPackageName());
                FPAdminQAActivity.this.startActivity(intent);
            }
            finish();
        } else if (tag.equals("authError")) {
            // Only the session-timeout dialog carries this tag, so its button logs the user out.
            logout();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Window window = getWindow();
        // FLAG_SECURE blocks screenshots and keeps answers and the password out of recent-app
        // previews.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.bg_blue_color));
        Intent intent = getIntent();
        // Extras are read before super.onCreate, so the fields are filled before the base class
        // runs. The login flag key is spelled "isFromlogin", and a sender must match it exactly or
        // the flag stays false.
        questionLookup = (QuestionLookup) intent.getSerializableExtra("QuestionLookup");
        passwordConfigAttributes = (PasswordConfig.PasswordConfigAttributes) intent.getSerializableExtra("passwordConfigAttributes");
        isFromLogin = intent.getBooleanExtra("isFromlogin", false);
        baseUrl = intent.getStringExtra("baseUrl");
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_fp_admin_def_question;
    }

    @Override
    public int getSubHeaderTextRes() {
        return R.string.challenge_response_behaviour;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void setupScreen() {
        // Without password settings, challengeNumberRequired stays 0 and ssoEnabled stays false,
        // so the password field is shown.
        if (passwordConfigAttributes != null) {
            this.challengeNumberRequired = passwordConfigAttributes.getChallengeNumberRequired();
            ssoEnabled = passwordConfigAttributes.isSSOEnabled();
        }
        if (isFromLogin) {
            // The count fills a format string. For example, 3 picks the plural message, while 1 or
            // 0 picks the single one.
            if (challengeNumberRequired > 1) {
                String text = getString(R.string.ENFORCE_FORGOT_PSWD_ADMIN_MULTIPLE_MESG, challengeNumberRequired);
                ((TextView) findViewById(R.id.quest_info_tv)).setText(text);
                (findViewById(R.id.quest_info_tv)).setContentDescription(text);
            } else {
                String text = getString(R.string.ENFORCE_FORGOT_PSWD_ADMIN_SINGLE_MESG, challengeNumberRequired);
                ((TextView) findViewById(R.id.quest_info_tv)).setText(text);
                (findViewById(R.id.quest_info_tv)).setContentDescription(text);
            }

        } else {
            ((TextView) findViewById(R.id.quest_info_tv)).setText(getString(R.string.quest_req_to_ans) + " " + challengeNumberRequired);
            (findViewById(R.id.quest_info_tv)).setContentDescription(getString(R.string.quest_req_to_ans) + " " + challengeNumberRequired);
        }
        // On the login path the toolbar shows no navigation icon.
        if (isFromLogin) {
            Toolbar toolbar = findViewById(R.id.app_toolbar);
            toolbar.setNavigationIcon(null);
        }
        // The password field is only shown when SSO is not enabled.
        if (ssoEnabled) {
            findViewById(R.id.pass_ed_ll).setVisibility(View.GONE);
            // With SSO no password is needed, so submit starts enabled.
            findViewById(R.id.submit_ans_btn).setEnabled(true);
        } else {
            findViewById(R.id.pass_ed_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.pass_ed_err).setVisibility(View.GONE);
            // All three password listeners apply one rule. Empty text disables submit and shows
            // the error line and the error background. Non-empty text stores its trimmed form in
            // passwordText, hides the error and enables submit. This listener checks only when
            // focus leaves the field.
            findViewById(R.id.pass_ed).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        EditText editTextView = (EditText) v;
                        String text = editTextView.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            findViewById(R.id.submit_ans_btn).setEnabled(false);
                            findViewById(R.id.pass_ed_err).setVisibility(View.VISIBLE);
                            findViewById(R.id.pass_ed).setBackground(getDrawable(R.drawable.pass_edit_text_bg_error));
                        } else {
                            findViewById(R.id.pass_ed_err).setVisibility(View.GONE);
                            findViewById(R.id.pass_ed).setBackground(getDrawable(R.drawable.chng_pass_edit_selector));
                            findViewById(R.id.submit_ans_btn).setEnabled(true);
                            // passwordText changes only for non-empty input. Clearing the field
                            // keeps the old value, but the submit button is disabled then.
                            passwordText = editTextView.getText().toString().trim();
                        }
                    }
                }
            });

            ((EditText) findViewById(R.id.pass_ed)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Runs after every edit, so the button state and passwordText follow the text
                    // as it is typed.
                    if (TextUtils.isEmpty(editable)) {
                        findViewById(R.id.submit_ans_btn).setEnabled(false);
                        findViewById(R.id.pass_ed_err).setVisibility(View.VISIBLE);
                        findViewById(R.id.pass_ed).setBackground(getDrawable(R.drawable.pass_edit_text_bg_error));
                    } else {
                        findViewById(R.id.submit_ans_btn).setEnabled(true);
                        String text = editable.toString();
                        passwordText = text.trim();
                        findViewById(R.id.pass_ed_err).setVisibility(View.GONE);
                        findViewById(R.id.pass_ed).setBackground(getDrawable(R.drawable.chng_pass_edit_selector));
                    }
                }
            });

            ((EditText) findViewById(R.id.pass_ed)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionID, KeyEvent event) {
                    String text = view.getText().toString();
                    // Reacts to a hardware Enter key or the keyboard's Done action. Returning
                    // false leaves the default editor-action handling in place.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                            (actionID == EditorInfo.IME_ACTION_DONE)) {
                        if (TextUtils.isEmpty(text)) {
                            findViewById(R.id.submit_ans_btn).setEnabled(false);
                            findViewById(R.id.pass_ed_err).setVisibility(View.VISIBLE);
                            findViewById(R.id.pass_ed).setBackground(getDrawable(R.drawable.pass_edit_text_bg_error));
                        } else {
                            findViewById(R.id.submit_ans_btn).setEnabled(true);
                            passwordText = ((EditText) view).getText().toString().trim();
                            findViewById(R.id.pass_ed_err).setVisibility(View.GONE);
                            findViewById(R.id.pass_ed).setBackground(getDrawable(R.drawable.chng_pass_edit_selector));
                        }
                    }
                    return false;
                }
            });
            // Without SSO, submit starts disabled until a listener sees text in the password
            // field.
            findViewById(R.id.submit_ans_btn).setEnabled(false);
        }


        // Each question gets an inflated row. Inflating with attachToRoot false lets the row be
        // set up before addView places it in quest_ans_ll.
        LinearLayout que_ans_ll = findViewById(R.id.quest_ans_ll);
        LayoutInflater inflater = getLayoutInflater();
        challengeResponses = new ArrayList<>();
        if (questionLookup != null) {
            // challengeResponses starts with one unanswered entry per question, in question order.
            for (int i = 0; i < questionLookup.getChallengeResponses().length; i++) {
                final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.question_ans_layout, que_ans_ll, false);
                ((TextView) layout.findViewById(R.id.question_tv)).setText(questionLookup.getChallengeResponses()[i].getChallenge());
                // Answer fields start hidden; tapping the question text shows them through
                // AnswerToggleListener.
                layout.findViewById(R.id.ans_ed).setVisibility(View.GONE);
                ((EditText) layout.findViewById(R.id.ans_ed)).setImeOptions(EditorInfo.IME_ACTION_DONE);
                ((EditText) layout.findViewById(R.id.ans_ed)).setRawInputType(InputType.TYPE_CLASS_TEXT);
                final ChallengeResponse challengeResponse = new ChallengeResponse();
                challengeResponse.setChallenge(questionLookup.getChallengeResponses()[i].getChallenge());
                challengeResponse.setAnswered(false);
                // A question without a stored response gets the normal hint and an empty response.
                // One with a stored response gets a masked hint and keeps that response, so an
                // untouched row still counts on submit even though it is unanswered. Example: two
                // questions, one with a stored answer, give two entries, neither answered.
                if (TextUtils.isEmpty(questionLookup.getChallengeResponses()[i].getResponse())) {
                    challengeResponse.setResponse("");
                    ((EditText) layout.findViewById(R.id.ans_ed)).setHint(getString(R.string.Answer_hint));
                    ((EditText) layout.findViewById(R.id.ans_ed)).setHintTextColor(getColor(R.color.ans_text_color));
                } else {
                    ((EditText) layout.findViewById(R.id.ans_ed)).setHint("*******");
                    ((EditText) layout.findViewById(R.id.ans_ed)).setHintTextColor(getColor(R.color.colorblack));
                    challengeResponse.setResponse(questionLookup.getChallengeResponses()[i].getResponse());
                }
                challengeResponses.add(challengeResponse);
                // On the delete key, the entry for this row's question is updated. If the masked
                // hint is still set, the stored response is cleared and the entry marked
                // unanswered. Otherwise the field's text becomes the response, and an empty field
                // removes the entry. The hint then reverts to the normal one, so later deletes no
                // longer treat a stored answer as present.
                layout.findViewById(R.id.ans_ed).setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            for (int j = 0; j < challengeResponses.size(); j++) {
                                if (challengeResponses.get(j).getChallenge().equalsIgnoreCase(((TextView) layout.findViewById(R.id.question_tv)).getText().toString())) {
                                    if (((EditText) layout.findViewById(R.id.ans_ed)).getHint() == "*******") {
                                        challengeResponses.get(j).setResponse("");
                                        challengeResponses.get(j).setAnswered(false);
                                    } else {
                                        String text = ((EditText) layout.findViewById(R.id.ans_ed)).getText().toString();
                                        if (TextUtils.isEmpty(text)) {
                                            // The removed entry is gone from the list until the
                                            // text watcher below appends a new one for this
                                            // question.
                                            challengeResponses.remove(j);
                                        } else {
                                            challengeResponses.get(j).setResponse(text);
                                            challengeResponses.get(j).setAnswered(true);
                                        }
                                    }
                                }
                            }
                            ((EditText) layout.findViewById(R.id.ans_ed)).setHint(getString(R.string.Answer_hint));
                            ((EditText) layout.findViewById(R.id.ans_ed)).setHintTextColor(getColor(R.color.ans_text_color));
                        }
                        // Returning false lets the field still apply the key itself.
                        return false;
                    }
                });
                ((EditText) layout.findViewById(R.id.ans_ed)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Cleared text brings back the normal hint and empties the first matching
                        // entry, marking it unanswered. The entry stays in the list, so submit
                        // drops it then.
                        if (TextUtils.isEmpty(editable.toString())) {
                            ((EditText) layout.findViewById(R.id.ans_ed)).setHint(getString(R.string.Answer_hint));
                            ((EditText) layout.findViewById(R.id.ans_ed)).setHintTextColor(getColor(R.color.ans_text_color));
                            for (int j = 0; j < challengeResponses.size(); j++) {
                                if (challengeResponses.get(j).getChallenge().equalsIgnoreCase(((TextView) layout.findViewById(R.id.question_tv)).getText().toString())) {
                                    {
                                        challengeResponses.get(j).setResponse("");
                                        challengeResponses.get(j).setAnswered(false);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Non-empty text writes into the first entry whose question matches,
                            // ignoring case, and marks it answered.
                            layout.findViewById(R.id.ans_ed).setBackground(getDrawable(R.drawable.chng_pass_edit_selector));
                            boolean updated = false;
                            for (int j = 0; j < challengeResponses.size(); j++) {
                                if (challengeResponses.get(j).getChallenge().equalsIgnoreCase(((TextView) layout.findViewById(R.id.question_tv)).getText().toString())) {
                                    {
                                        challengeResponses.get(j).setResponse(editable.toString());
                                        challengeResponses.get(j).setAnswered(true);
                                        updated = true;
                                        break;
                                    }
                                }
                            }
                            // With no match, for example after the delete key removed the entry, a
                            // new answered entry is appended at the end. List order can then
                            // differ from row order.
                            if (!updated) {
                                ChallengeResponse newChallengeResponse = new ChallengeResponse();
                                newChallengeResponse.setChallenge(((TextView) layout.findViewById(R.id.question_tv)).getText().toString());
                                newChallengeResponse.setResponse(editable.toString());
                                newChallengeResponse.setAnswered(true);
                                challengeResponses.add(newChallengeResponse);
                            }
                        }
                    }
                });
                // Only the question text toggles the answer field; the listener finds views inside
                // this row alone.
                layout.findViewById(R.id.question_tv).setOnClickListener(new AnswerToggleListener(layout));
                que_ans_ll.addView(layout);
            }
        }
        findViewById(R.id.submit_ans_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts answered entries and removes those with an empty response before the size
                // check.
                answeredCount = 0;
                for (int i = 0; i < challengeResponses.size(); i++) {
                    ChallengeResponse challengeResponse = challengeResponses.get(i);
                    if (challengeResponse.isAnswered()) {
                        answeredCount++;
                    }
                    if (TextUtils.isEmpty(challengeResponse.getResponse())) {
                        challengeResponses.remove(i);
                        // A removal shifts later entries down, so setting i to -1 restarts the
                        // scan at index 0.
                        i = -1;
                    }
                }
                // If exactly the required number is kept but none was typed, only stored responses
                // remain and nothing is sent. Example: 3 required, 3 stored, none edited, so the
                // user is told there are no changes.
                if (answeredCount == 0 && challengeResponses.size() == challengeNumberRequired) {
                    showMessage("!", getString(R.string.incorrect_input), getString(R.string.NO_CHANGES_TO_SAVE), getString(R.string.APPROVAL_ACTION_OK), "NoNetworkError");
                } else if (challengeResponses.size() == challengeNumberRequired) {
                    if (AppUtils.isNetworkAvailable(FPAdminQAActivity.this)) {
                        // Submit stays disabled until a result arrives, so a second tap cannot
                        // send again meanwhile.
                        findViewById(R.id.submit_ans_btn).setEnabled(false);
                        showProgressDialog(FPAdminQAActivity.this);
                        // The LiveData is observed with this activity as owner. Results arrive
                        // only while the activity is started, and the observer is removed when it
                        // is destroyed.
                        PasswordViewModel.getInstance(FPAdminQAActivity.this).submitChallengeResponses(FPAdminQAActivity.this, challengeResponses, passwordText, baseUrl).observe(FPAdminQAActivity.this, new Observer<ForgotPasswordLiveData>() {
                            @Override
                            public void onChanged(ForgotPasswordLiveData forgotPasswordLiveData) {
                                dismissProgressDialog();
                                findViewById(R.id.submit_ans_btn).setEnabled(true);
                                // A null exception means success. The success dialog's tag leads
                                // onButtonClick to the dashboard or finish path.
                                if (forgotPasswordLiveData.getException() == null) {
                                    //Show Success Message
                                    showMessage(": )", getString(R.string.SUCCESS_POP_UP), getString(R.string.success_question_submit), getString(R.string.APPROVAL_ACTION_OK), "SuccesssOnQuestionAnsSubmission");
                                } else {
                                    // Server errors show the text from their error model. Auth
                                    // failures show a session-timeout dialog whose button logs
                                    // out. Any other error gets its message from AppUtils.
                                    if (forgotPasswordLiveData.getException() instanceof ISIMServerException) {
                                        String errormsg = ((ISIMServerException) forgotPasswordLiveData.getException()).errorModel.getText();
                                        showMessage(": (", "", errormsg, getString(R.string.APPROVAL_ACTION_OK), "ErrorMessage");
                                    } else if (forgotPasswordLiveData.getException() instanceof AuthFailureError) {
                                        showMessage("!", getString(R.string.SESSION_TIME_OUT_TITLE), getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "authError");
                                    } else {
                                        String errorMessage = AppUtils.getErrorMessage(FPAdminQAActivity.this, forgotPasswordLiveData.getException());
                                        if (errorMessage.equalsIgnoreCase(getString(R.string.SSLException))) {
                                            showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR),
                                                    errorMessage, getString(R.string.OK), "ErrorMessage");
                                        } else {
                                            showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR),
                                                    errorMessage, getString(R.string.OK), "ErrorMessage");
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        // Without a network, nothing is sent and submit stays enabled for a retry.
                        showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK), "NoNetworkError");
                    }
                } else if (challengeResponses.size() < challengeNumberRequired || challengeResponses.size() > challengeNumberRequired) {
                    // Too few or too many kept entries show the exact count required. Example: 3
                    // required with 2 kept.
                    showMessage("!", getString(R.string.incorrect_input), getString(R.string.TOTAL_QUESTIONS_EXACT_COUNT) + " " + challengeNumberRequired, getString(R.string.APPROVAL_ACTION_OK), "NoNetworkError");
                }
            }
        });
    }

    @Override
    public void showMessage(String emotions, String titleText, String mesgText,
                            String actionText, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        AlertDialogFragment alertDialog = AlertDialogFragment
                .newInstance(emotions, titleText, mesgText, actionText, "",
                        tag);
        alertDialog.setCancelable(false);
        alertDialog.show(fm, tag);
    }
}
