/*
 * Lets the user write their own security questions and answers, one pair per required question,
 * with stored questions filled in. onCreate takes the intent extras before the base class builds
 * the screen, so setupScreen can size the form from passwordConfigAttributes. questionFields and
 * answerFields stay parallel by index. submit validates each row, keeps a stored answer where the
 * row is unchanged, asks for the password unless SSO is on, and sends the pairs through
 * PasswordViewModel.
 */
package com.ibm.security.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import app.auth2.PasswordViewModel;
import app.util.AppUtils;
import app.util.RepeatedCharDetector;

import com.android.volley.AuthFailureError;
import com.ibm.security.Exception.ISIMServerException;
import com.ibm.security.identify.R;
import com.ibm.security.model.ChallengeResponse;
import com.ibm.security.model.ForgotPasswordLiveData;
import com.ibm.security.model.PasswordConfig;
import com.ibm.security.model.QuestionLookup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * User-defined security questions (isim): the user writes the question and answer pairs, which are
 * checked against the server's configuration and submitted as on FPAdminQAActivity.
 */
public class FPUserDefQuestionAnsActivity extends BaseActivity {
    public QuestionLookup questionLookup;
    /**
     * Stays 0 when no configuration was passed, so no rows are built and submit ends at the
     * no-changes message.
     */
    public int challengeNumberRequired = 0;
    public PasswordConfig.PasswordConfigAttributes passwordConfigAttributes;
    public ArrayList<ChallengeResponse> challengeResponses;
    /**
     * When true, success opens the dashboard on a cleared task before finishing.
     */
    public boolean isFromLogin = false;
    public boolean ssoEnabled;
    public String baseUrl;
    public List<EditText> questionFields = new ArrayList<>();
    public List<EditText> answerFields = new ArrayList<>();

    @Override
    public void onButtonClick(String tag) {
        super.onButtonClick(tag);
        if (tag.equals("SuccesssOnQuestionAnsSubmission")) {
            if (isFromLogin) {
                Intent intent = new Intent(FPUserDefQuestionAnsActivity.this, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setPackage(FPUserDefQuestionAnsActivity.this.getPackageName());
                FPUserDefQuestionAnsActivity.this.startActivity(intent);
            }
            finish();
        } else if (tag.equals("authError")) {
            logout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Window window = getWindow();
        // FLAG_SECURE keeps the answers and password out of screenshots and the recents thumbnail.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.bg_blue_color));
        Intent intent = getIntent();
        questionLookup = (QuestionLookup) intent.getSerializableExtra("QuestionLookup");
        passwordConfigAttributes = (PasswordConfig.PasswordConfigAttributes) intent.getSerializableExtra("passwordConfigAttributes");
        isFromLogin = intent.getBooleanExtra("isFromlogin", false);
        baseUrl = intent.getStringExtra("baseUrl");
        // The extras are read before super.onCreate, which calls setupScreen.
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_fp_user_def_question_ans;
    }

    @Override
    public int getSubHeaderTextRes() {
        return R.string.challenge_response_behaviour;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void setupScreen() {
        if (passwordConfigAttributes != null) {
            challengeNumberRequired = passwordConfigAttributes.getChallengeNumberRequired();
            ssoEnabled = passwordConfigAttributes.isSSOEnabled();
        }
        String text;
        if (isFromLogin) {
            // The plural message is used above one question; for example, 3 required questions
            // gives the multiple form with 3 formatted in.
            if (challengeNumberRequired > 1) {
                text = getString(R.string.ENFORCE_FORGOT_PSWD_ADMIN_MULTIPLE_MESG, challengeNumberRequired);
            } else {
                text = getString(R.string.ENFORCE_FORGOT_PSWD_ADMIN_SINGLE_MESG, challengeNumberRequired);
            }
            // No way back from the set-up that login requires.
            Toolbar toolbar = findViewById(R.id.app_toolbar);
            toolbar.setNavigationIcon(null);
        } else {
            // Outside login, the count is appended after a space, for example the label followed
            // by " 3".
            text = getString(R.string.quest_req_to_ans) + " " + challengeNumberRequired;
        }
        ((TextView) findViewById(R.id.quest_info_tv)).setText(text);
        findViewById(R.id.quest_info_tv).setContentDescription(text);

        // The password field is only shown when SSO is not enabled.
        findViewById(R.id.pass_ed_ll).setVisibility(ssoEnabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.pass_ed_err).setVisibility(View.GONE);

        // One question and answer pair per required question; stored questions are filled in.
        LinearLayout questAnsLL = findViewById(R.id.quest_ans_ll);
        // Rows are built in code, question then answer, and each field goes into both the layout
        // and its parallel list.
        for (int i = 0; i < challengeNumberRequired; i++) {
            EditText questionField = new EditText(this);
            questionField.setHint(getString(R.string.scr_question_hint));
            questionField.setInputType(InputType.TYPE_CLASS_TEXT);
            EditText answerField = new EditText(this);
            answerField.setHint(getString(R.string.Answer_hint));
            answerField.setInputType(InputType.TYPE_CLASS_TEXT);
            // Stored questions fill the first rows; rows beyond the stored count start empty.
            if (questionLookup != null && questionLookup.getChallengeResponses() != null
                    && i < questionLookup.getChallengeResponses().length) {
                questionField.setText(questionLookup.getChallengeResponses()[i].getChallenge());
                // A stored answer is kept unless a new one is typed.
                if (!TextUtils.isEmpty(questionLookup.getChallengeResponses()[i].getResponse())) {
                    // Only the hint shows that an answer exists; the stored answer text is never
                    // put in the field.
                    answerField.setHint("*******");
                }
            }
            questAnsLL.addView(questionField);
            questAnsLL.addView(answerField);
            questionFields.add(questionField);
            answerFields.add(answerField);
        }

        findViewById(R.id.submit_ans_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * The stored answer of row i, if its question was left as stored.
     */
    public final String storedResponse(int i, String question) {
        if (questionLookup != null && questionLookup.getChallengeResponses() != null
                && i < questionLookup.getChallengeResponses().length
                && question.equals(questionLookup.getChallengeResponses()[i].getChallenge())) {
            return questionLookup.getChallengeResponses()[i].getResponse();
        }
        return null;
    }

    /**
     * Builds the pairs and checks them against the configuration: every pair filled, answer
     * length, repeated characters, unique answers, answer not the question, answer not the user id.
     */
    public final void submit() {
        // A new list on each call, so a failed earlier attempt leaves nothing behind.
        challengeResponses = new ArrayList<>();
        int answeredCount = 0;
        // Lower-cased typed answers seen so far, used for the unique-answer rule.
        Set<String> answers = new HashSet<>();
        String userId = AppUtils.getStringPref(this, "UserName");
        for (int i = 0; i < questionFields.size(); i++) {
            String question = questionFields.get(i).getText().toString().trim();
            String answer = answerFields.get(i).getText().toString().trim();
            ChallengeResponse challengeResponse = new ChallengeResponse();
            challengeResponse.setChallenge(question);
            // A blank answer keeps the stored one if the question is unchanged; such a row is sent
            // with answered false and is not counted.
            if (TextUtils.isEmpty(answer)) {
                String stored = storedResponse(i, question);
                if (TextUtils.isEmpty(question) || TextUtils.isEmpty(stored)) {
                    showError(getString(R.string.scr_qa_all_required));
                    return;
                }
                challengeResponse.setResponse(stored);
                challengeResponse.setAnswered(false);
            } else {
                if (TextUtils.isEmpty(question)) {
                    showError(getString(R.string.scr_qa_all_required));
                    return;
                }
                // Checks run in this order and stop at the first failure; without a configuration
                // only the required-pair rule applies. For example, a minimum length of 4 rejects
                // "cat".
                if (passwordConfigAttributes != null) {
                    if (answer.length() < passwordConfigAttributes.getResponseMinLength()) {
                        showError(getString(R.string.scr_qa_min_length, passwordConfigAttributes.getResponseMinLength()));
                        return;
                    }
                    if (RepeatedCharDetector.hasRepeatedChars(answer, passwordConfigAttributes.getResponseMaxRepeatChar(), true)) {
                        showError(getString(R.string.scr_qa_repeated_chars, passwordConfigAttributes.getResponseMaxRepeatChar()));
                        return;
                    }
                    // add returns false for an answer already seen, case ignored, so "Blue" then
                    // "blue" fails; kept stored answers are never added to the set.
                    if (passwordConfigAttributes.isResponseUniqueAnswer() && !answers.add(answer.toLowerCase())) {
                        showError(getString(R.string.scr_qa_unique_answers));
                        return;
                    }
                    if (passwordConfigAttributes.isResponseMatchQuestion() && answer.equalsIgnoreCase(question)) {
                        showError(getString(R.string.scr_qa_answer_is_question));
                        return;
                    }
                    // Compared with the UserName preference, ignoring case.
                    if (passwordConfigAttributes.isResponseDisallowUserID() && answer.equalsIgnoreCase(userId)) {
                        showError(getString(R.string.scr_qa_answer_is_user_id));
                        return;
                    }
                }
                challengeResponse.setResponse(answer);
                challengeResponse.setAnswered(true);
                answeredCount++;
            }
            challengeResponses.add(challengeResponse);
        }
        // Stays empty under SSO, where no password is asked for.
        String password = "";
        if (!ssoEnabled) {
            password = ((EditText) findViewById(R.id.pass_ed)).getText().toString().trim();
            // An empty password shows the error text and error background; a later non-empty one
            // restores the normal background.
            if (TextUtils.isEmpty(password)) {
                findViewById(R.id.pass_ed_err).setVisibility(View.VISIBLE);
                findViewById(R.id.pass_ed).setBackground(getDrawable(R.drawable.pass_edit_text_bg_error));
                return;
            }
            findViewById(R.id.pass_ed_err).setVisibility(View.GONE);
            findViewById(R.id.pass_ed).setBackground(getDrawable(R.drawable.chng_pass_edit_selector));
        }
        // Nothing is sent unless at least one answer was typed; for example, leaving every row
        // with its stored answer gives the no-changes message.
        if (answeredCount == 0) {
            showMessage("!", getString(R.string.incorrect_input), getString(R.string.NO_CHANGES_TO_SAVE), getString(R.string.APPROVAL_ACTION_OK), "NoNetworkError");
        } else if (AppUtils.isNetworkAvailable(this)) {
            // Disabled while the request runs, enabled again in the observer.
            findViewById(R.id.submit_ans_btn).setEnabled(false);
            showProgressDialog(this);
            // The pairs, the password and the base URL from the intent are passed on; the observer
            // re-enables the button whatever the outcome.
            PasswordViewModel.getInstance(this).submitChallengeResponses(this, challengeResponses, password, baseUrl).observe(this, new Observer<ForgotPasswordLiveData>() {
                @Override
                public void onChanged(ForgotPasswordLiveData forgotPasswordLiveData) {
                    dismissProgressDialog();
                    findViewById(R.id.submit_ans_btn).setEnabled(true);
                    if (forgotPasswordLiveData.getException() == null) {
                        showMessage(": )", getString(R.string.SUCCESS_POP_UP), getString(R.string.success_question_submit), getString(R.string.APPROVAL_ACTION_OK), "SuccesssOnQuestionAnsSubmission");
                    } else if (forgotPasswordLiveData.getException() instanceof ISIMServerException) {
                        String errormsg = ((ISIMServerException) forgotPasswordLiveData.getException()).errorModel.getText();
                        showMessage(": (", "", errormsg, getString(R.string.APPROVAL_ACTION_OK), "ErrorMessage");
                    } else if (forgotPasswordLiveData.getException() instanceof AuthFailureError) {
                        showMessage("!", getString(R.string.SESSION_TIME_OUT_TITLE), getString(R.string.SESSION_TIME_OUT_DETAILS), getString(R.string.OK), "authError");
                    } else {
                        String errorMessage = AppUtils.getErrorMessage(FPUserDefQuestionAnsActivity.this, forgotPasswordLiveData.getException());
                        showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), errorMessage, getString(R.string.OK), "ErrorMessage");
                    }
                }
            });
        } else {
            showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK), "NoNetworkError");
        }
    }

    /**
     * Every validation error uses the NoNetworkError tag, which onButtonClick leaves to super.
     */
    public final void showError(String message) {
        showMessage("!", getString(R.string.incorrect_input), message, getString(R.string.APPROVAL_ACTION_OK), "NoNetworkError");
    }
}
