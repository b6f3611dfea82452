package com.ibm.security.request;

import android.content.Intent;

/**
 * The enum Request tags.
 */
public enum RequestTags {
    /**
     * Auth req igi request tags.
     */
    AUTH_REQ_IGI,
    /**
     * Invalidate token igi request tags.
     */
    INVALIDATE_TOKEN_IGI,
    /**
     * Get refresh token request tags.
     */
    GET_REFRESH_TOKEN,
    /**
     * Get igi token request tags.
     */
    GET_IGI_TOKEN,
    /**
     * Get user profile request tags.
     */
    GET_USER_PROFILE,
    /**
     * Get accounts id request tags.
     */
    GET_ACCOUNTS_ID,
    /**
     * Get account cfg request tags.
     */
    GET_ACCOUNT_CFG,
    /**
     * Get igi users request tags.
     */
    GET_IGI_USERS,
    /**
     * Get igi accounts request tags.
     */
    GET_IGI_ACCOUNTS,
    /**
     * Get igi workflows request tags.
     */
    GET_IGI_WORKFLOWS,
    /**
     * Get igi approvals request tags.
     */
    GET_IGI_APPROVALS,
    /**
     * Approve request tags.
     */
    APPROVE,
    /**
     * Reject request tags.
     */
    REJECT,
    /**
     * Redirect request tags.
     */
    REDIRECT,
    /**
     * Sendback request tags.
     */
    SENDBACK,
    /**
     * Get extra approval details request tags.
     */
    GET_EXTRA_APPROVAL_DETAILS,
    /**
     * Get isim accounts request tags.
     */
    GET_ISIM_ACCOUNTS,
    /**
     * Get igi act count request tags.
     */
    GET_IGI_ACT_COUNT,
    /**
     * Get isim act count request tags.
     */
    GET_ISIM_ACT_COUNT,
    /**
     * Igi chnage pass request tags.
     */
    IGI_CHNAGE_PASS,
    /**
     * Igi logout request tags.
     */
    IGI_LOGOUT,
    /**
     * Igi get delegate list request tags.
     */
    IGI_GET_DELEGATE_LIST,
    /**
     * Get entitlement list request tags.
     */
    GET_ENTITLEMENT_LIST,
    /**
     * Get delegator details request tags.
     */
    GET_DELEGATOR_DETAILS,
    /**
     * Act as del request tags.
     */
    ACT_AS_DEL,
    /**
     * Act as self request tags.
     */
    ACT_AS_SELF,
    /**
     * Auth req isim request tags.
     */
    AUTH_REQ_ISIM,
    /**
     * Get isim approvals request tags.
     */
    GET_ISIM_APPROVALS,
    /**
     * Get isim pass sync request tags.
     */
    GET_ISIM_PASS_SYNC,
    /**
     * Get isim pass rules request tags.
     */
    GET_ISIM_PASS_RULES,
    /**
     * Get igi pass rules request tags.
     */
    GET_IGI_PASS_RULES,
    /**
     * Validate pass rules request tags.
     */
    VALIDATE_PASS_RULES,
    /**
     * Device registration request tags.
     */
    DEVICE_REGISTRATION,
    /**
     * Isim fp question lookup request tags.
     */
    ISIM_FP_QUESTION_LOOKUP,
    /**
     * Isim fp admin request tags.
     */
    ISIM_FP_ADMIN,
    /**
     * Isim fp submit qa request tags.
     */
    ISIM_FP_SUBMIT_QA,
    /**
     * Isim fp change pass rules request tags.
     */
    ISIM_FP_CHANGE_PASS_RULES,
    /**
     * Isim change pass request tags.
     */
    ISIM_CHANGE_PASS,
    /**
     * Isim pass config request tags.
     */
    ISIM_PASS_CONFIG,
    /**
     * Isim user details request tags.
     */
    ISIM_USER_DETAILS,
    /**
     * Isim approval account list total count request tags (no request sends it).
     */
    ISIM_APPROVAL_ACCOUNT_LISTTOTAL_CNT,
    /**
     * Isim approval count total request tags (no request sends it).
     */
    ISIM_APPROVAL_COUNTTOTAL;

    /**
     * Add request tag to intent extra.
     *
     * @param intent the intent
     */
    public final void addToIntent(Intent intent) {
        // The extra holds the constant's ordinal, not its name, under a key that is the literal
        // class name. The position of each constant in this list is therefore part of what is
        // sent: inserting, removing or reordering constants changes the number every existing tag
        // maps to, and any reader that turns the int back with values()[n] gets a different tag.
        // New constants belong at the end. The key is a plain string, so renaming or moving the
        // class does not change it.
        intent.putExtra("com.ibm.security.request.RequestTags", ordinal());
    }

}
