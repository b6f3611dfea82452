/*
 * Pairs a challenge with its response for JSON through Gson, and is Serializable so it can be
 * passed as a whole object.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChallengeResponse implements Serializable {

    @SerializedName("challenge")
    private String challenge;

    @SerializedName("response")
    private String response;

    /**
     * Has no SerializedName, so Gson reads and writes it under the field name "isAnswered"; it
     * starts false.
     */
    private boolean isAnswered;

    public ChallengeResponse(){

    }

    public String getChallenge() {
        return challenge;
    }

    public String getResponse() {
        return response;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
