/*
 * Gson target for an error body that keeps only its scimType string; Gson skips every other key in
 * the body.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

public class ErrorResponseModel {

    @SerializedName("scimType")
    private String scimType;
    public ErrorResponseModel (){}

    public String getScimType() {
        return scimType;
    }

    public void setScimType(String scimType) {
        this.scimType = scimType;
    }
}
