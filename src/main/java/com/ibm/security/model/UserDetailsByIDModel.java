/*
 * Maps a user-details response to its numeric id, stored as beneficiaryId, and to its emails
 * array, where each entry holds one address in value.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

public class UserDetailsByIDModel {

    @SerializedName("emails")
    private UserEmail[] emails;
    /**
     * Read as an int, so a missing id leaves 0.
     */
    @SerializedName("id")
    private int beneficiaryId;

    public class UserEmail {

        @SerializedName("value")
        private String value;

        public String getValue() {
            return value; }

        public void setValue(String value) {
            this.value = value; }
    }

    public int getBeneficiaryId() {
        return beneficiaryId;
    }

    public UserEmail[] getEmails() {
        return emails;
    }

    public void setBeneficiaryId(int beneficiaryId) {
        this.beneficiaryId = beneficiaryId;
    }

    public void setEmails(UserEmail[] emails) {
        this.emails = emails;
    }
}
