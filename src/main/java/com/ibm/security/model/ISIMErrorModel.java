/*
 * Gson target for an error entry with id, key, severity and text strings. It has getters only, so
 * the fields are filled by deserialization and then read.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ISIMErrorModel implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("key")
    private String key;
    @SerializedName("severity")
    private String severity;
    @SerializedName("text")
    private String text;

    public ISIMErrorModel() {
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getSeverity() {
        return severity;
    }

    public String getText() {
        return text;
    }
}
