/*
 * Gson model of one workflow; getId returns null when the id key is absent.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

/**
 * One workflow of the workflow search reply; only its id is read.
 */
public class WorkflowResources {

    @SerializedName("id")
    private String id;

    public WorkflowResources() {
    }

    public String getId() {
        return id;
    }
}
