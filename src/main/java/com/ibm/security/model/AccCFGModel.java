/*
 * Holds one account configuration record that Gson fills from JSON, mapping each annotated key to
 * a field, with plain getters and setters.
 */
package com.ibm.security.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public class AccCFGModel {
	@SerializedName("id")
	private String id;
	@SerializedName("pwdPolicy_id")
	private int pwdPolicy_id=-1;
	@SerializedName("pwdPolicy_name")
    private String pwd_policyname="";

	public AccCFGModel() {
	}

	public String getId() {
		return id;
	}

	public int getPwdPolicy_id() {
		// Writes the value to logcat under the AccessLogs tag on every read.
		Log.d("AccessLogs","getPwdPolicy_id : "+pwdPolicy_id);
		return pwdPolicy_id;
	}

	public String getPwd_policyname() {
		return pwd_policyname;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPwdPolicy_id(int pwdPolicy_id) {
		this.pwdPolicy_id = pwdPolicy_id;
	}

	public void setPwd_policyname(String pwd_policyname) {
		this.pwd_policyname = pwd_policyname;
	}
}
