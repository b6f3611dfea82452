/*
 * Describes password composition rules deserialized by Gson: length bounds, a repeat limit,
 * history depth, and one nested object each for lowercase letters, digits, special characters and
 * uppercase letters, each with an allowed flag and a minimum count. SpecialChar also joins its
 * allowed list into a string (getAllowedString) and derives the built-in special characters that
 * are not permitted (getDisabledChars). @SerializedName fixes the JSON keys, including the
 * spellings "maxLenght" and "minLenght", so those strings must stay as they are even if fields are
 * renamed.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashSet;

public class PasswordRulesModel {

    @SerializedName("allowEmptyPassword")
    private boolean allowEmptyPassword;

    @SerializedName("checkPasswordBuild")
    private boolean checkPasswordBuild;

    @SerializedName("checkPersonalData")
    private boolean checkPersonalData;

    @SerializedName("checkPwdRule")
    private boolean checkPwdRule;

    @SerializedName("enabledPasswordManagment")
    private boolean enabledPasswordManagment;

    @SerializedName("encrypted")
    private boolean encrypted;

    @SerializedName("label")
    private String label;

    /**
     * lastNPassword and maxRepeatedChar are raw counts from the payload. Nothing here enforces a
     * range, and 0 is also what a missing key produces.
     */
    @SerializedName("lastNPassword")
    private int lastNPassword;

    /**
     * Bound to the key "lowerCase", not "lowercase". The nested rule objects stay null when their
     * keys are missing, so getLowercase, getNumber, getSpecialChar and getUppercase can return
     * null.
     */
    @SerializedName("lowerCase")
    private Lowercase lowercase;

    /**
     * Stored as long, but setMaxLenght and setMinLenght take int. Values set in code are therefore
     * widened and limited to the int range, while parsed values can use the full long range.
     */
    @SerializedName("maxLenght")
    private long maxLenght;

    @SerializedName("maxRepeatedChar")
    private int maxRepeatedChar;

    @SerializedName("minLenght")
    private long minLenght;

    @SerializedName("number")
    private Num number;

    @SerializedName("repeatedCharCaseSensitive")
    private boolean repeatedCharCaseSensitive;

    @SerializedName("specialChar")
    private SpecialChar specialChar;

    @SerializedName("upperCase")
    private Uppercase uppercase;

    @SerializedName("useExtendedASCII")
    private boolean useExtendedASCII;

    public String getLabel() {
        return label;
    }

    public int getLastNPassword() {
        return lastNPassword;
    }

    public Lowercase getLowercase() {
        return lowercase;
    }

    public long getMaxLenght() {
        return maxLenght;
    }

    public int getMaxRepeatedChar() {
        return maxRepeatedChar;
    }

    public long getMinLenght() {
        return minLenght;
    }

    public Num getNumber() {
        return number;
    }

    public SpecialChar getSpecialChar() {
        return specialChar;
    }

    public Uppercase getUppercase() {
        return uppercase;
    }

    public boolean isAllowEmptyPassword() {
        return allowEmptyPassword;
    }

    public boolean isCheckPasswordBuild() {
        return checkPasswordBuild;
    }

    public boolean isCheckPersonalData() {
        return checkPersonalData;
    }

    public boolean isCheckPwdRule() {
        return checkPwdRule;
    }

    public boolean isEnabledPasswordManagment() {
        return enabledPasswordManagment;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isRepeatedCharCaseSensitive() {
        return repeatedCharCaseSensitive;
    }

    public boolean isUseExtendedASCII() {
        return useExtendedASCII;
    }

    public void setAllowEmptyPassword(boolean allowEmptyPassword) {
        this.allowEmptyPassword = allowEmptyPassword;
    }

    public void setCheckPasswordBuild(boolean checkPasswordBuild) {
        this.checkPasswordBuild = checkPasswordBuild;
    }

    public void setCheckPersonalData(boolean checkPersonalData) {
        this.checkPersonalData = checkPersonalData;
    }

    public void setCheckPwdRule(boolean checkPwdRule) {
        this.checkPwdRule = checkPwdRule;
    }

    public void setEnabledPasswordManagment(boolean enabledPasswordManagment) {
        this.enabledPasswordManagment = enabledPasswordManagment;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLastNPassword(int lastNPassword) {
        this.lastNPassword = lastNPassword;
    }

    public void setLowercase(Lowercase lowercase) {
        this.lowercase = lowercase;
    }

    public void setMaxLenght(int maxLenght) {
        this.maxLenght = maxLenght;
    }

    public void setMaxRepeatedChar(int maxRepeatedChar) {
        this.maxRepeatedChar = maxRepeatedChar;
    }

    public void setMinLenght(int minLenght) {
        this.minLenght = minLenght;
    }

    public void setNumber(Num number) {
        this.number = number;
    }

    public void setRepeatedCharCaseSensitive(boolean repeatedCharCaseSensitive) {
        this.repeatedCharCaseSensitive = repeatedCharCaseSensitive;
    }

    public void setSpecialChar(SpecialChar specialChar) {
        this.specialChar = specialChar;
    }

    public void setUppercase(Uppercase uppercase) {
        this.uppercase = uppercase;
    }

    public void setUseExtendedASCII(boolean useExtendedASCII) {
        this.useExtendedASCII = useExtendedASCII;
    }

    /**
     * The four nested rule types are non-static inner classes with the same allowed/min shape.
     * Building one with new outside deserialization needs an enclosing PasswordRulesModel
     * instance.
     */
    public class Lowercase {

        @SerializedName("allowed")
        private boolean allowed;

        @SerializedName("min")
        private int min;

        public int getMin() {
            return min;
        }

        public boolean isAllowed() {
            return allowed;
        }

        public void setAllowed(boolean allowed) {
            this.allowed = allowed;
        }

        public void setMin(int min) {
            this.min = min;
        }
    }

    public class Num {

        @SerializedName("allowed")
        private boolean allowed;

        @SerializedName("min")
        private int min;

        public int getMin() {
            return min;
        }

        public boolean isAllowed() {
            return allowed;
        }

        public void setAllowed(boolean allowed) {
            this.allowed = allowed;
        }

        public void setMin(int min) {
            this.min = min;
        }

    }

    public class SpecialChar {

        @SerializedName("allowed")
        private boolean allowed;

        /**
         * Has no annotation and no setter. Gson binds unannotated fields by their field name, so
         * this is only set when the payload carries an "allowedCharList" key.
         */
        private HashSet<Character> allowedCharList;

        /**
         * Entries are kept as strings, so getAllowedString appends a multi-character entry whole.
         */
        @SerializedName("allowedCharacters")
        private String[] allowedCharacters;

        @SerializedName("min")
        private int min;

        /**
         * Holds the same 32 characters that getDefaultCharacters returns. Only this field can be
         * replaced through setDefaultCharacters, and only getDefaultString reads it.
         */
        private String[] defaultCharacters = new String[]{"@", "[", "\\", "]", "^", "_", "`", "!", "\"", "#", "$", "%", "&", "'", "(", ")", "*", "+", ",", "-", ".", "/", ":", ";", "{", "<", "|", "=", "}", ">", "~", "?"};

        public HashSet<Character> getAllowedCharList() {
            return allowedCharList;
        }

        public String[] getAllowedCharacters() {
            return allowedCharacters;
        }

        /**
         * Concatenates the allowed entries in array order, so ["@", "#"] gives "@#" and a null
         * array gives the empty string.
         */
        public String getAllowedString(){
            String rule="";
            if(allowedCharacters != null) {
                for (int i = 0; i < allowedCharacters.length; i++) {
                    rule = rule + allowedCharacters[i];
                }
            }
            return rule;
        }

        /**
         * Builds a new array from the literal list on every call, so callers may modify the
         * result. It ignores any value passed to setDefaultCharacters.
         */
        public String[] getDefaultCharacters() {
            return new String[]{"@", "[", "\\", "]", "^", "_", "`", "!", "\"", "#", "$", "%", "&", "'", "(", ")", "*", "+", ",", "-", ".", "/", ":", ";", "{", "<", "|", "=", "}", ">", "~", "?"};
        }

        /**
         * Joins defaultCharacters in order into one string that starts with @ then [ then a
         * backslash. After setDefaultCharacters(null) it returns the empty string.
         */
        public String getDefaultString(){
            String str="";
            if (defaultCharacters != null) {
                for (int i=0;i< defaultCharacters.length;i++) {
                    str = str + defaultCharacters[i];
                }
            }
            return str;
        }

        /**
         * Returns the built-in characters that are not in allowedCharacters. Example: allowed
         * ["@", "#"] yields the other 30 of the 32. Only the first char of each default entry is
         * compared, and an allowed entry matches only if it is exactly that single character. A null
         * allowedCharacters, as in getAllowedString, allows none.
         */
        public HashSet<Character> getDisabledChars() {
            HashSet<Character> removedSpecialChar= new HashSet<>();
            boolean enabled;
            if (getDefaultCharacters() != null) {
                for (String sc : getDefaultCharacters()) {
                    enabled = false;
                    for (String si : allowedCharacters == null ? new String[0] : allowedCharacters) {
                        if (si.equals(String.valueOf(sc.charAt(0)))) {
                            enabled = true;
                            break;
                        }
                    }
                    // Only the first character of the default entry goes into the set. HashSet
                    // keeps no order, so the result does not reproduce the default ordering.
                    if (!enabled) {
                        removedSpecialChar.add(sc.charAt(0));
                    }
                }
            }
            return removedSpecialChar;
        }

        public int getMin() {
            return min;
        }

        public boolean isAllowed() {
            return allowed;
        }

        public void setAllowed(boolean allowed) {
            this.allowed = allowed;
        }

        public void setAllowedCharacters(String[] allowedCharacters) {
            this.allowedCharacters = allowedCharacters;
        }

        /**
         * Changes only what getDefaultString returns. getDisabledChars keeps using the built-in
         * list from getDefaultCharacters.
         */
        public void setDefaultCharacters(String[] defaultCharacters) {
            this.defaultCharacters = defaultCharacters;
        }

        public void setMin(int min) {
            this.min = min;
        }
    }

    public class Uppercase {

        @SerializedName("allowed")
        private boolean allowed;

        @SerializedName("min")
        private int min;

        public int getMin() {
            return min;
        }

        public boolean isAllowed() {
            return allowed;
        }

        public void setAllowed(boolean allowed) {
            this.allowed = allowed;
        }

        public void setMin(int min) {
            this.min = min;
        }

    }
}
