package com.ibm.security.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import androidx.fragment.app.FragmentActivity;
import android.widget.TextView;

import com.ibm.security.AppTest;
import com.ibm.security.identify.R;

import org.junit.Test;

import app.util.AppUtils;

public class SecurityQuestionsTest extends AppTest {

    // A26: forgot password on isim: the person's questions answered, a new password under the rules, back to login.
    @Test
    public void forgottenIsimPasswordIsResetWithTheAnswers() {
        ForgotChangePasswordActivity reset = answeredQuestions("jsmith", "rex", "lisbon");
        type(reset, R.id.first_ed, "NewSecret#42");
        type(reset, R.id.second_ed, "NewSecret#42");
        click(reset, R.id.chng_password);
        assertEquals(reset.getString(R.string.scr_password_reset_done), message(reset));
        pressAlert(reset, false);
        next(reset, LoginActivity.class);
        assertEquals("NewSecret#42", server.isimPassword("jsmith"));
    }

    // A26: a wrong answer shows the server's message and keeps the person on the questions.
    @Test
    public void wrongAnswerIsRefused() {
        FPQuestionAnsActivity questions = questions("jsmith");
        answer(questions, "rex", "paris");
        click(questions, R.id.submit_ans_btn);
        assertEquals("The answers are not correct.", message(questions));
        assertNull(shadowOf(questions).peekNextStartedActivity());
        assertEquals("Secret#123", server.isimPassword("jsmith"));
    }

    // A26: a new password that breaks the server's rules is refused with the broken rules shown.
    @Test
    public void newPasswordMustMeetTheRules() {
        ForgotChangePasswordActivity reset = answeredQuestions("jsmith", "rex", "lisbon");
        type(reset, R.id.first_ed, "short1");
        type(reset, R.id.second_ed, "short1");
        click(reset, R.id.chng_password);
        assertEquals(reset.getString(R.string.password_rules_not_satisfied), message(reset));
        LinearLayout rules = reset.findViewById(R.id.pass_rules_ll);
        assertTrue(rules.getChildCount() > 0);
        boolean lengthBroken = false;
        for (int i = 0; i < rules.getChildCount(); i++) {
            TextView rule = (TextView) rules.getChildAt(i);
            lengthBroken |= rule.getText().toString().contains("at least 10 characters") && !rule.isEnabled();
        }
        assertTrue(lengthBroken);
        assertEquals("Secret#123", server.isimPassword("jsmith"));
    }

    private FPQuestionAnsActivity questions(String user) {
        AppUtils.putStringPref(app, "BaseUrl", server.isimUrl());
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.email, user);
        click(login, R.id.fp_isim_link);
        return next(login, FPQuestionAnsActivity.class);
    }

    private ForgotChangePasswordActivity answeredQuestions(String user, String pet, String city) {
        FPQuestionAnsActivity questions = questions(user);
        answer(questions, pet, city);
        click(questions, R.id.submit_ans_btn);
        return next(questions, ForgotChangePasswordActivity.class);
    }

    private String message(FragmentActivity a) {
        return alert(a).messageView.getText().toString();
    }

    /** Answers the seed's two questions of jsmith, whatever order the screen lists them in. */
    private void answer(FPQuestionAnsActivity questions, String pet, String city) {
        assertEquals(2, questions.questions.size());
        for (int i = 0; i < questions.questions.size(); i++) {
            questions.answerFields.get(i).setText(questions.questions.get(i).contains("pet") ? pet : city);
        }
    }
}
