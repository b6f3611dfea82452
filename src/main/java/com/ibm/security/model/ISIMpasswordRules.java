/*
 * Gson target for one password rule. It holds a key and text, the insert values, whether the
 * checked password passed the rule, and two groups of related rules. Conflicting rules use this
 * same class, so the structure can nest to any depth. Composed rules use a simpler key-and-text
 * pair.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

public class ISIMpasswordRules {
    @SerializedName("key")
    private String key;
    @SerializedName("text")
    private String text;
    /**
     * Strings from the inserts key in JSON order; null when absent.
     */
    @SerializedName("inserts")
    private String[] inserts;
    /**
     * Read from passedValidation; false when the key is missing.
     */
    @SerializedName("passedValidation")
    private boolean isPassedValidation;
    @SerializedName("composedRules")
    private ComposedRules[] composedRules;
    @SerializedName("conflictingRules")
    private ISIMpasswordRules[] conflictingRules;

    public ISIMpasswordRules() {
    }

    /**
     * May return null when composedRules is absent, unlike getConflictingRules.
     */
    public ComposedRules[] getComposedRules() {
        return composedRules;
    }

    /**
     * Returns a new empty array when none were given, so loops over the result need no null check.
     * The stored field stays null.
     */
    public ISIMpasswordRules[] getConflictingRules() {
        return conflictingRules == null ? new ISIMpasswordRules[0] : conflictingRules;
    }

    public String[] getInserts() {
        return inserts;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public boolean isPassedValidation() {
        return isPassedValidation;
    }

    public void setComposedRules(ComposedRules[] composedRules) {
        this.composedRules = composedRules;
    }

    public void setConflictingRules(ISIMpasswordRules[] conflictingRules) {
        this.conflictingRules = conflictingRules;
    }

    public void setInserts(String[] inserts) {
        this.inserts = inserts;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPassedValidation(boolean passedValidation) {
        isPassedValidation = passedValidation;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Inner class, so each instance belongs to an enclosing ISIMpasswordRules. It holds only key
     * and text.
     */
    public class ComposedRules {

        @SerializedName("key")
        private String key;
        @SerializedName("text")
        private String text;

        public ComposedRules() {
        }

        public String getKey() {
            return key;
        }

        public String getText() {
            return text;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
