/*
 * Gson model of one account returned by a search. The status and default flags are stored as ints
 * and turned into localised Active/Inactive and Yes/No text through the app's string resources, so
 * those getters need a Context. Equality compares account ids ignoring case, and list lookups such
 * as contains or indexOf rely on it.
 */
package com.ibm.security.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ibm.security.identify.R;

import java.io.Serializable;

public class SearchAccount implements Serializable {

    @SerializedName("id")
    private String accountId;

    /**
     * Read from "pwdcfg_name" and starts as "". Unlike getUserName, getAccountName has no null
     * fallback.
     */
    @SerializedName("pwdcfg_name")
    private String accountName="";

    @SerializedName("code")
    private String userName="";

    @SerializedName("accountType_name")
    private String accountType;

    private String accStatus;

    @SerializedName("disabled") //0-Active or 1-Inactive
    private int disabled;

    @SerializedName("isDefault")
    private int isdefault;

    @SerializedName("pwdcfg_id")
    private int pwdcfg_id;

    /**
     * getPwdPolicy_name turns the null default into an empty string, so callers always get text.
     */
    private int pwdPolicy_id;
    private String pwdPolicy_name = null;

    private String errorOnChangePass;

    /**
     * Read from "pwdcfg_sync" as an int, and no setter is defined for it.
     */
    @SerializedName("pwdcfg_sync")
    private int pwd_sync;

    public String getAccStatus(Context context) {

        // Any value other than 0 counts as inactive, so 2 also shows the INACTIVE string.
        if(getDisabled() == 0) {
            return context.getResources().getString(R.string.ACTIVE);
        } else{
            return context.getResources().getString(R.string.INACTIVE);
        }

    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public int getDisabled() {
        return disabled;
    }

    public String getErrorOnChangePass() {
        return errorOnChangePass;
    }

    public String getIsdefault(Context context) {

        // Only exactly 1 yields YES; 0 or any other value yields NO.
        if(isdefault == 1) {
            return context.getResources().getString(R.string.YES);
        } else{
            return context.getResources().getString(R.string.NO);
        }
    }

    public int getPwdPolicy_id() {
        return pwdPolicy_id;
    }

    public String getPwdPolicy_name() {
        return pwdPolicy_name != null ? pwdPolicy_name : "" ;
    }

    public int getPwd_sync() {
        return pwd_sync;
    }

    public int getPwdcfg_id() {
        return pwdcfg_id;
    }

    public String getUserName() {
        return userName != null ? userName : "";
    }

    public void setAccStatus(String accStatus) {
        this.accStatus = accStatus;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setDisabled(int disabled) {
        this.disabled = disabled;
    }

    public void setErrorOnChangePass(String errorOnChangePass) {
        this.errorOnChangePass = errorOnChangePass;
    }

    public void setPwdPolicy_id(int pwdPolicy_id) {
        this.pwdPolicy_id = pwdPolicy_id;
    }

    public void setPwdPolicy_name(String pwdPolicy_name) {
        this.pwdPolicy_name = pwdPolicy_name;
    }

    public void setPwdcfg_id(int pwdcfg_id) {
        this.pwdcfg_id = pwdcfg_id;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Two accounts match when their ids are equal ignoring case, so "AB12" equals "ab12". The
     * argument must be a SearchAccount and this account's id must be non-null, because the
     * argument is cast and the id is dereferenced without checks.
     */
    @Override
    public boolean equals(Object o) {
        return this.getAccountId().equalsIgnoreCase(((SearchAccount) o).getAccountId());
    }
}
