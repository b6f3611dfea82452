/*
 * Carries the outcome of a device registration call as a pair: a parsed registration response or
 * the exception that stopped it. The response is a Gson-mapped tree. DeviceRegJson holds the
 * tokens and an id, and Metadata and then CustomAttributes are nested inside it for the service
 * details and the URIs for invalidating or regenerating the token. Although the class extends
 * MutableLiveData, the shown code keeps both values in its own fields, so readers go through the
 * getters here rather than getValue().
 */
package com.ibm.security.model;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.annotations.SerializedName;

/**
 * Raw MutableLiveData subclass whose instances are themselves the result. Either of the two values
 * may be null, and nothing here checks which one is set.
 */
public class DeviceRegObserver extends MutableLiveData {

    private DeviceRegJson deviceRegJson;
    private Exception exception;

    /**
     * Stores both arguments as given with no null checks, so one instance can hold a response, an
     * exception, both or neither.
     */
    public DeviceRegObserver(DeviceRegJson deviceRegJson, Exception exception) {
        this.deviceRegJson = deviceRegJson;
        this.exception = exception;
    }

    public DeviceRegJson getDeviceRegJson() {
        return deviceRegJson;
    }

    public Exception getException() {
        return exception;
    }

    public void setDeviceRegJson(DeviceRegJson deviceRegJson) {
        this.deviceRegJson = deviceRegJson;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public static class DeviceRegJson {

        @SerializedName("accessToken")
        private String accessToken;
        @SerializedName("expiresIn")
        private int expiresIn;
        @SerializedName("id")
        private String id;
        @SerializedName("metadata")
        private Metadata metadata;
        @SerializedName("refreshToken")
        private String refreshToken;

        public String getAccessToken() {
            return accessToken;
        }

        public int getExpiresIn() {
            return expiresIn;
        }

        public String getId() {
            return id;
        }

        public Metadata getMetadata() {
            return metadata;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setExpiresIn(int expiresIn) {
            this.expiresIn = expiresIn;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMetadata(Metadata metadata) {
            this.metadata = metadata;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        /**
         * Non-static inner class, so each instance is tied to an enclosing DeviceRegJson. It holds
         * the metadata object of the response.
         */
        public class Metadata {

            @SerializedName("customAttributes")
            private CustomAttributes customAttributes;
            @SerializedName("registrationUri")
            private String registrationUri;
            @SerializedName("serviceName")
            private String serviceName;

            public CustomAttributes getCustomAttributes() {
                return customAttributes;
            }

            public String getRegistrationUri() {
                return registrationUri;
            }

            public String getServiceName() {
                return serviceName;
            }

            public void setCustomAttributes(CustomAttributes customAttributes) {
                this.customAttributes = customAttributes;
            }

            public void setRegistrationUri(String registrationUri) {
                this.registrationUri = registrationUri;
            }

            public void setServiceName(String serviceName) {
                this.serviceName = serviceName;
            }

            /**
             * Innermost level of the response, read from metadata.customAttributes. It keeps a
             * base URI, the two token URIs and a user id as plain strings, with no parsing or
             * checks on them.
             */
            public class CustomAttributes {
                @SerializedName("baseUri")
                private String baseUri;
                @SerializedName("tokenInvalidateUri")
                private String tokenInvalidateUri;
                @SerializedName("tokenRegenerateUri")
                private String tokenRegenerateUri;
                @SerializedName("userId")
                private String userId;

                public String getBaseUri() {
                    return baseUri;
                }

                public String getTokenInvalidateUri() {
                    return tokenInvalidateUri;
                }

                public String getTokenRegenerateUri() {
                    return tokenRegenerateUri;
                }

                public String getUserId() {
                    return userId;
                }

                public void setBaseUri(String baseUri) {
                    this.baseUri = baseUri;
                }

                public void setTokenInvalidateUri(String tokenInvalidateUri) {
                    this.tokenInvalidateUri = tokenInvalidateUri;
                }

                public void setTokenRegenerateUri(String tokenRegenerateUri) {
                    this.tokenRegenerateUri = tokenRegenerateUri;
                }

                public void setUserId(String userId) {
                    this.userId = userId;
                }
            }
        }
    }
}
