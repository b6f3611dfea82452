/*
 * Shares an activity count and any error through one lazily created Observable instance. Unlike
 * the general activity response, setting the count here marks success and notifies at once. All
 * three setters notify observers with this instance after calling setChanged.
 */
package com.ibm.security.model;

import java.util.Observable;

public class ActivityResponseforISIM extends Observable {
    private static ActivityResponseforISIM INSTANCE;
    private int activityCount;
    private ErrorModel mError;
    private boolean isSuccess;

    private ActivityResponseforISIM(){

    }

    public static ActivityResponseforISIM getInstance(){
        if(INSTANCE==null)
            INSTANCE = new ActivityResponseforISIM();
        return INSTANCE;
    }

    public int getActivityCount() {
        return activityCount;
    }

    public ErrorModel getmError() {
        return mError;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Publishes the count and a true success flag in a single notification.
     */
    public void setActivityCount(int activityCount) {
        this.activityCount = activityCount;
        this.isSuccess=true;
        setChanged();
        notifyObservers(this);
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
        setChanged();
        notifyObservers(this);

    }

    /**
     * Leaves the last count in place and only flips the flag to false before notifying.
     */
    public void setmError(ErrorModel mError) {
        this.mError = mError;
        this.isSuccess=false;
        setChanged();
        notifyObservers(this);
    }
}
