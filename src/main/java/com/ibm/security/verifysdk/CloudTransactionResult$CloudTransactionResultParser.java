package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

class CloudTransactionResult$CloudTransactionResultParser {
    @JsonProperty("verifications")
    public VerificationInfo[] verifications;

    public CloudTransactionResult$CloudTransactionResultParser() {
    }
}
