/*
 * Jackson-bound verification record. The transactionData key is kept as a raw string, and
 * authenticationMethods binds to an array of method entries.
 */
package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

class VerificationInfo {

    @JsonProperty("id")
    public String id;
    @JsonProperty("creationTime")
    public Date creationTime;

    @JsonProperty("transactionData")
    public String transactionInfo;
    @JsonProperty("authenticationMethods")
    public MethodInfo[] methodInfo;

    public VerificationInfo() {
    }
}
