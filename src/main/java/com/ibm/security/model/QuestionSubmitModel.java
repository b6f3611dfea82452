/*
 * Gson model whose transactionId comes from the lower-case JSON key transactionid; csrfToken has
 * no annotation and is filled through setCsrfToken.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the challenge-response submit, with the CSRF token that came with it.
 */
public class QuestionSubmitModel {

    private String csrfToken;

    @SerializedName("transactionid")
    private String transactionId;

    public QuestionSubmitModel() {
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setCsrfToken(String csrfToken) {
        this.csrfToken = csrfToken;
    }
}
