/*
 * Shared Observable carrying a user name and a manager along with a success flag or an ErrorModel.
 * setSuccess and setError notify observers synchronously with the singleton.
 */
package com.ibm.security.model;

import java.util.Observable;

public class ISIMUserProfileResponse extends Observable {

    private static ISIMUserProfileResponse INSTANCE;
    private boolean isSuccess;
    private ErrorModel error;
    private String UserName;
    private String Manager;

    private ISIMUserProfileResponse() {
    }

    public static ISIMUserProfileResponse getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ISIMUserProfileResponse();
        }
        return INSTANCE;
    }

    public ErrorModel getError() {
        return error;
    }

    public String getManager() {
        return Manager;
    }

    public String getUserName() {
        return UserName;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Forces isSuccess to false and notifies. The name and manager from an earlier call remain.
     */
    public void setError(ErrorModel error) {
        this.error = error;
        isSuccess = false;
        setChanged();
        notifyObservers(this);
    }

    /**
     * Does not notify. Set the manager and user name before calling setSuccess, so observers woken
     * by it read the new values.
     */
    public void setManager(String manager) {
        Manager = manager;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
        setChanged();
        notifyObservers(this);
    }

    public void setUserName(String userName) {
        UserName = userName;
    }


}
