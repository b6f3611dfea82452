/*
 * Builds one answer row per security question from the QuestionLookup extra, keeping question
 * texts and answer fields in two lists indexed alike. submitAnswers reads those lists in order,
 * pairs each question with its answer in a challengeResponses JSON array and posts it for the
 * stored user name. The result returns through a PasswordViewModel LiveData assigned just before
 * the request. Success opens the password change screen; errors become dialogs that onButtonClick
 * only dismisses.
 */
package com.ibm.security.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ibm.security.Exception.ISIMServerException;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.model.ForgotPasswordLiveData;
import com.ibm.security.model.QuestionLookup;
import com.ibm.security.model.QuestionSubmitModel;

import api.CustomRequest;
import app.auth2.CsrfSubmitQaSuccessListener;
import app.auth2.PasswordViewModel;
import app.auth2.SubmitQaErrorListener;
import app.base.BaseActivity2;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Forgot password (isim): shows the user's security questions, sends the answers and, once they
 * are accepted, opens ForgotChangePasswordActivity with the transaction the server returned.
 */
public class FPQuestionAnsActivity extends BaseActivity2 implements AlertDialogFragment.DialogListener {

    public QuestionLookup questionLookup;
    /**
     * Parallel with answerFields: questions.get(i) is the question shown above
     * answerFields.get(i).
     */
    public List<String> questions = new ArrayList<>();
    public List<EditText> answerFields = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fp_question_ans);
        setTitle(getString(R.string.forgot_password));
        Window window = getWindow();
        // FLAG_SECURE keeps the answers out of screenshots and the recents thumbnail.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.bg_blue_color));

        // A missing extra leaves both lists empty, so no rows are shown and a submit sends an
        // empty array.
        questionLookup = (QuestionLookup) getIntent().getSerializableExtra("QuestionLookup");
        // The lookup of a user lists the questions under "challenge"; the challengeResponses
        // entries are read when that list is absent.
        if (questionLookup != null) {
            if (questionLookup.getChallengeArray() != null && questionLookup.getChallengeArray().length > 0) {
                for (String question : questionLookup.getChallengeArray()) {
                    questions.add(question);
                }
            } else if (questionLookup.getChallengeResponses() != null) {
                for (int i = 0; i < questionLookup.getChallengeResponses().length; i++) {
                    questions.add(questionLookup.getChallengeResponses()[i].getChallenge());
                }
            }
        }

        LinearLayout questAnsLL = findViewById(R.id.quest_ans_ll);
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < questions.size(); i++) {
            // Inflated with attachToRoot false and added explicitly below, so the parent's layout
            // params apply without adding the row twice.
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.question_ans_layout, questAnsLL, false);
            ((TextView) layout.findViewById(R.id.question_tv)).setText(questions.get(i));
            layout.findViewById(R.id.qa_sep).setVisibility(View.GONE);
            EditText answerField = layout.findViewById(R.id.ans_ed);
            answerField.setVisibility(View.VISIBLE);
            answerField.setHint(getString(R.string.Answer_hint));
            answerFields.add(answerField);
            questAnsLL.addView(layout);
        }

        findViewById(R.id.submit_ans_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswers();
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        hideProgress();
    }

    /**
     * Every question needs an answer. The answers go with the user name the lookup stored.
     */
    public final void submitAnswers() {
        JsonArray challengeResponses = new JsonArray();
        for (int i = 0; i < answerFields.size(); i++) {
            String answer = answerFields.get(i).getText().toString();
            // A blank or spaces-only answer stops at the first such row, focuses it and shows a
            // dialog; accepted answers are sent untrimmed.
            if (TextUtils.isEmpty(answer.trim())) {
                answerFields.get(i).requestFocus();
                showDialog("!", getString(R.string.incorrect_input), getString(R.string.scr_answer_all_questions),
                        getString(R.string.APPROVAL_ACTION_OK), "ErrorRequest");
                return;
            }
            JsonObject challengeResponse = new JsonObject();
            challengeResponse.addProperty("challenge", questions.get(i));
            challengeResponse.addProperty("response", answer);
            challengeResponses.add(challengeResponse);
        }
        // The network is checked only after every answer passes, so input problems are reported
        // first.
        if (!AppUtils.isNetworkAvailable(this)) {
            showDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.Unable_to_Connect),
                    getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
            return;
        }
        // Stays disabled until the observer runs.
        findViewById(R.id.submit_ans_btn).setEnabled(false);
        Identify.instance.showProgressDialog(this);
        PasswordViewModel passwordViewModel = PasswordViewModel.getInstance(this);
        // A fresh LiveData, so no earlier result reaches the observer below.
        passwordViewModel.liveData = new MutableLiveData<>();
        // The stored user name is the last path segment of the URL.
        String url = AppUtils.getStringPref(this, "BaseUrl") + "/rest/password/challengeresponse/"
                + AppUtils.getStringPref(this, "UserName");
        CustomRequest request = new CustomRequest(Request.Method.POST, url, passwordViewModel.getJsonHeaders(false),
                new CsrfSubmitQaSuccessListener(passwordViewModel), new SubmitQaErrorListener());
        JsonObject body = new JsonObject();
        body.add("challengeResponses", challengeResponses);
        // The body has the form {"challengeResponses":[{"challenge":q,"response":a},...]}, in
        // question order.
        request.body = body.toString();
        request.setShouldCache(false);
        Identify.instance.getRequestQueue().add(request);
        passwordViewModel.liveData.observe(this, new Observer<ForgotPasswordLiveData>() {
            @Override
            public void onChanged(ForgotPasswordLiveData forgotPasswordLiveData) {
                hideProgress();
                findViewById(R.id.submit_ans_btn).setEnabled(true);
                if (forgotPasswordLiveData.getException() == null) {
                    // Cast to QuestionSubmitModel; its transaction id is the only data passed to
                    // ForgotChangePasswordActivity, and this screen stays on the back stack.
                    QuestionSubmitModel submitModel = (QuestionSubmitModel) forgotPasswordLiveData.getSuccessObj();
                    Intent intent = new Intent(FPQuestionAnsActivity.this, ForgotChangePasswordActivity.class);
                    intent.putExtra("transactionId", submitModel.getTransactionId());
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                } else {
                    Log.e("AccessLogs", "Error while submitting the security answers ", forgotPasswordLiveData.getException());
                    // An ISIMServerException shows the server's own text, an AuthFailureError
                    // means the answers were rejected, and anything else gets a message from
                    // AppUtils.
                    if (forgotPasswordLiveData.getException() instanceof ISIMServerException) {
                        String message = ((ISIMServerException) forgotPasswordLiveData.getException()).errorModel.getText();
                        showDialog(": (", "", message, getString(R.string.APPROVAL_ACTION_OK), "ErrorRequest");
                    } else if (forgotPasswordLiveData.getException() instanceof AuthFailureError) {
                        showDialog(": (", getString(R.string.incorrect_input), getString(R.string.scr_answers_not_accepted),
                                getString(R.string.APPROVAL_ACTION_OK), "ErrorRequest");
                    } else {
                        String errMsg = AppUtils.getErrorMessage(FPQuestionAnsActivity.this, forgotPasswordLiveData.getException());
                        showDialog(": (", getString(R.string.APPROVAL_ACTION_ERROR), errMsg, getString(R.string.OK), "ErrorRequest");
                    }
                }
            }
        });
    }

    public final void hideProgress() {
        Identify.instance.dismissProgressDialog();
    }

    public final void showDialog(String header, String subheader, String msg, String buttonText, String reqTag) {
        FragmentManager fm = getSupportFragmentManager();
        AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(header, subheader, msg, buttonText, "", reqTag);
        // Not cancellable, so back presses and outside taps do not close it.
        dialogFragment.setCancelable(false);
        dialogFragment.show(fm, reqTag);
    }

    @Override
    public final void onButtonClick(String reqTag) {
        FragmentManager fm = getSupportFragmentManager();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof AlertDialogFragment) {
                fm.beginTransaction().remove(fragment).commit();
            }
        }
    }
}
