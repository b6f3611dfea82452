/*
 * Turns the outcome of the second, flag-false change-password request into one alert on the
 * screen. The request id passed to showAlertDialog later picks the branch that
 * ForceChangePasswordActivity.onButtonClick runs. ChangePasswordClickListener.submitPasswords
 * creates it and attaches it to the fresh rulesObserver set there, and it reaches the activity
 * through that listener. A success object is either one ISIMchangPassResponse or a
 * ChangePassResponseList of per-account results. Without one, AppUtils.buildErrorModel turns the
 * observer's exception into an ErrorModel.
 */
package com.ibm.security.ui;

import androidx.lifecycle.Observer;

import com.android.volley.VolleyError;
import com.ibm.security.identify.R;
import com.ibm.security.model.ChangePassResponse;
import com.ibm.security.model.ChangePassResponseList;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ISIMchangPassResponse;
import com.ibm.security.model.PassRulesObserver;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class ChangePassResultListener implements Observer<PassRulesObserver> {
    public final ChangePasswordClickListener clickListener;

    public ChangePassResultListener(ChangePasswordClickListener clickListener){

        this.clickListener = clickListener;
    }


    @Override
    public final void onChanged(PassRulesObserver passRulesObserver) {
        // submitPasswords disabled the button before sending, so it is re-enabled here on every
        // outcome, which lets the user submit again after a failure dialog.
        clickListener.activity.changePasswordButton.setEnabled(true);
        clickListener.activity.hideProgress();
        // A non-null success object means the server answered, though individual results may still
        // report failure; a null one means the request itself failed, and the observer carries the
        // exception instead.
        if (passRulesObserver.getSuccessObject() != null) {
            //It is success
            Object successObject = passRulesObserver.getSuccessObject();
            if (successObject instanceof ISIMchangPassResponse) {
                    ISIMchangPassResponse isimchangPassResponse = (ISIMchangPassResponse) successObject;

                    if (isimchangPassResponse.isSuccess()) {
                        clickListener.activity.showAlertDialog(": )", clickListener.activity.getString(R.string.request_submitted),
                                clickListener.activity.getString(R.string.fp_change_password_request_submitted),
                                clickListener.activity.getString(R.string.APPROVAL_ACTION_OK), "chngPassCompleteSuccess");
                    } else {
                        // A message equal to the Auth_failure string gets the session timeout
                        // dialog with id authError, which onButtonClick answers by clearing the
                        // auth token and opening login or unlock. Any other message is shown as
                        // the server sent it, with id chngPassCompleteFailure, which clears the
                        // fields for another try.
                        if (isimchangPassResponse.getError().getMsg().equals(clickListener.activity.getString(R.string.Auth_failure))) {
                            clickListener.activity.showAlertDialog("!", clickListener.activity.getString(R.string.SESSION_TIME_OUT_TITLE),
                                    clickListener.activity.getString(R.string.SESSION_TIME_OUT_DETAILS), clickListener.activity.getString(R.string.OK),
                                    "authError");
                        } else {
                            clickListener.activity.showAlertDialog(": (", clickListener.activity.getString(R.string.request_failed),
                                    isimchangPassResponse.getError().getMsg(), clickListener.activity.getString(R.string.OK), "chngPassCompleteFailure");
                        }
                    }

            } else if (successObject instanceof ChangePassResponseList) {
                    ChangePassResponseList changePassResponseList = (ChangePassResponseList) successObject;

                    // The set is copied into a list so its entries can be read by index; the copy
                    // keeps the set's insertion order.
                    LinkedHashSet<ChangePassResponse> changePassResSet = changePassResponseList.getmChangePassResList();
                    ArrayList<ChangePassResponse> changePassList = new ArrayList<>();
                    changePassList.addAll(changePassResSet);

                    // Results are classified by how many accounts succeeded. For three results, 3
                    // successes give the full-success dialog, 1 or 2 give the partial dialog, and
                    // 0 goes to the error checks.
                    int successCount = 0;

                    for (int i = 0; i < changePassList.size(); i++) {
                        if (changePassList.get(i).isSuccess()) {
                            successCount++;
                        }
                    }
                    // An empty list also lands here, since 0 equals 0, and it then shows the
                    // several-accounts text because successCount is not 1.
                    if (successCount == changePassList.size()) {
                        if (successCount == 1) {
                            clickListener.activity.showAlertDialog(": )", clickListener.activity.getString(R.string.SUCCESS_POP_UP),
                                    clickListener.activity.getString(R.string.fp_change_password_request_submitted),
                                    clickListener.activity.getString(R.string.APPROVAL_ACTION_OK), "chngPassCompleteSuccess");
                        } else {
                            clickListener.activity.showAlertDialog(": )", clickListener.activity.getString(R.string.SUCCESS_POP_UP),
                                    clickListener.activity.getString(R.string.CHANGE_PWD_SUCCESS), clickListener.activity.getString(R.string.APPROVAL_ACTION_OK),
                                    "chngPassCompleteSuccess");
                        }
                    } else if (successCount > 0 && successCount < changePassList.size()) {
                        // onButtonClick has no case for chngPassPartialSuccess, so pressing this
                        // dialog's button there only removes the dialog fragments.
                        clickListener.activity.showAlertDialog("!", clickListener.activity.getString(R.string.request_partially_submitted),
                                clickListener.activity.getString(R.string.CHANGE_PWD_NO_SUCESS_SOME), clickListener.activity.getString(R.string.DETAILS),
                                "chngPassPartialSuccess");
                    } else {
                        // Errors: an auth failure shows the session timeout pop-up
                        if (changePassList.get(0).getErrorModel().getMsg().equals(clickListener.activity.getString(R.string.Auth_failure))) {
                            // Only the first result's message is checked for Auth_failure; with
                            // several failed accounts the others are not inspected before the
                            // generic failure text is chosen.
                            clickListener.activity.showAlertDialog("!", clickListener.activity.getString(R.string.SESSION_TIME_OUT_TITLE),
                                    clickListener.activity.getString(R.string.SESSION_TIME_OUT_DETAILS), clickListener.activity.getString(R.string.OK),
                                    "authError");
                        }else if (successCount == 0 && changePassList.size() == 1) {
                            // A single failed account shows the server's own sub-header and
                            // message. A message matching NO_PERMISSION_CP, ignoring case, uses id
                            // operationFailed, which logs out and returns to login; otherwise
                            // chngPassCompleteFailure lets the user retry.
                            if (clickListener.activity.getString(R.string.NO_PERMISSION_CP).equalsIgnoreCase(changePassList.get(0).getErrorModel().getMsg())) {
                                clickListener.activity.showAlertDialog(": (", changePassList.get(0).getErrorModel().getSubHeader(),
                                        changePassList.get(0).getErrorModel().getMsg(), clickListener.activity.getString(R.string.OK), "operationFailed");
                            } else {
                                clickListener.activity.showAlertDialog(": (", changePassList.get(0).getErrorModel().getSubHeader(),
                                        changePassList.get(0).getErrorModel().getMsg(), clickListener.activity.getString(R.string.OK), "chngPassCompleteFailure");
                            }
                        } else {
                            // Several accounts that all failed get the generic request-failed text
                            // rather than any one server message.
                            clickListener.activity.showAlertDialog(": (", clickListener.activity.getString(R.string.request_failed),
                                    clickListener.activity.getString(R.string.CHANGE_PWD_FAILED), clickListener.activity.getString(R.string.OK),
                                    "chngPassCompleteFailure");
                        }
                    }
            }
        }else{
            // The exception is cast to VolleyError for buildErrorModel, which supplies the header,
            // sub-header, message and button text used below.
            ErrorModel changePassError = AppUtils.buildErrorModel(clickListener.activity, (VolleyError) passRulesObserver.getException());
            if(changePassError.getMsg().equals(clickListener.activity.getString(R.string.Auth_failure))){
                clickListener.activity.showAlertDialog("!", clickListener.activity.getString(R.string.SESSION_TIME_OUT_TITLE),
                        clickListener.activity.getString(R.string.SESSION_TIME_OUT_DETAILS), clickListener.activity.getString(R.string.OK),
                        "authError");
            }else{
                // onButtonClick has no case for chngPassRuleFailure, so there this dialog only
                // closes.
                clickListener.activity.showAlertDialog(changePassError.getHeader(), changePassError.getSubHeader(),
                        changePassError.getMsg(), changePassError.getButtonText(),
                        "chngPassRuleFailure");
            }
        }
    }
}
