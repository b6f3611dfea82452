package com.ibm.security.model;

/**
 * Reply of the challenge-response submit, with the CSRF token that came with it.
 */
public class QuestionSubmitModel {

    private String csrfToken;

    public QuestionSubmitModel() {
    }

    public void setCsrfToken(String csrfToken) {
        this.csrfToken = csrfToken;
    }
}
