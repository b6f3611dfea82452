/*
 * Holds password challenge-response settings that Gson parses from JSON. The outer object wraps a
 * single attributes object read from the "_attributes" key, and @SerializedName ties each
 * attribute field to a fixed JSON key. Callers go through getPasswordConfigAttributes() and then
 * the getters of the nested type, so they need a null check when the payload has no attributes
 * object. The setters only assign, so counts and lengths are never validated or cross-checked.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PasswordConfig implements Serializable {

    /**
     * This is a non-static inner class, so building one with new outside deserialization needs an
     * enclosing PasswordConfig instance, as in outer.new PasswordConfigAttributes(). Numeric
     * fields stay 0 and flags stay false when their keys are absent.
     */
    public class PasswordConfigAttributes implements Serializable {

        @SerializedName("challengeNumberRequired")
        private int challengeNumberRequired;

        @SerializedName("challengeResponseEnabled")
        private boolean challengeResponseEnabled;

        @SerializedName("enforceCRSetupOnLogin")
        private boolean enforceCRSetupOnLogin;

        @SerializedName("isChallengeResponseEnforced")
        private boolean isChallengeResponseEnforced;

        @SerializedName("isChallengeUserDefined")
        private boolean isChallengeUserDefined;

        @SerializedName("isSSOEnabled")
        private boolean isSSOEnabled;

        @SerializedName("responseDisallowUserID")
        private boolean responseDisallowUserID;

        @SerializedName("responseMatchQuestion")
        private boolean responseMatchQuestion;

        /**
         * Limits and lengths are plain ints copied from the payload. 0 is both the default for a
         * missing key and a legitimate value, so a getter cannot tell the two apart.
         */
        @SerializedName("responseMaxRepeatChar")
        private int responseMaxRepeatChar;

        @SerializedName("responseMinLength")
        private int responseMinLength;

        @SerializedName("responseNumberConfigured")
        private int responseNumberConfigured;

        @SerializedName("responseUniqueAnswer")
        private boolean responseUniqueAnswer;

        public int getChallengeNumberRequired() {
            return challengeNumberRequired;
        }

        public int getResponseMaxRepeatChar() {
            return responseMaxRepeatChar;
        }

        public int getResponseMinLength() {
            return responseMinLength;
        }

        public int getResponseNumberConfigured() {
            return responseNumberConfigured;
        }

        public boolean isChallengeResponseEnabled() {
            return challengeResponseEnabled;
        }

        public boolean isChallengeResponseEnforced() {
            return isChallengeResponseEnforced;
        }

        public boolean isChallengeUserDefined() {
            return isChallengeUserDefined;
        }

        public boolean isEnforceCRSetupOnLogin() {
            return enforceCRSetupOnLogin;
        }

        public boolean isResponseDisallowUserID() {
            return responseDisallowUserID;
        }

        public boolean isResponseMatchQuestion() {
            return responseMatchQuestion;
        }

        public boolean isResponseUniqueAnswer() {
            return responseUniqueAnswer;
        }

        public boolean isSSOEnabled() {
            return isSSOEnabled;
        }

        public void setChallengeNumberRequired(int challengeNumberRequired) {
            this.challengeNumberRequired = challengeNumberRequired;
        }

        public void setChallengeResponseEnabled(boolean challengeResponseEnabled) {
            this.challengeResponseEnabled = challengeResponseEnabled;
        }

        public void setChallengeResponseEnforced(boolean challengeResponseEnforced) {
            this.isChallengeResponseEnforced = challengeResponseEnforced;
        }

        public void setChallengeUserDefined(boolean challengeUserDefined) {
            this.isChallengeUserDefined = challengeUserDefined;
        }

        public void setEnforceCRSetupOnLogin(boolean enforceCRSetupOnLogin) {
            this.enforceCRSetupOnLogin = enforceCRSetupOnLogin;
        }

        public void setResponseDisallowUserID(boolean responseDisallowUserID) {
            this.responseDisallowUserID = responseDisallowUserID;
        }

        public void setResponseMatchQuestion(boolean responseMatchQuestion) {
            this.responseMatchQuestion = responseMatchQuestion;
        }

        public void setResponseMaxRepeatChar(int responseMaxRepeatChar) {
            this.responseMaxRepeatChar = responseMaxRepeatChar;
        }

        public void setResponseMinLength(int responseMinLength) {
            this.responseMinLength = responseMinLength;
        }

        public void setResponseNumberConfigured(int responseNumberConfigured) {
            this.responseNumberConfigured = responseNumberConfigured;
        }

        public void setResponseUniqueAnswer(boolean responseUniqueAnswer) {
            this.responseUniqueAnswer = responseUniqueAnswer;
        }

        /**
         * Assigns the field named isSSOEnabled. The parameter is capitalised differently, so it
         * does not shadow the field and no this. prefix is needed.
         */
        public void setSSOEnabled(boolean SSOEnabled) {
            isSSOEnabled = SSOEnabled;
        }
    }

    /**
     * Bound to the "_attributes" key. It is null when the payload has no such key, and
     * getPasswordConfigAttributes() then returns null.
     */
    @SerializedName("_attributes")
    private PasswordConfigAttributes passwordConfigAttributes;


    public PasswordConfigAttributes getPasswordConfigAttributes() {
        return passwordConfigAttributes;
    }

    public void setPasswordConfigAttributes(PasswordConfigAttributes passwordConfigAttributes) {
        this.passwordConfigAttributes = passwordConfigAttributes;
    }
}
