/*
 * Carries an activity-details model or the exception from loading it, both fixed at construction
 * and read through getters.
 */
package com.ibm.security.model;

import androidx.lifecycle.MutableLiveData;

public class ApprovalExtraDetails extends MutableLiveData {

    private ActivityDetailsModel activityDetailsResponse;
    private Exception exception;

    public ApprovalExtraDetails(ActivityDetailsModel activityDetailsResponse, Exception exception){
            this.activityDetailsResponse=activityDetailsResponse;
            this.exception=exception;
    }

    public ActivityDetailsModel getActivityDetailsResponse() {
        return activityDetailsResponse;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Only forwards to MutableLiveData.postValue, which hands the value to the main thread. The
     * two fields of this object are not changed by it.
     */
    @Override
    public void postValue(Object value) {
        super.postValue(value);
    }
}
