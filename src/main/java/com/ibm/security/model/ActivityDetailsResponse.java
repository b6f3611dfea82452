/*
 * Shares the result of an activity-details request through one lazily created Observable instance.
 * Setting the model marks success and setting an error marks failure; both then notify every
 * observer with this instance. Observers check isSuccess to decide whether to read
 * getActivityModel or getmError.
 */
package com.ibm.security.model;

import java.util.Observable;

public class ActivityDetailsResponse extends Observable {

    private static ActivityDetailsResponse INSTANCE;
    private ActivityDetailsModel activityModel;
    private ErrorModel mError;
    private boolean isSuccess;



    private ActivityDetailsResponse(){

    }

    public static ActivityDetailsResponse getInstance(){
        if(INSTANCE==null)
            INSTANCE = new ActivityDetailsResponse();
        return INSTANCE;
    }

    public ActivityDetailsModel getActivityModel() {
        return activityModel;
    }

    public ErrorModel getmError() {
        return mError;
    }

    public boolean isSuccess() {
        return isSuccess;
    }



    /**
     * Marks success before notifying, so observers see the flag and the model together.
     */
    public void setActivityModel(ActivityDetailsModel activityModel) {
        this.activityModel = activityModel;
        setSuccess(true);
        setChanged();
        notifyObservers(this);

    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    /**
     * Leaves activityModel unchanged, so the model of an earlier success can still be read after a
     * failure.
     */
    public void setmError(ErrorModel mError) {
        this.mError = mError;
        setSuccess(false);
        setChanged();
        notifyObservers(this);
    }
}
