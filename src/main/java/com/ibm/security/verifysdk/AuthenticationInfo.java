/*
 * Jackson-mapped holder for authentication details (type, mechanism, key handles, server challenge
 * and location), created empty and filled field by field during deserialisation.
 */
package com.ibm.security.verifysdk;

import com.fasterxml.jackson.annotation.JsonProperty;

class AuthenticationInfo {

    @JsonProperty("type")
    public String type;

    @JsonProperty("mechanism")
    public String mechanism;

    @JsonProperty("keyHandles")
    public String[] keyHandles;

    @JsonProperty("serverChallenge")
    public String serverChallenge;

    @JsonProperty("location")
    public String location;

    public AuthenticationInfo() {
    }
}
