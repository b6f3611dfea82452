/*
 * Process-wide holder for the outcome of fetching password rules. getInstance lazily creates the
 * single object, and each setter stores its value, sets isSuccess and notifies registered
 * Observers, passing the holder itself as the argument. A failure keeps any earlier rules in
 * passRules, so observers should test isSuccess before reading them.
 */
package com.ibm.security.model;

import java.util.Observable;

public class PasswordRulesResponse extends Observable {

    private static PasswordRulesResponse INSTANCE;
    private PasswordRulesModel passRules;
    private ErrorModel errorModel;
    private boolean isSuccess;

    public ErrorModel getErrorModel() {
        return errorModel;
    }

    public PasswordRulesModel getPassRules() {
        return passRules;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    private PasswordRulesResponse() {
    }

    public static PasswordRulesResponse getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PasswordRulesResponse();
        }
        return INSTANCE;
    }

    public void setErrorModel(ErrorModel errorModel) {
        this.errorModel = errorModel;
        isSuccess = false;
        // Observable.notifyObservers skips all observers unless setChanged was called first.
        this.setChanged();
        this.notifyObservers(this);
    }

    public void setPassRules(PasswordRulesModel passRules) {
        this.passRules = passRules;
        isSuccess = true;
        this.setChanged();
        this.notifyObservers(this);
    }
}
