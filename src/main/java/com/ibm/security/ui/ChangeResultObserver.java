/*
 * Receives the outcome of a password-change request as a PassRulesObserver and turns it into one
 * dialog on the activity reached through the SubmitClickListener given at construction. A success
 * object holding a ChangePassResponseList is tallied per account into full, partial or no success.
 * An ISIMchangPassResponse is read as a single result. A null success object means the request
 * failed, and its exception is turned into an ErrorModel. Authentication failures are recognized
 * by comparing the error message with the Auth_failure string, and lead either to a
 * session-timeout dialog or to a token refresh through TokenManager.
 */
package com.ibm.security.ui;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.ibm.security.identify.R;
import com.ibm.security.igi.TokenManager;
import com.ibm.security.model.ChangePassResponse;
import com.ibm.security.model.ChangePassResponseList;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ISIMchangPassResponse;
import com.ibm.security.model.PassRulesObserver;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * SubmitClickListener.submitPasswords creates a new instance and attaches it to a fresh LiveData,
 * so each submission gets its own observer.
 */
public final class ChangeResultObserver implements androidx.lifecycle.Observer<PassRulesObserver> {

    /**
     * Gives access to the activity whose button, progress dialog, message dialog and
     * changePassResponses field are used here.
     */
    public final SubmitClickListener listener;
    public ChangeResultObserver(SubmitClickListener listener){
        this.listener = listener;
    }

    @Override
    public final void onChanged(PassRulesObserver changePassResObserver) {

        // Enable back submit button
        listener.activity.changeButton.setEnabled(true);

        // This runs before any branch, so the button is usable again and the loading dialog is
        // dismissed on every outcome. That includes a success object of neither known type, which
        // shows no dialog.
        listener.activity.dismissProgressDialog();

        // The success object is read first; only when it is null does the exception path at the
        // bottom run.
        if (changePassResObserver.getSuccessObject() != null) {
            Object responseObject = changePassResObserver.getSuccessObject();
            if (responseObject instanceof ChangePassResponseList) {

                LinkedHashSet<ChangePassResponse> changePassResponseHashSet = ((ChangePassResponseList) responseObject).getmChangePassResList();

                // Copying the set into a list keeps the set's iteration order and allows indexed
                // access, so get(0) below is the first response the set yields.
                ArrayList<ChangePassResponse> changePassResponses = new ArrayList<>();
                changePassResponses.addAll(changePassResponseHashSet);
                // Counts the accounts whose response reports success; for three responses with two
                // successes the count is 2, which selects the partial branch.
                int successCount = 0;
                for (int i = 0; i < changePassResponses.size(); i++) {
                    if (changePassResponses.get(i).isSuccess()) {
                        successCount++;
                    }
                }
                // if sucesse count==changePassRespponses length
                if (successCount == changePassResponses.size()) {
                    // An empty list also reaches this point, since 0 equals 0, and gets the
                    // multi-account success text because the count is not 1.
                    if (successCount == 1) {
                        listener.activity.showMessage(": )", listener.activity.getString(R.string.SUCCESS_POP_UP),
                                listener.activity.getString(R.string.fp_change_password_request_submitted),
                                listener.activity.getString(R.string.APPROVAL_ACTION_OK),
                                "chngPassCompleteSuccess");
                    } else {
                        listener.activity.showMessage(": )", listener.activity.getString(R.string.SUCCESS_POP_UP),
                                listener.activity.getString(R.string.CHANGE_PWD_SUCCESS),
                                listener.activity.getString(R.string.APPROVAL_ACTION_OK),
                                "chngPassCompleteSuccess");
                    }

                    // else if sucess count>0 & sucess count < change pass responses length
                } else if (successCount > 0 && successCount < changePassResponses.size()) {
                    // Stored on the activity before the dialog whose button reads DETAILS, so the
                    // per-account results are kept there.
                    listener.activity.changePassResponses = changePassResponses;
                    listener.activity.showMessage("!", listener.activity.getString(R.string.request_partially_submitted),
                            listener.activity.getString(R.string.CHANGE_PWD_NO_SUCESS_SOME),
                            listener.activity.getString(R.string.DETAILS),
                            "chngPassPartialSuccess");
                } else {// else if sucess count ==0
                    // if length==1 show the same error for 1 account else show some accoiunts are failed.
                    listener.activity.changePassResponses = changePassResponses;

                    // The list is non-empty here because an empty list took the full-success
                    // branch, so get(0) has an element; only the first response's message is
                    // compared with Auth_failure, even when several accounts failed.
                    if(changePassResponses.get(0).getErrorModel().getMsg().equals(listener.activity.getString(R.string.Auth_failure))) {
                        // An empty stored access token and a non-empty one lead to different
                        // handling below.
                        String token = AppUtils.getStringPref(listener.activity, "AccessToken");
                        if (TextUtils.isEmpty(token)) {
                            String url=AppUtils.getStringPref(listener.activity, "BaseUrl");
                            // With no token, a base URL containing /igi/ starts a refresh through
                            // TokenManager.refreshIgiToken; any other URL gets the session-timeout
                            // dialog.
                            if(url.contains("/igi/")) {
                                listener.activity.showMessage("!", listener.activity.getString(R.string.refreshing_data_hdr),
                                        listener.activity.getString(R.string.auth_token_msg),
                                        listener.activity.getString(R.string.OK),
                                        "operationFailed");
                                TokenManager.refreshIgiToken(listener.activity);
                            }else {
                                listener.activity.showMessage("!", listener.activity.getString(R.string.SESSION_TIME_OUT_TITLE),
                                        listener.activity.getString(R.string.SESSION_TIME_OUT_DETAILS),
                                        listener.activity.getString(R.string.OK),
                                        "authError");
                            }
                        } else {
                            // With a token present, acting as delegator shows a fallback message
                            // instead of refetching the token.
                            if(AppUtils.getBoolPref(listener.activity, "is_Acting_as_Delegator")){
                                listener.activity.showMessage("!", listener.activity.getString(R.string.SESSION_TIME_OUT_TITLE),
                                        listener.activity.getString(R.string.fallback_to_Selfmode),
                                        listener.activity.getString(R.string.OK),
                                        "AuthError in Delagate");
                            }else {
                                // Here the refetch starts before the dialog is shown, whereas the
                                // /igi/ branch above shows the dialog first.
                                TokenManager.refetchIgiToken(listener.activity);
                                listener.activity.showMessage("!", listener.activity.getString(R.string.refreshing_data_hdr),
                                        listener.activity.getString(R.string.auth_token_msg),
                                        listener.activity.getString(R.string.OK),
                                        "operationFailed");
                            }
                        }
                    }else if (successCount == 0 && changePassResponses.size() == 1) {
                        // The permission message is compared without regard to case; both outcomes
                        // show the same text and differ only in the final string passed to
                        // showMessage.
                        if(listener.activity.getString(R.string.NO_PERMISSION_CP).equalsIgnoreCase(changePassResponses.get(0).getErrorModel().getMsg())) {
                            listener.activity.showMessage(": (", changePassResponses.get(0).getErrorModel().getSubHeader(),
                                    changePassResponses.get(0).getErrorModel().getMsg(),
                                    listener.activity.getString(R.string.OK),
                                    "operationFailed");
                        }else {
                            listener.activity.showMessage(": (", changePassResponses.get(0).getErrorModel().getSubHeader(),
                                    changePassResponses.get(0).getErrorModel().getMsg(),
                                    listener.activity.getString(R.string.OK),
                                    "chngPassCompleteFailure");
                        }
                    } else {
                        // Two or more accounts that all failed get a generic failure text rather
                        // than any single account's message.
                        listener.activity.showMessage(": (", listener.activity.getString(R.string.request_failed),
                                listener.activity.getString(R.string.CHANGE_PWD_FAILED),
                                listener.activity.getString(R.string.OK),
                                "chngPassCompleteFailure");
                    }
                }

            } else if (responseObject instanceof ISIMchangPassResponse) {
                // A single-result response: success shows the submitted dialog, and failure checks
                // its error message for Auth_failure.
                ISIMchangPassResponse changePassResponse = (ISIMchangPassResponse) responseObject;
                if(changePassResponse.isSuccess()) {
                    listener.activity.showMessage(": )", listener.activity.getString(R.string.request_submitted),
                            listener.activity.getString(R.string.fp_change_password_request_submitted),
                            listener.activity.getString(R.string.APPROVAL_ACTION_OK),
                            "chngPassCompleteSuccess");
                }else {
                    if(changePassResponse.getError().getMsg().equals(listener.activity.getString(R.string.Auth_failure))) {
                        listener.activity.showMessage("!", listener.activity.getString(R.string.SESSION_TIME_OUT_TITLE),
                                listener.activity.getString(R.string.SESSION_TIME_OUT_DETAILS),
                                listener.activity.getString(R.string.OK),
                                "authError");
                    }else {
                        // The error's own message is shown under the request_failed title.
                        listener.activity.showMessage(": (", listener.activity.getString(R.string.request_failed),
                                changePassResponse.getError().getMsg(),
                                listener.activity.getString(R.string.OK),
                                "chngPassCompleteFailure");
                    }
                }
            }

        }
        else {
            // With no success object, the exception is treated as a VolleyError, and
            // AppUtils.buildErrorModel turns it into a header, sub-header, message and button
            // text.
            ErrorModel errorModel = AppUtils.buildErrorModel(listener.activity,(VolleyError)changePassResObserver.getException());
            if(errorModel.getMsg().equals(listener.activity.getString(R.string.Auth_failure))) {
                listener.activity.showMessage("!", listener.activity.getString(R.string.SESSION_TIME_OUT_TITLE),
                        listener.activity.getString(R.string.SESSION_TIME_OUT_DETAILS),
                        listener.activity.getString(R.string.OK),
                        "authError");
            }else {
                // Every part of this dialog comes from the ErrorModel, unlike the other branches,
                // which take the title and button from string resources.
                listener.activity.showMessage(errorModel.getHeader(), errorModel.getSubHeader(), errorModel.getMsg(), errorModel.getButtonText(), "chngPassRuleFailure");
            }

        }

    }

}
