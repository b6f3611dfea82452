/*
 * Gson-mapped challenge data: question strings from "challenge", challenge responses from
 * "challengeResponses", and a link object from "_links". Missing keys leave the arrays null, so
 * callers must check them before iterating.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuestionLookup implements Serializable {

    @SerializedName("challenge")
    private String[] challengeArray;

    @SerializedName("challengeResponses")
    private ChallengeResponse[] challengeResponses;

    @SerializedName("_links")
    private ISIMAccountModel.Link link;

    public String[] getChallengeArray() {
        return challengeArray;
    }

    public ChallengeResponse[] getChallengeResponses() {
        return challengeResponses;
    }

    public void setChallengeArray(String[] challengeArray) {
        this.challengeArray = challengeArray;
    }

    public void setChallengeResponses(ChallengeResponse[] challengeResponses) {
        this.challengeResponses = challengeResponses;
    }
}
