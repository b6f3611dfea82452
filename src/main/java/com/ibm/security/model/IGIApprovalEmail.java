/*
 * Mutable pair of an activity id and an email address, both plain strings, with no checks on
 * either.
 */
package com.ibm.security.model;

public class IGIApprovalEmail {

    private String activityId;
    private String email;

    public IGIApprovalEmail(String activityId, String email) {
        this.activityId = activityId;
        this.email = email;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getEmail() {
        return email;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
