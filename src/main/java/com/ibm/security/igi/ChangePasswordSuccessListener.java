package com.ibm.security.igi;

import android.util.Log;

import com.android.volley.Response;
import api.RequestResultListener;
import com.ibm.security.model.ChangePassResponse;
import com.ibm.security.model.ChangePassResponseList;
import com.ibm.security.model.SearchAccount;
import com.ibm.security.request.RequestTags;

import java.util.List;

/**
 * Handles one successful change in a chain that runs in order. index points into accounts, and
 * each step records its result before the next request starts.
 */
public final class ChangePasswordSuccessListener implements Response.Listener {
    public final String oldPassword;
    public final String newPassword;
    public final List accounts;
    public final int index;
    public final AccountService service;
    public final RequestResultListener callback;

    public ChangePasswordSuccessListener(int index, AccountService service, RequestResultListener callback, String oldPassword, String newPassword, List accounts) {
        this.service = service;
        this.accounts = accounts;
        this.index = index;
        this.callback = callback;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public final void onResponse(Object o) {
        Log.e("AccessLogs", "IGIChangePassword API success for policyID " + ((SearchAccount)this.accounts.get(this.index)).getPwdPolicy_id());
        // Results build up in the shared singleton list and are not cleared here, so earlier
        // entries stay.
        ChangePassResponseList.getInstance().getmChangePassResList().add(new ChangePassResponse(true, null, (SearchAccount) accounts.get(index)));

        // Report once every policy has been processed, otherwise continue with the next one
        if (index == accounts.size()  - 1  ) {
            ChangePassResponseList.getInstance().setSuccess(true);
            this.callback.onSuccess(RequestTags.IGI_CHNAGE_PASS, ChangePassResponseList.getInstance());

        }else {
            // For example, with 3 policies, indexes 0 and 1 start the next request and index 2
            // reports the whole list.
            this.service.changePassword(oldPassword, newPassword, index + 1, accounts, callback);

        }

    }
}
