/*
 * Handles a failed password change for the account at index, in a chain that
 * AccountService.changePassword runs one account at a time. It builds an ErrorModel whose message
 * depends on the error type and on the scimType read from the error body. It records that model as
 * a failed ChangePassResponse in the shared ChangePassResponseList. It then either starts the next
 * account or reports the whole list to the callback under IGI_CHNAGE_PASS. An auth failure ends
 * the chain at once and reports the list, even if later accounts remain.
 */
package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ibm.security.identify.R;
import api.RequestResultListener;
import com.ibm.security.model.ChangePassResponse;
import com.ibm.security.model.ChangePassResponseList;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ErrorResponseModel;
import com.ibm.security.model.SearchAccount;
import com.ibm.security.request.RequestTags;

import java.util.List;

public final class ChangePasswordErrorListener implements Response.ErrorListener {
    /**
     * Both passwords are kept only to pass to the next changePassword call.
     */
    public final String oldPassword;
    public final String newPassword;
    public final List accounts;
    public final int index;
    public final AccountService service;
    public final RequestResultListener callback;

    public ChangePasswordErrorListener(int index, AccountService service, RequestResultListener callback, String oldPassword, String newPassword, List accounts) {
        this.service = service;
        this.accounts = accounts;
        this.index = index;
        this.callback = callback;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {

        RequestTags tag = RequestTags.IGI_CHNAGE_PASS;
        Log.e("AccessLogs", "IGIChangePassword API error for policyID " + ((SearchAccount) this.accounts.get(this.index)).getPwdPolicy_id(), volleyError);

        // These defaults are shared by every branch; each branch below sets the message and may
        // replace the sub-header.
        ErrorModel err = new ErrorModel();
        err.setHeader(": (");
        err.setSubHeader(this.service.context.getString(R.string.APPROVAL_ACTION_ERROR));
        err.setButtonText(this.service.context.getString(R.string.OK));

        if (volleyError instanceof AuthFailureError) {
            try {
                // The error body is read as JSON. A missing body or one that is not valid JSON falls
                // back to the general auth failure message.
                ErrorResponseModel errMsg = volleyError.networkResponse == null ? null : new Gson().fromJson(new String(volleyError.networkResponse.data), ErrorResponseModel.class);

                // Only an internalError scimType gets the no-permission message; any other parsed
                // body keeps the generic sub-header.
                if (errMsg != null && "internalError".equals(errMsg.getScimType())) {
                    err.setSubHeader(service.context.getString(R.string.request_failed));
                    err.setMsg(service.context.getString(R.string.NO_PERMISSION_CP));
                } else {
                    err.setMsg(service.context.getString(R.string.Auth_failure));
                }
            } catch (JsonSyntaxException ex) {
                err.setMsg(service.context.getString(R.string.Auth_failure));
            }

            ChangePassResponseList.getInstance().getmChangePassResList().add(new ChangePassResponse(false, err, (SearchAccount) accounts.get(index)));
            // setSuccess(true) is set on every path that reports the list, including this failure,
            // so each account's outcome is held in its own entry.
            ChangePassResponseList.getInstance().setSuccess(true);
            this.callback.onSuccess(tag, ChangePassResponseList.getInstance());
            // Returning here skips the chain step below, so accounts after index are neither
            // attempted nor recorded.
            return;
        } else if (volleyError instanceof TimeoutError) {

            err.setMsg(service.context.getString(R.string.CONNECTION_TIMED_OUT));
        } else if (volleyError instanceof NoConnectionError) {

            err.setMsg(service.context.getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND));

        } else {

            try {
                // The scimType value chooses the message shown to the user. An unknown or missing
                // type, or a body that is missing or cannot be parsed, gives the general backend
                // message.
                ErrorResponseModel errMsg = volleyError.networkResponse == null ? null : new Gson().fromJson(new String(volleyError.networkResponse.data), ErrorResponseModel.class);
                if (errMsg != null && "PWD_MUST_BE_DIFFERENT_LAST_PWDS".equals(errMsg.getScimType())) {
                    err.setSubHeader(service.context.getString(R.string.request_failed));
                    err.setMsg(service.context.getString(R.string.PASSWORD_DIFF_FROM_LAST));
                } else if (errMsg != null && "WRONG_PASSWORD".equals(errMsg.getScimType())) {
                    err.setSubHeader(service.context.getString(R.string.request_failed));
                    err.setMsg(service.context.getString(R.string.wrong_password));
                } else if (errMsg != null && "PWD_CHARACTER_NOT_VALID".equals(errMsg.getScimType())) {
                    err.setSubHeader(service.context.getString(R.string.request_failed));
                    err.setMsg(service.context.getString(R.string.password_rules_not_satisfied));
                } else {
                    err.setMsg(service.context.getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND));
                }

            } catch (JsonSyntaxException ex) {
                err.setMsg(service.context.getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND));
            }


        }

        // Reached by every branch except auth failure, so one failed account does not stop the
        // rest.
        ChangePassResponseList.getInstance().getmChangePassResList().add(new ChangePassResponse(false, err, (SearchAccount) accounts.get(index)));


        // Report once every policy has been processed, otherwise continue with the next one
        if (index == accounts.size() - 1) {
            ChangePassResponseList.getInstance().setSuccess(true);
            this.callback.onSuccess(tag, ChangePassResponseList.getInstance());
        } else {
            this.service.changePassword(oldPassword, newPassword, index + 1, accounts, callback);
        }


    }
}
