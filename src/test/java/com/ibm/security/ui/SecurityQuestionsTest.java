/*
 * Drives the security-question screens against the test server in three flows: enforced
 * admin-defined questions right after sign-in, user-defined questions changed from Settings, and
 * the isim forgot-password flow that answers questions and then sets a new password. Each test
 * reaches its screen through the private helpers, which either sign in or tap the forgot-password
 * link on LoginActivity. It then fills the screen's fields and checks both the alert message shown
 * and what the server stored. The three question constants must match the server's question texts
 * exactly, because answerAdmin finds rows by equal text and the server checks answers against the
 * same strings.
 */
package com.ibm.security.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ibm.security.AppTest;
import com.ibm.security.identify.R;

import org.junit.Test;

import java.util.List;

import app.util.AppUtils;
import host.Host;

public class SecurityQuestionsTest extends AppTest {
    /**
     * Compared with String.equals against the row text in answerAdmin, so a single differing
     * character makes that helper throw.
     */
    private static final String PET = "What was the name of your first pet?";
    private static final String CITY = "In which city were you born?";
    private static final String CAR = "What was the make of your first car?";

    // A25: the server enforces security questions: right after login the admin-defined ones are answered and stored.
    @Test
    public void enforcedAdminQuestionsAreSetAfterLogin() {
        // This account's sign-in lands on FPAdminQAActivity rather than the dashboard; that screen
        // is where the enforced questions are answered.
        FPAdminQAActivity questions = isimLogin("rroe", "Secret#456", FPAdminQAActivity.class);
        answerAdmin(questions, PET, "Fluffy");
        answerAdmin(questions, CAR, "Volvo");
        // The account password goes in with the answers; the third test shows that a wrong one is
        // refused.
        type(questions, R.id.pass_ed, "Secret#456");
        click(questions, R.id.submit_ans_btn);
        assertEquals(questions.getString(R.string.success_question_submit), message(questions));
        // The success alert is answered first, so the next call waits for the dashboard only after
        // the alert is gone.
        pressAlert(questions, false);
        next(questions, DashboardActivity.class);
        // Answers are checked with isimAnswerMatches rather than read back, so the test never
        // needs the stored form of an answer.
        assertTrue(server.isimAnswerMatches("rroe", PET, "Fluffy"));
        assertTrue(server.isimAnswerMatches("rroe", CAR, "Volvo"));
    }

    // A25: from Settings, user-defined questions: one question and its answer replaced, the other answer kept.
    @Test
    public void userDefinedQuestionIsChangedFromSettings() {
        // With this flag on, the Settings security row opens FPUserDefQuestionAnsActivity, where
        // question texts can be edited as well as answered.
        server.setIsimConfig("isChallengeUserDefined", true);
        DashboardActivity dashboard = isimLogin("jsmith", "Secret#123", DashboardActivity.class);
        // performIdentifierAction returns false when no item or action handles the id, so the
        // assertion catches a missing settings entry.
        assertTrue(dashboard.navigationView.getMenu().performIdentifierAction(R.id.settings, 0));
        SettingsActivity settings = next(dashboard, SettingsActivity.class);
        // The row needs the password configuration that Settings loads when it opens.
        Host.waitFor("the password configuration", 20, () -> settings.passwordConfigAttributes != null);
        click(settings, R.id.security_ll);
        FPUserDefQuestionAnsActivity questions = next(settings, FPUserDefQuestionAnsActivity.class);
        // The seeded questions come in this order; index 1, the city question, is the one replaced
        // below.
        assertEquals(PET, questions.questionFields.get(0).getText().toString());
        assertEquals(CITY, questions.questionFields.get(1).getText().toString());
        questions.questionFields.get(1).setText("Who was your best teacher?");
        questions.answerFields.get(1).setText("Miller");
        type(questions, R.id.pass_ed, "Secret#123");
        click(questions, R.id.submit_ans_btn);
        assertEquals(questions.getString(R.string.success_question_submit), message(questions));
        // The stored list keeps the position of the replaced question: the pet question first, the
        // new one second.
        assertEquals(List.of(PET, "Who was your best teacher?"), server.isimQuestions("jsmith"));
        // The pet answer was never typed in this test, so rex comes from the seed and shows that
        // the untouched answer was kept.
        assertTrue(server.isimAnswerMatches("jsmith", PET, "rex"));
        // The answer typed as Miller is checked here in lower case.
        assertTrue(server.isimAnswerMatches("jsmith", "Who was your best teacher?", "miller"));
    }

    // A25: too few answers are refused on the screen; a wrong password is refused by the server and nothing is stored.
    @Test
    public void adminQuestionsNeedTheCountAndThePassword() {
        FPAdminQAActivity questions = isimLogin("rroe", "Secret#456", FPAdminQAActivity.class);
        answerAdmin(questions, PET, "Fluffy");
        type(questions, R.id.pass_ed, "Secret#456");
        click(questions, R.id.submit_ans_btn);
        // Only one of the two required answers is filled, so the message is the exact-count text
        // followed by the required count, " 2".
        assertEquals(questions.getString(R.string.TOTAL_QUESTIONS_EXACT_COUNT) + " 2", message(questions));
        pressAlert(questions, false);

        // The same screen is reused: the pet answer from the first attempt stays, and adding the
        // car answer makes the required two.
        answerAdmin(questions, CAR, "Volvo");
        type(questions, R.id.pass_ed, "Wrong#456");
        click(questions, R.id.submit_ans_btn);
        // The server's own message text is shown as is.
        assertEquals("The password is not correct.", message(questions));
        // An empty question list on the server shows that the refused attempt stored nothing, not
        // even a partial set.
        assertTrue(server.isimQuestions("rroe").isEmpty());
    }

    // A26: forgot password on isim: the person's questions answered, a new password under the rules, back to login.
    @Test
    public void forgottenIsimPasswordIsResetWithTheAnswers() {
        // answeredQuestions opens the forgot-password link, answers both seeded questions
        // correctly and returns the screen that takes the new password.
        ForgotChangePasswordActivity reset = answeredQuestions("jsmith", "rex", "lisbon");
        type(reset, R.id.first_ed, "NewSecret#42");
        type(reset, R.id.second_ed, "NewSecret#42");
        click(reset, R.id.chng_password);
        assertEquals(reset.getString(R.string.scr_password_reset_done), message(reset));
        pressAlert(reset, false);
        next(reset, LoginActivity.class);
        // The server now holds the new password, and the reset ended on LoginActivity.
        assertEquals("NewSecret#42", server.isimPassword("jsmith"));
    }

    // A26: a wrong answer shows the server's message and keeps the person on the questions.
    @Test
    public void wrongAnswerIsRefused() {
        FPQuestionAnsActivity questions = questions("jsmith");
        answer(questions, "rex", "paris");
        click(questions, R.id.submit_ans_btn);
        assertEquals("The answers are not correct.", message(questions));
        // No next activity was started, so the person stays on the questions screen.
        assertNull(shadowOf(questions).peekNextStartedActivity());
        // The password is still the seeded one, so a wrong answer changes nothing on the server.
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
        // pass_rules_ll gets one TextView per password rule once the server refuses the password.
        LinearLayout rules = reset.findViewById(R.id.pass_rules_ll);
        assertTrue(rules.getChildCount() > 0);
        boolean lengthBroken = false;
        // A row counts when its text names the 10-character minimum and it is disabled; "short1"
        // has 6 characters, so that rule must be among the broken ones. Because |= collects over
        // all rows, their order does not matter.
        for (int i = 0; i < rules.getChildCount(); i++) {
            TextView rule = (TextView) rules.getChildAt(i);
            lengthBroken |= rule.getText().toString().contains("at least 10 characters") && !rule.isEnabled();
        }
        assertTrue(lengthBroken);
        assertEquals("Secret#123", server.isimPassword("jsmith"));
    }

    // A26, A25: questions that the server answers with a page that is not JSON are reported, on the
    // forgot-password lookup and when the enforced questions are fetched after a login.
    @Test
    public void unreadableQuestionsAreReported() {
        // failing is a pattern for the request line; the optional group makes it match the lookup
        // both with and without the user path segment.
        server.failing = "GET /itim/rest/password/challengeresponse(/jsmith)?";
        // A 200 status with an HTML body passes as success by status, so the failure can only come
        // from reading the body as JSON.
        server.failStatus = 200;
        server.failBody = "<html><body>Maintenance</body></html>";
        // The forgot-password link is used without signing in, so the server address is put
        // straight into the BaseUrl pref.
        AppUtils.putStringPref(app, "BaseUrl", server.isimUrl());
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.email, "jsmith");
        click(login, R.id.fp_isim_link);
        // The alert text is passed as the assertion message so a failure shows what appeared;
        // endsWith allows text in front of the backend-error string.
        assertTrue(alertText(login), alertText(login).endsWith(login.getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND)));
        pressAlert(login, false);

        // This account's enforced questions are fetched right after sign-in through the same
        // failing request, so the app stays on LoginActivity and shows the same error.
        LoginActivity enforced = signIn(server.isimUrl(), "rroe", "Secret#456");
        assertTrue(alertText(enforced), alertText(enforced).endsWith(enforced.getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND)));
    }

    /**
     * Signs in on the isim server and waits for the given activity to follow the login screen.
     */
    private <T extends Activity> T isimLogin(String user, String password, Class<T> next) {
        return next(signIn(server.isimUrl(), user, password), next);
    }

    /** Opens the answer field of the admin-defined question by tapping it, then types the answer. */
    private void answerAdmin(FPAdminQAActivity questions, String question, String answer) {
        // Each child of quest_ans_ll is one row holding a question_tv and its ans_ed.
        LinearLayout rows = questions.findViewById(R.id.quest_ans_ll);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView text = row.findViewById(R.id.question_tv);
            if (question.equals(text.getText().toString())) {
                // performClick returns true only when a click listener ran, so this fails if the
                // row cannot be tapped.
                assertTrue(text.performClick());
                ((TextView) row.findViewById(R.id.ans_ed)).setText(answer);
                return;
            }
        }
        // Reached only when no row carries the question, so a mistyped question text fails loudly
        // instead of leaving the answer blank.
        throw new AssertionError("no question " + question);
    }

    private FPQuestionAnsActivity questions(String user) {
        // The forgot-password link works without a session, so only the server address is set
        // before LoginActivity opens.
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
        // Reads the message view of the current alert dialog fragment, as returned by alert.
        return alert(a).messageView.getText().toString();
    }

    /** Answers the seed's two questions of jsmith, whatever order the screen lists them in. */
    private void answer(FPQuestionAnsActivity questions, String pet, String city) {
        // Exactly two questions must be listed; otherwise the pet/city split below would give
        // wrong answers.
        assertEquals(2, questions.questions.size());
        for (int i = 0; i < questions.questions.size(); i++) {
            // A question whose text contains "pet" gets the pet answer and every other question
            // gets the city answer, so PET gets rex and CITY gets lisbon in whatever order they
            // appear.
            questions.answerFields.get(i).setText(questions.questions.get(i).contains("pet") ? pet : city);
        }
    }
}
