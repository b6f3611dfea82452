/*
 * Turns the result of a password-rule check into on-screen state for the change-password form,
 * then hands control to the submit step. PassRulesObserverHandler is an androidx Observer; each
 * value it receives carries either a list of rule results or an exception. For a list, onChanged
 * walks the rules once and maps each rule key to one TextView on the ChangePasswordActivity. It
 * marks that view as conflicting, passed or failed, and tallies failures and conflicts in fields
 * on the activity; after the walk it calls submitPasswords on the SubmitClickListener. For an
 * exception it builds an ErrorModel and shows either a session-timeout dialog or the model's own
 * message, all through the activity reached via the click listener.
 */
package com.ibm.security.ui;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.android.volley.VolleyError;
import com.ibm.security.identify.R;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ISIMpasswordRules;
import com.ibm.security.model.PassRulesObserver;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Observer that paints the password-rule results from a PassRulesObserver onto the
 * ChangePasswordActivity held by clickListener. It never keeps rule state of its own; every
 * counter and flag it writes lives on that activity.
 */
public final class PassRulesObserverHandler implements Observer<PassRulesObserver> {
    /**
     * Used only to reach its activity field and its submitPasswords method. Being final, one
     * handler drives the same listener, and so the same activity, for its whole life.
     */
    public final SubmitClickListener clickListener;

    /**
     * The handler only reaches the activity through clickListener.activity, so the click
     * listener must already hold the activity it draws on.
     */
    public PassRulesObserverHandler(SubmitClickListener clickListener) {
        // There is no null check here; a null listener only surfaces when onChanged first
        // dereferences it.
        this.clickListener = clickListener;
    }

    /**
     * Runs once for each new PassRulesObserver value. The exception field alone picks the branch,
     * so a value that carries both a rule list and an exception is handled as an error and its
     * rules are not displayed.
     */
    @Override
    public final void onChanged(PassRulesObserver passRulesObserver) {
        // This runs before the exception check, so the loading dialog is dismissed on the error
        // path as well as the success path.
        clickListener.activity.dismissProgressDialog();
        // A null exception marks a successful check, and only then is getIsimPassRules read.
        if (passRulesObserver.getException() == null) {
            // Cached from clickListener.activity; every counter, flag and view touched below
            // belongs to this one object, so any other code holding the activity sees the values
            // written here.
            ChangePasswordActivity activity = clickListener.activity;
            List<ISIMpasswordRules> isimPassRules = passRulesObserver.getIsimPassRules();
            // Reset on every emission so the count covers only the current list; without the reset
            // a second check would add to the first. Example: passed flags true, false, false
            // leave it at 2.
            activity.invalidRuleCount = 0;
            int i = 0;
            // Local to this call, unlike hasConflict, so it starts false on every emission and
            // only the current list can trigger the form lock at the end of the loop.
            boolean anyConflict = false;
            // An index loop is used because the index is compared with size() - 1 to find the last
            // rule. An empty list skips the loop entirely: invalidRuleCount stays 0, no view is
            // touched, no lock is applied, and submitPasswords still runs.
            while (i < isimPassRules.size()) {
                ISIMpasswordRules isimpasswordRules = isimPassRules.get(i);
                // A failing rule is counted whatever its key, including keys the switch below does
                // not recognise, so invalidRuleCount can exceed the number of rows that change on
                // screen.
                if (!isimpasswordRules.isPassedValidation()) {
                    activity.invalidRuleCount++;
                }
                // The conflicting-rules array is turned into a list only to test its size; an
                // empty array gives size 0, which counts as no conflict for this rule.
                List asList = Arrays.asList(isimpasswordRules.getConflictingRules());
                if (asList == null) {
                    asList = new ArrayList();
                }
                // hasConflict reflects only the rule being handled now; anyConflict keeps whether
                // any rule so far conflicts.
                activity.hasConflict = asList.size() > 0;
                // Example: rules [conflicting, not conflicting] leave hasConflict false after the
                // loop but anyConflict true, which is why the lock test after the switch reads
                // anyConflict and not hasConflict.
                anyConflict |= activity.hasConflict;
                // Matching below is exact, letter case included; any key not spelled exactly as
                // one of the sixteen cases falls through to the default index -1.
                String key = isimpasswordRules.getKey();
                // Map the rule key to the index of the view that shows it
                int ruleIndex;
                // Each index from 0 to 15 is used once and pairs with exactly one case in the
                // second switch; adding a rule means adding both a key case here and a display
                // case there, or the rule is counted but never shown.
                switch (key) {
                    case "com.ibm.isim.rest.passwordrules.PASSWORD_COMPLEXITY":
                        ruleIndex = 0;
                        break;
                    case "com.ibm.isim.rest.passwordrules.ALLOW_USERID":
                        ruleIndex = 1;
                        break;
                    case "com.ibm.isim.rest.passwordrules.MIN_DIGITS":
                        ruleIndex = 2;
                        break;
                    case "com.ibm.isim.rest.passwordrules.MIN_DISTINCT_CHAR":
                        ruleIndex = 3;
                        break;
                    case "com.ibm.isim.rest.passwordrules.MIN_LENGTH":
                        ruleIndex = 4;
                        break;
                    case "com.ibm.isim.rest.passwordrules.STARTSWITH_CHAR":
                        ruleIndex = 5;
                        break;
                    case "com.ibm.isim.rest.passwordrules.ALLOW_USERID_CASEINS":
                        ruleIndex = 6;
                        break;
                    case "com.ibm.isim.rest.passwordrules.ALLOW_USERNAME_CASEINS":
                        ruleIndex = 7;
                        break;
                    case "com.ibm.isim.rest.passwordrules.MAX_LENGTH":
                        ruleIndex = 8;
                        break;
                    case "com.ibm.isim.rest.passwordrules.MIN_ALPHA":
                        ruleIndex = 9;
                        break;
                    case "com.ibm.isim.rest.passwordrules.REPEATED_HISTORY_LENGTH":
                        ruleIndex = 10;
                        break;
                    case "com.ibm.isim.rest.passwordrules.REQUIRED_CHAR":
                        ruleIndex = 11;
                        break;
                    case "com.ibm.isim.rest.passwordrules.INVALID_CHAR":
                        ruleIndex = 12;
                        break;
                    case "com.ibm.isim.rest.passwordrules.MAX_SEQUENTIAL":
                        ruleIndex = 13;
                        break;
                    case "com.ibm.isim.rest.passwordrules.REVERSED_HISTORY_LENGTH":
                        ruleIndex = 14;
                        break;
                    case "com.ibm.isim.rest.passwordrules.ALLOW_USERNAME":
                        ruleIndex = 15;
                        break;
                    default:
                        // -1 has no case in the next switch, so an unknown key updates
                        // invalidRuleCount and anyConflict but changes no view.
                        ruleIndex = -1;
                        break;
                }
                // Every display case follows one order: skip if the view is null, then a conflict
                // wins over pass or fail, then the enabled state and spoken description follow the
                // pass flag. A break inside a nested if exits this switch only, not the while
                // loop, so the last-rule check and i++ still run for every rule.
                switch (ruleIndex) {
                    case 0:
                        // Case 0 is guarded on ruleLayout rather than on complexRuleView and
                        // covers five views: complexRuleView plus rule1 to rule4 looked up inside
                        // ruleLayout.
                        if (activity.ruleLayout != null) {
                            if (activity.hasConflict) {
                                // On conflict, case 0 turns all five views red but puts the
                                // warning icon only on complexRuleView, and it sets no content
                                // description, so the spoken text keeps its previous value.
                                activity.complexRuleView.setTextColor(activity.getColor(R.color.conflict_red_color));
                                activity.complexRuleView.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.drawable.warning), null, null, null);
                                ((TextView) activity.ruleLayout.findViewById(R.id.rule1)).setTextColor(activity.getColor(R.color.conflict_red_color));
                                ((TextView) activity.ruleLayout.findViewById(R.id.rule2)).setTextColor(activity.getColor(R.color.conflict_red_color));
                                ((TextView) activity.ruleLayout.findViewById(R.id.rule3)).setTextColor(activity.getColor(R.color.conflict_red_color));
                                ((TextView) activity.ruleLayout.findViewById(R.id.rule4)).setTextColor(activity.getColor(R.color.conflict_red_color));
                                // Leaves the switch so that a conflicting rule's enabled state and
                                // description are left as they were.
                                break;
                            }
                            // Enabled mirrors the pass flag: a passing rule gives true, a failing
                            // one false.
                            activity.complexRuleView.setEnabled(isimpasswordRules.isPassedValidation());
                            if (isimpasswordRules.isPassedValidation()) {
                                // Spoken text is built as status string, then image_cd, then the
                                // view's current text; it reflects whatever text the view shows at
                                // this moment and does not follow later text changes.
                                TextView view = activity.complexRuleView;
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.VALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.complexRuleView.getText());
                                view.setContentDescription(builder.toString());
                            } else {
                                // Same pattern as the passing branch with INVALID_PASSWORD_RULE as
                                // the status, so exactly one of the two descriptions is set per
                                // call.
                                TextView view = activity.complexRuleView;
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.INVALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.complexRuleView.getText());
                                view.setContentDescription(builder.toString());
                            }
                            // The four sub-rule views share the parent rule's single pass flag;
                            // they are never judged separately, so one failing complexity result
                            // disables all four.
                            activity.ruleLayout.findViewById(R.id.rule1).setEnabled(isimpasswordRules.isPassedValidation());
                            activity.ruleLayout.findViewById(R.id.rule2).setEnabled(isimpasswordRules.isPassedValidation());
                            activity.ruleLayout.findViewById(R.id.rule3).setEnabled(isimpasswordRules.isPassedValidation());
                            activity.ruleLayout.findViewById(R.id.rule4).setEnabled(isimpasswordRules.isPassedValidation());
                        }
                        // Reached when ruleLayout is null or after the pass/fail path; either way
                        // the loop moves on to the last-rule check.
                        break;
                    case 1: {
                        // Key ALLOW_USERID drives allowUserIdCaseSensitiveView. When this field is
                        // null every display step is skipped, though the rule was already counted
                        // above.
                        TextView view = activity.allowUserIdCaseSensitiveView;
                        if (view != null) {
                            if (activity.hasConflict) {
                                StringBuilder builder = new StringBuilder();
                                // On conflict this case also rewrites the spoken text, using
                                // CONFLICTING_PASSWORD_RULE in the same status, image_cd, text
                                // order as the pass and fail descriptions.
                                builder.append(activity.getString(R.string.CONFLICTING_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.allowUserIdCaseSensitiveView.getText());
                                view.setContentDescription(builder.toString());
                                // Red text and a leading warning icon. Nothing in this handler
                                // resets the color or removes the icon, so a view marked
                                // conflicting stays marked if a later emission reports no conflict
                                // for it.
                                activity.allowUserIdCaseSensitiveView.setTextColor(activity.getColor(R.color.conflict_red_color));
                                activity.allowUserIdCaseSensitiveView.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.drawable.warning), null, null, null);
                                break;
                            }
                            // Only reached without a conflict, so a conflicting view keeps
                            // whatever enabled state it had from earlier emissions.
                            view.setEnabled(isimpasswordRules.isPassedValidation());
                            if (isimpasswordRules.isPassedValidation()) {
                                TextView ruleView = activity.allowUserIdCaseSensitiveView;
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.VALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.allowUserIdCaseSensitiveView.getText());
                                ruleView.setContentDescription(builder.toString());
                                // This break skips the failed-rule description that follows, so a
                                // passing rule gets only the VALID_PASSWORD_RULE text.
                                break;
                            }
                            // Reached only for a failed, non-conflicting rule.
                            TextView ruleView = activity.allowUserIdCaseSensitiveView;
                            StringBuilder builder = new StringBuilder();
                            builder.append(activity.getString(R.string.INVALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                            builder.append(activity.allowUserIdCaseSensitiveView.getText());
                            ruleView.setContentDescription(builder.toString());
                        }
                        break;
                    }
                    case 2: {
                        // Key MIN_DIGITS drives numberView, with the same three outcomes as case
                        // 1: conflict sets description, red text and icon; otherwise enabled and
                        // description follow the pass flag.
                        TextView view = activity.numberView;
                        if (view != null) {
                            if (activity.hasConflict) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.CONFLICTING_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.numberView.getText());
                                view.setContentDescription(builder.toString());
                                // Recoloring happens after the description is set; the description
                                // reads the text content, not its color, so the order of these two
                                // steps does not change the result.
                                activity.numberView.setTextColor(activity.getColor(R.color.conflict_red_color));
                                activity.numberView.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.drawable.warning), null, null, null);
                                break;
                            }
                            view.setEnabled(isimpasswordRules.isPassedValidation());
                            if (isimpasswordRules.isPassedValidation()) {
                                TextView ruleView = activity.numberView;
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.VALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.numberView.getText());
                                ruleView.setContentDescription(builder.toString());
                                break;
                            }
                            TextView ruleView = activity.numberView;
                            StringBuilder builder = new StringBuilder();
                            builder.append(activity.getString(R.string.INVALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                            builder.append(activity.numberView.getText());
                            ruleView.setContentDescription(builder.toString());
                        }
                        break;
                    }
                    case 3: {
                        // Key MIN_DISTINCT_CHAR drives minDistinctCharView, handled exactly like
                        // case 1, including the conflict description.
                        TextView view = activity.minDistinctCharView;
                        if (view != null) {
                            if (activity.hasConflict) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.CONFLICTING_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.minDistinctCharView.getText());
                                view.setContentDescription(builder.toString());
                                activity.minDistinctCharView.setTextColor(activity.getColor(R.color.conflict_red_color));
                                activity.minDistinctCharView.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.drawable.warning), null, null, null);
                                break;
                            }
                            view.setEnabled(isimpasswordRules.isPassedValidation());
                            if (isimpasswordRules.isPassedValidation()) {
                                TextView ruleView = activity.minDistinctCharView;
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.VALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.minDistinctCharView.getText());
                                ruleView.setContentDescription(builder.toString());
                                break;
                            }
                            TextView ruleView = activity.minDistinctCharView;
                            StringBuilder builder = new StringBuilder();
                            builder.append(activity.getString(R.string.INVALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                            builder.append(activity.minDistinctCharView.getText());
                            ruleView.setContentDescription(builder.toString());
                        }
                        break;
                    }
                    case 4: {
                        // Key MIN_LENGTH drives minLengthView. Example: a MIN_LENGTH result with
                        // no conflicting rules and passed false gives invalidRuleCount + 1,
                        // minLengthView disabled, and a description starting with the
                        // INVALID_PASSWORD_RULE string.
                        TextView view = activity.minLengthView;
                        if (view != null) {
                            if (activity.hasConflict) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.CONFLICTING_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.minLengthView.getText());
                                view.setContentDescription(builder.toString());
                                activity.minLengthView.setTextColor(activity.getColor(R.color.conflict_red_color));
                                activity.minLengthView.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.drawable.warning), null, null, null);
                                break;
                            }
                            view.setEnabled(isimpasswordRules.isPassedValidation());
                            if (isimpasswordRules.isPassedValidation()) {
                                TextView ruleView = activity.minLengthView;
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.VALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.minLengthView.getText());
                                ruleView.setContentDescription(builder.toString());
                                break;
                            }
                            TextView ruleView = activity.minLengthView;
                            StringBuilder builder = new StringBuilder();
                            builder.append(activity.getString(R.string.INVALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                            builder.append(activity.minLengthView.getText());
                            ruleView.setContentDescription(builder.toString());
                        }
                        break;
                    }
                    case 5: {
                        // Key STARTSWITH_CHAR drives startsWithView. Unlike case 1, a conflict
                        // here only changes color and icon; the content description keeps its
                        // previous value.
                        TextView view = activity.startsWithView;
                        if (view != null) {
                            if (activity.hasConflict) {
                                view.setTextColor(activity.getColor(R.color.conflict_red_color));
                                activity.startsWithView.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.drawable.warning), null, null, null);
                                break;
                            }
                            view.setEnabled(isimpasswordRules.isPassedValidation());
                            if (isimpasswordRules.isPassedValidation()) {
                                TextView ruleView = activity.startsWithView;
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.VALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.startsWithView.getText());
                                ruleView.setContentDescription(builder.toString());
                                break;
                            }
                            TextView ruleView = activity.startsWithView;
                            StringBuilder builder = new StringBuilder();
                            builder.append(activity.getString(R.string.INVALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                            builder.append(activity.startsWithView.getText());
                            ruleView.setContentDescription(builder.toString());
                        }
                        break;
                    }
                    case 6: {
                        // Key ALLOW_USERID_CASEINS drives allowUserIdCaseInsView, with the full
                        // conflict handling of case 1 including the CONFLICTING_PASSWORD_RULE
                        // description.
                        TextView view = activity.allowUserIdCaseInsView;
                        if (view != null) {
                            if (activity.hasConflict) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.CONFLICTING_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.allowUserIdCaseInsView.getText());
                                view.setContentDescription(builder.toString());
                                activity.allowUserIdCaseInsView.setTextColor(activity.getColor(R.color.conflict_red_color));
                                activity.allowUserIdCaseInsView.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.drawable.warning), null, null, null);
                                break;
                            }
                            view.setEnabled(isimpasswordRules.isPassedValidation());
                            if (isimpasswordRules.isPassedValidation()) {
                                TextView ruleView = activity.allowUserIdCaseInsView;
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.VALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.allowUserIdCaseInsView.getText());
                                ruleView.setContentDescription(builder.toString());
                                break;
                            }
                            TextView ruleView = activity.allowUserIdCaseInsView;
                            StringBuilder builder = new StringBuilder();
                            builder.append(activity.getString(R.string.INVALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                            builder.append(activity.allowUserIdCaseInsView.getText());
                            ruleView.setContentDescription(builder.toString());
                        }
                        break;
                    }
                    case 7: {
                        // Key ALLOW_USERNAME_CASEINS drives allowUsernameCaseInsView; like case 5,
                        // its conflict path sets color and icon but no content description.
                        TextView view = activity.allowUsernameCaseInsView;
                        if (view != null) {
                            if (activity.hasConflict) {
                                view.setTextColor(activity.getColor(R.color.conflict_red_color));
                                activity.allowUsernameCaseInsView.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.drawable.warning), null, null, null);
                                break;
                            }
                            view.setEnabled(isimpasswordRules.isPassedValidation());
                            if (isimpasswordRules.isPassedValidation()) {
                                TextView ruleView = activity.allowUsernameCaseInsView;
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.VALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.allowUsernameCaseInsView.getText());
                                ruleView.setContentDescription(builder.toString());
                                break;
                            }
                            TextView ruleView = activity.allowUsernameCaseInsView;
                            StringBuilder builder = new StringBuilder();
                            builder.append(activity.getString(R.string.INVALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                            builder.append(activity.allowUsernameCaseInsView.getText());
                            ruleView.setContentDescription(builder.toString());
                        }
                        break;
                    }
                    case 8: {
                        // Key MAX_LENGTH drives maxLengthView, handled like case 1. A rule listing
                        // conflicts, for example with MIN_LENGTH, leaves both views red only if
                        // each rule reports its own non-empty conflict array.
                        TextView view = activity.maxLengthView;
                        if (view != null) {
                            if (activity.hasConflict) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.CONFLICTING_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.maxLengthView.getText());
                                view.setContentDescription(builder.toString());
                                activity.maxLengthView.setTextColor(activity.getColor(R.color.conflict_red_color));
                                activity.maxLengthView.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.drawable.warning), null, null, null);
                                break;
                            }
                            view.setEnabled(isimpasswordRules.isPassedValidation());
                            if (isimpasswordRules.isPassedValidation()) {
                                TextView ruleView = activity.maxLengthView;
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.VALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.maxLengthView.getText());
                                ruleView.setContentDescription(builder.toString());
                                break;
                            }
                            TextView ruleView = activity.maxLengthView;
                            StringBuilder builder = new StringBuilder();
                            builder.append(activity.getString(R.string.INVALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                            builder.append(activity.maxLengthView.getText());
                            ruleView.setContentDescription(builder.toString());
                        }
                        break;
                    }
                    case 9: {
                        // Key MIN_ALPHA drives minAlphaView, handled like case 1 in all three
                        // outcomes.
                        TextView view = activity.minAlphaView;
                        if (view != null) {
                            if (activity.hasConflict) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.CONFLICTING_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.minAlphaView.getText());
                                view.setContentDescription(builder.toString());
                                activity.minAlphaView.setTextColor(activity.getColor(R.color.conflict_red_color));
                                activity.minAlphaView.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.drawable.warning), null, null, null);
                                break;
                            }
                            view.setEnabled(isimpasswordRules.isPassedValidation());
                            if (isimpasswordRules.isPassedValidation()) {
                                TextView ruleView = activity.minAlphaView;
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.VALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.minAlphaView.getText());
                                ruleView.setContentDescription(builder.toString());
                                break;
                            }
                            TextView ruleView = activity.minAlphaView;
                            StringBuilder builder = new StringBuilder();
                            builder.append(activity.getString(R.string.INVALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                            builder.append(activity.minAlphaView.getText());
                            ruleView.setContentDescription(builder.toString());
                        }
                        break;
                    }
                    case 10: {
                        // Key REPEATED_HISTORY_LENGTH drives repeatedHistoryView, handled like
                        // case 1 in all three outcomes.
                        TextView view = activity.repeatedHistoryView;
                        if (view != null) {
                            if (activity.hasConflict) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.CONFLICTING_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.repeatedHistoryView.getText());
                                view.setContentDescription(builder.toString());
                                activity.repeatedHistoryView.setTextColor(activity.getColor(R.color.conflict_red_color));
                                activity.repeatedHistoryView.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.drawable.warning), null, null, null);
                                break;
                            }
                            view.setEnabled(isimpasswordRules.isPassedValidation());
                            if (isimpasswordRules.isPassedValidation()) {
                                TextView ruleView = activity.repeatedHistoryView;
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.VALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.repeatedHistoryView.getText());
                                ruleView.setContentDescription(builder.toString());
                                break;
                            }
                            TextView ruleView = activity.repeatedHistoryView;
                            StringBuilder builder = new StringBuilder();
                            builder.append(activity.getString(R.string.INVALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                            builder.append(activity.repeatedHistoryView.getText());
                            ruleView.setContentDescription(builder.toString());
                        }
                        break;
                    }
                    case 11: {
                        // Key REQUIRED_CHAR drives requiredCharView; like case 5, its conflict
                        // path sets color and icon only.
                        TextView view = activity.requiredCharView;
                        if (view != null) {
                            if (activity.hasConflict) {
                                view.setTextColor(activity.getColor(R.color.conflict_red_color));
                                activity.requiredCharView.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.drawable.warning), null, null, null);
                                break;
                            }
                            view.setEnabled(isimpasswordRules.isPassedValidation());
                            if (isimpasswordRules.isPassedValidation()) {
                                TextView ruleView = activity.requiredCharView;
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.VALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.requiredCharView.getText());
                                ruleView.setContentDescription(builder.toString());
                                break;
                            }
                            TextView ruleView = activity.requiredCharView;
                            StringBuilder builder = new StringBuilder();
                            builder.append(activity.getString(R.string.INVALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                            builder.append(activity.requiredCharView.getText());
                            ruleView.setContentDescription(builder.toString());
                        }
                        break;
                    }
                    case 12: {
                        // Key INVALID_CHAR drives invalidCharView; like case 5, its conflict path
                        // sets color and icon only, and the pass flag is not applied to a
                        // conflicting rule.
                        TextView view = activity.invalidCharView;
                        if (view != null) {
                            if (activity.hasConflict) {
                                view.setTextColor(activity.getColor(R.color.conflict_red_color));
                                activity.invalidCharView.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.drawable.warning), null, null, null);
                                break;
                            }
                            view.setEnabled(isimpasswordRules.isPassedValidation());
                            if (isimpasswordRules.isPassedValidation()) {
                                TextView ruleView = activity.invalidCharView;
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.VALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.invalidCharView.getText());
                                ruleView.setContentDescription(builder.toString());
                                break;
                            }
                            TextView ruleView = activity.invalidCharView;
                            StringBuilder builder = new StringBuilder();
                            builder.append(activity.getString(R.string.INVALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                            builder.append(activity.invalidCharView.getText());
                            ruleView.setContentDescription(builder.toString());
                        }
                        break;
                    }
                    case 13: {
                        // Key MAX_SEQUENTIAL drives maxSequentialView, handled like case 1 in all
                        // three outcomes.
                        TextView view = activity.maxSequentialView;
                        if (view != null) {
                            if (activity.hasConflict) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.CONFLICTING_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.maxSequentialView.getText());
                                view.setContentDescription(builder.toString());
                                activity.maxSequentialView.setTextColor(activity.getColor(R.color.conflict_red_color));
                                activity.maxSequentialView.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.drawable.warning), null, null, null);
                                break;
                            }
                            view.setEnabled(isimpasswordRules.isPassedValidation());
                            if (isimpasswordRules.isPassedValidation()) {
                                TextView ruleView = activity.maxSequentialView;
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.VALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.maxSequentialView.getText());
                                ruleView.setContentDescription(builder.toString());
                                break;
                            }
                            TextView ruleView = activity.maxSequentialView;
                            StringBuilder builder = new StringBuilder();
                            builder.append(activity.getString(R.string.INVALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                            builder.append(activity.maxSequentialView.getText());
                            ruleView.setContentDescription(builder.toString());
                        }
                        break;
                    }
                    case 14: {
                        // Key REVERSED_HISTORY_LENGTH drives reversedHistoryView, handled like
                        // case 1 in all three outcomes.
                        TextView view = activity.reversedHistoryView;
                        if (view != null) {
                            if (activity.hasConflict) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.CONFLICTING_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.reversedHistoryView.getText());
                                view.setContentDescription(builder.toString());
                                activity.reversedHistoryView.setTextColor(activity.getColor(R.color.conflict_red_color));
                                activity.reversedHistoryView.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.drawable.warning), null, null, null);
                                break;
                            }
                            view.setEnabled(isimpasswordRules.isPassedValidation());
                            if (isimpasswordRules.isPassedValidation()) {
                                TextView ruleView = activity.reversedHistoryView;
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.VALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.reversedHistoryView.getText());
                                ruleView.setContentDescription(builder.toString());
                                break;
                            }
                            TextView ruleView = activity.reversedHistoryView;
                            StringBuilder builder = new StringBuilder();
                            builder.append(activity.getString(R.string.INVALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                            builder.append(activity.reversedHistoryView.getText());
                            ruleView.setContentDescription(builder.toString());
                        }
                        break;
                    }
                    case 15: {
                        // Key ALLOW_USERNAME drives allowUsernameView; like case 5, its conflict
                        // path sets color and icon only.
                        TextView view = activity.allowUsernameView;
                        if (view != null) {
                            if (activity.hasConflict) {
                                view.setTextColor(activity.getColor(R.color.conflict_red_color));
                                activity.allowUsernameView.setCompoundDrawablesWithIntrinsicBounds(activity.getDrawable(R.drawable.warning), null, null, null);
                                break;
                            }
                            view.setEnabled(isimpasswordRules.isPassedValidation());
                            if (isimpasswordRules.isPassedValidation()) {
                                TextView ruleView = activity.allowUsernameView;
                                StringBuilder builder = new StringBuilder();
                                builder.append(activity.getString(R.string.VALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                                builder.append(activity.allowUsernameView.getText());
                                ruleView.setContentDescription(builder.toString());
                                break;
                            }
                            TextView ruleView = activity.allowUsernameView;
                            StringBuilder builder = new StringBuilder();
                            builder.append(activity.getString(R.string.INVALID_PASSWORD_RULE)).append(activity.getString(R.string.image_cd));
                            builder.append(activity.allowUsernameView.getText());
                            ruleView.setContentDescription(builder.toString());
                        }
                        break;
                    }
                    // Reached only for index -1, that is for keys with no matching case in the
                    // first switch.
                    default:
                        break;
                }
                // After the last rule, block the form if any rule conflicts
                if (i == isimPassRules.size() - 1 && anyConflict) {
                    // Nothing in this handler re-enables them, so the lock outlasts later
                    // emissions.
                    activity.changeButton.setEnabled(false);
                    // Shows the conflict error text.
                    activity.findViewById(R.id.coflict_err_tv).setVisibility(View.VISIBLE);
                    // first_ed and second_ed are disabled together with the change button; like
                    // the button, nothing in this handler enables them again.
                    activity.findViewById(R.id.first_ed).setEnabled(false);
                    activity.findViewById(R.id.second_ed).setEnabled(false);
                }
                // Incremented after the last-rule check, so that check compares the index of the
                // rule just handled. Example: with three rules the lock can run only when i is 2,
                // after all three views have been updated.
                i++;
            }
            // Runs after the whole list is displayed and after any lock, even when rules failed or
            // conflict; this handler does not gate the call on invalidRuleCount or anyConflict.
            clickListener.submitPasswords();
        } else {
            // The exception is cast to VolleyError before AppUtils.buildErrorModel, so this branch
            // expects the failure of a Volley request; the resulting model supplies the header,
            // subheader, message and button text used below.
            ErrorModel errorModel = AppUtils.buildErrorModel(clickListener.activity, (VolleyError) passRulesObserver.getException());
            // Two messages lead to the session-timeout dialog: the auth-failure text and the
            // backend-error text. Both are compared by exact string equality with localized
            // resources, so a message that differs even in letter case takes the generic branch
            // instead.
            if (errorModel.getMsg().equals(clickListener.activity.getString(R.string.Auth_failure)) || errorModel.getMsg().equals(clickListener.activity.getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND))) {
                ChangePasswordActivity activity = clickListener.activity;
                // Shows a fixed "!" header with the session-timeout title, details and an OK
                // button, passing the tag "authError" where the other branch passes
                // "chngPassRuleFailure".
                activity.showMessage("!", activity.getString(R.string.SESSION_TIME_OUT_TITLE), clickListener.activity.getString(R.string.SESSION_TIME_OUT_DETAILS), clickListener.activity.getString(R.string.OK), "authError");
            } else {
                // Any other error shows the ErrorModel's own header, subheader, message and button
                // text unchanged.
                clickListener.activity.showMessage(errorModel.getHeader(), errorModel.getSubHeader(), errorModel.getMsg(), errorModel.getButtonText(), "chngPassRuleFailure");
            }
        }
    }
}
