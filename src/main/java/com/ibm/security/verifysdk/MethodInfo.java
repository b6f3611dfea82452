package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Authentication method data
 */
class MethodInfo {
    /**
     * id
     */
    @JsonProperty("id")
    public String id;

    /**
     * methodType
     */
    @JsonProperty("methodType")
    public String methodType;

    /**
     * subType
     */
    @JsonProperty("subType")
    public String subType;

    /**
     * Constructor
     */
    public MethodInfo() {
    }
}
