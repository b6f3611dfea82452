/*
 * Jackson-bound transaction metadata. The JSON key authnPolicyURI maps to the field
 * authnPolicyUri; the other keys match their field names.
 */
package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

class TransactionInfo {

    @JsonProperty("creationTime")
    public Date creationTime;
    @JsonProperty("requestUrl")
    public String requestUrl;
    @JsonProperty("transactionId")
    public String transactionId;
    @JsonProperty("authnPolicyURI")
    public String authnPolicyUri;

    public TransactionInfo() {
    }
}
