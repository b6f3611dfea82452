/*
 * Shared Observable that publishes a list of ISIMpasswordRules or an ErrorModel, notifying each
 * observer with the singleton itself.
 */
package com.ibm.security.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class ISIMPasswordRulesResponse extends Observable {

    private static ISIMPasswordRulesResponse INSTANCE;
    /**
     * Starts as an empty list, so getIsimpasswordRules returns non-null unless a caller passes
     * null to the setter.
     */
    private List<ISIMpasswordRules> isimpasswordRules = new ArrayList<>();
    private boolean isSuccess;
    private ErrorModel error;

    private ISIMPasswordRulesResponse() {
    }

    public static ISIMPasswordRulesResponse getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new ISIMPasswordRulesResponse();
        }
        return INSTANCE;
    }

    public ErrorModel getError() {
        return error;
    }

    public List<ISIMpasswordRules> getIsimpasswordRules() {
        return isimpasswordRules;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Clears the success flag and notifies. Rules stored by an earlier success are kept.
     */
    public void setError(ErrorModel error) {
        this.error = error;
        isSuccess = false;
        setChanged();
        notifyObservers(this);
    }

    /**
     * Sets the success flag first, then stores the list, then notifies, so observers see both the
     * new list and isSuccess true. The list is stored as passed.
     */
    public void setIsimpasswordRules(List<ISIMpasswordRules> isimpasswordRules) {
        setSuccess(true);
        this.isimpasswordRules = isimpasswordRules;
        setChanged();
        notifyObservers(this);
    }

    /**
     * Unlike the other setters in this class, this only changes the flag and notifies no one.
     */
    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
