/*
 * Jackson fills the parser's array from the JSON "verifications" field; the static nested class
 * and the empty constructor let Jackson create it.
 */
package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

class CloudTransactionResult {

    static class CloudTransactionResultParser {
        @JsonProperty("verifications")
        public VerificationInfo[] verifications;

        public CloudTransactionResultParser() {
        }
    }
}
