/*
 * Shares the activities of all workflows, their count and any error through one lazily created
 * Observable instance. The count and list setters only store values; setSuccess and setmError are
 * the ones that notify observers. A caller therefore sets the count and the list first and then
 * calls setSuccess to publish them together.
 */
package com.ibm.security.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class ActivityResponse extends Observable {

    private static ActivityResponse INSTANCE;
    /**
     * Both start defined: a count of 0, and an empty list rather than null.
     */
    private int activityCount=0;

    private ErrorModel mError;
    private boolean isSuccess;
    private List activitiesOfAllWorkflows =new ArrayList();
    private ActivityResponse(){

    }

    public static ActivityResponse getInstance(){
        if(INSTANCE==null)
            INSTANCE = new ActivityResponse();
        return INSTANCE;
    }

    public int getActivityCount() {
        return activityCount;
    }

    public List getActivitiesOfAllWorkflows() {
        return activitiesOfAllWorkflows;
    }

    public ErrorModel getmError() {
        return mError;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Does not notify; observers learn of the new count only at the next setSuccess or setmError.
     */
    public void setActivityCount(int activityCount) {
        this.activityCount = activityCount;

    }

    public void setActivitiesOfAllWorkflows(List activitiesOfAllWorkflows) {
        this.activitiesOfAllWorkflows = activitiesOfAllWorkflows;
    }

    /**
     * Notifies every observer whether the flag is true or false, passing this instance as the
     * argument.
     */
    public void setSuccess(boolean success) {
        isSuccess = success;
        setChanged();
        notifyObservers(this);
    }

    /**
     * Keeps the existing count and list, so observers must check isSuccess before trusting them.
     */
    public void setmError(ErrorModel mError) {
        this.mError = mError;
        this.isSuccess=false;
        setChanged();
        notifyObservers(this);
    }

}
