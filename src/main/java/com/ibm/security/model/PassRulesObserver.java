/*
 * Result holder extending MutableLiveData for password rules. It can carry a PasswordRulesModel, a
 * list of ISIMpasswordRules or an untyped object, together with an exception. Each constructor
 * fills exactly one of the three payload fields plus the exception and leaves the other two null.
 * The getter matching the constructor used is the one that returns data.
 */
package com.ibm.security.model;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

public class PassRulesObserver extends MutableLiveData {

    private PasswordRulesModel igiPassRules;
    private List<ISIMpasswordRules> isimPassRules;
    private Object successObject;
    private Exception exception;

    /**
     * Java picks the overload from the compile-time type of the first argument. A
     * PasswordRulesModel or a List goes to its own constructor below, and any other type lands
     * here.
     */
    public PassRulesObserver(Object successObject, Exception exception) {
        this.successObject = successObject;
        this.exception = exception;
    }

    public PassRulesObserver(PasswordRulesModel igiPassRules, Exception exception) {
        this.igiPassRules = igiPassRules;
        this.exception = exception;
    }

    public PassRulesObserver(List<ISIMpasswordRules> isimPassRules, Exception exception) {
        this.isimPassRules = isimPassRules;
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    public PasswordRulesModel getIgiPassRules() {
        return igiPassRules;
    }

    public List<ISIMpasswordRules> getIsimPassRules() {
        return isimPassRules;
    }

    public Object getSuccessObject() {
        return successObject;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setIgiPassRules(PasswordRulesModel igiPassRules) {
        this.igiPassRules = igiPassRules;
    }

    public void setIsimPassRules(List<ISIMpasswordRules> isimPassRules) {
        this.isimPassRules = isimPassRules;
    }

    public void setSuccessObject(Object successObject) {
        this.successObject = successObject;
    }
}
