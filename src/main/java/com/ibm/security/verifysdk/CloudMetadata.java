/*
 * Jackson-mapped shape of a cloud service metadata response: version, message id and description,
 * id, and a metadata block. The block holds the service name, registration URI, theme, and the raw
 * JSON of the fingerprint signature, user-presence signature and TOTP methods. The method and
 * theme entries stay as JsonNode trees, so their structure is read later by whatever consumes
 * them.
 */
package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

@SuppressLint("LongLogTag")
public final class CloudMetadata {

    public static class CloudMetadataParser {

        @JsonProperty("version")
        public Version version;
        /**
         * The message fields carry the server's id and text when the response reports a problem
         * instead of metadata.
         */
        @JsonProperty("messageId")
        public String messageId;
        @JsonProperty("messageDescription")
        public String messageDescription;
        @JsonProperty("id")
        public String id;
        @JsonProperty("metadata")
        public Metadata metadata;

        private CloudMetadataParser() {
        }

        public static class Metadata {
            @JsonProperty("serviceName")
            public String serviceName;
            @JsonProperty("authenticationMethods")
            public AuthenticationMethod authenticationMethods;
            @JsonProperty("registrationUri")
            public String registrationUri;
            @JsonProperty("customAttributes")
            public CustomAttributes customAttributes;

            public static class CustomAttributes {
                @JsonProperty("theme")
                public JsonNode theme;
            }

            public static class AuthenticationMethod {
                @JsonProperty("signature_fingerprint")
                public JsonNode signature_fingerprint;
                @JsonProperty("signature_userPresence")
                public JsonNode signature_userPresence;
                @JsonProperty("totp")
                public JsonNode totp;
            }
        }

        public static class Version {
            @JsonProperty("platform")
            public String platform;

            /**
             * The JSON key is number, but the Java field is called version.
             */
            @JsonProperty("number")
            public String version;
        }
    }

}
