/*
 * Jackson-mapped holder for one attribute: its URI, data type, string values and transaction id,
 * filled after the no-argument constructor runs.
 */
package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

class AttributeInfo {

    @JsonProperty("uri")
    public String uri;

    @JsonProperty("dataType")
    public String dataType;

    @JsonProperty("values")
    public String[] values;

    @JsonProperty("transactionId")
    public String transactionId;

    public AttributeInfo() {
    }

}
