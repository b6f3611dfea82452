/*
 * Offers a process-wide context that chooses the SharedPreferences store, plus Jackson-mapped
 * parser classes for enrollment responses. getPreferences uses the default preferences of the
 * application context when prefsName is empty, and a private named file otherwise. The TOTP
 * parsers only carry fields. The cloud signature parser turns its successes into
 * SignatureAuthenticationMethod objects and its failures into VerifySdkException objects. The
 * on-premise signature parser walks a SCIM resource list to find the fingerprint or user-presence
 * method whose authenticator matches a device id.
 */
package com.ibm.security.verifysdk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import http.HttpRequest;

public final class AuthenticatorContext {

    /**
     * The JVM initialises InstanceHolder on the first getInstance call, which creates INSTANCE
     * once without explicit locking.
     */
    public static final class InstanceHolder {
        public static final AuthenticatorContext INSTANCE = new AuthenticatorContext();
    }

    public static AuthenticatorContext getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Empty selects the default preferences; any other value is used as the name of a private
     * preferences file.
     */
    public String prefsName;

    public AuthenticatorContext() {
        prefsName = "";
    }

    /**
     * Reads prefsName on every call, so changing it switches the store for later calls. It also
     * needs AppContextHolder to already hold a context.
     */
    public final SharedPreferences getPreferences() {
        if (prefsName.isEmpty()) {
            return PreferenceManager.getDefaultSharedPreferences(
                    AppContextHolder.getInstance().getContext());
        }
        return AppContextHolder.getInstance().getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static class CloudTotpResultParser {
        @JsonProperty("username")
        public String username;
        @JsonProperty("secretKey")
        public String secretKey;
        @JsonProperty("secretKeyUrl")
        public String secretKeyUrl;

        /**
         * Jackson builds instances through this private constructor by reflection.
         */
        private CloudTotpResultParser() {
        }
    }

    public static class OnPremiseTotpResultParser {
        @JsonProperty("username")
        public String username;
        @JsonProperty("secretKey")
        public String secretKey;
        @JsonProperty("secretKeyUrl")
        public String secretKeyUrl;
        /**
         * Digits and period are kept as strings, as received, with no conversion.
         */
        @JsonProperty("digits")
        public String digits;
        @JsonProperty("period")
        public String period;
        @JsonProperty("algorithm")
        public String algorithm;

        private OnPremiseTotpResultParser() {
        }
    }

    /**
     * Maps a cloud enrollment response that lists successful method objects and failed requests
     * separately.
     */
    public static class CloudSignatureResultParser {
        @JsonProperty("successes")
        public JsonNode[] successes;
        @JsonProperty("failures")
        public List<Failures> failures;

        private CloudSignatureResultParser() {
        }

        public static class Failures {
            @JsonProperty("messageId")
            public String messageId;
            @JsonProperty("messageDescription")
            public String messageDescription;
            @JsonProperty("requestObject")
            public RequestObject requestObject;

            public static class RequestObject {
                @JsonProperty("enabled")
                public Boolean enabled;
                @JsonProperty("subType")
                public String subType;
                @JsonProperty("attributes")
                public Attributes attributes;

                public static class Attributes {
                    @JsonProperty("signedData")
                    public String signedData;
                    @JsonProperty("publicKey")
                    public String publicKey;
                    @JsonProperty("algorithm")
                    public String algorithm;
                    @JsonProperty("deviceSecurity")
                    public Boolean deviceSecurity;
                    @JsonProperty("additionalData")
                    public List<AdditionalData> additionalData;

                    public static class AdditionalData {
                        @JsonProperty("name")
                        public String name;
                        @JsonProperty("value")
                        public String value;
                    }
                }
            }
        }


        /**
         * Each success node is turned back into JSON text with toString and handed to the
         * SignatureAuthenticationMethod string constructor. A null successes array throws
         * NullPointerException.
         */
        public List<SignatureAuthenticationMethod> getSuccessfulEnrolledMethods() {
            List<SignatureAuthenticationMethod> list = new ArrayList<>();
            for (JsonNode temp : successes) {
                list.add(new SignatureAuthenticationMethod(temp.toString()));
            }
            return list;
        }

        /**
         * Each failure becomes one exception carrying its messageId, messageDescription and the
         * subType of the failed request. A null failures list or a null requestObject throws
         * NullPointerException.
         */
        public List<VerifySdkException> getMethodEnrollmentFailures() {
            List<VerifySdkException> exceptions = new ArrayList<>();
            for (Failures f : failures) {
                VerifySdkException exception = new VerifySdkException();
                // putProperty takes the value first and the property name second.
                exception.putProperty(f.messageId, "messageId");
                exception.putProperty(f.messageDescription, "messageDescription");
                exception.putProperty(f.requestObject.subType, "subType");
                exceptions.add(exception);
            }
            return exceptions;
        }
    }

    public static class OnPremiseSignatureResultParser {
        @JsonProperty("schemas")
        public List<String> schemas;
        @JsonProperty("totalResults")
        public int totalResults;
        @JsonProperty("Resources")
        public List<Resources> resources;

        private OnPremiseSignatureResultParser() {
        }

        public static class Resources {

            @JsonProperty("id")
            public String id;
            @JsonProperty("meta")
            public Meta meta;
            /**
             * The SCIM extension key under which the server lists the MMFA authenticator's
             * methods.
             */
            @JsonProperty("urn:ietf:params:scim:schemas:extension:isam:1.0:MMFA:Authenticator")
            public Authenticator mmfaAuthenticationMethods;

            public static class Authenticator {
                @JsonProperty("fingerprintMethods")
                public List<AuthenticationMethod> fingerprintMethods;
                @JsonProperty("userPresenceMethods")
                public List<AuthenticationMethod> userPresenceMethods;

                /**
                 * Inside Authenticator this name means the nested JSON shape, not the
                 * package-level AuthenticationMethod class.
                 */
                public static class AuthenticationMethod {
                    @JsonProperty("enabled")
                    public Boolean enabled;
                    @JsonProperty("keyHandle")
                    public String keyHandle;
                    @JsonProperty("authenticator")
                    public String authenticator;
                    @JsonProperty("algorithm")
                    public String algorithm;
                    @JsonProperty("id")
                    public String id;
                }
            }

            public static class Meta {
                @JsonProperty("resourceType")
                public String resourceType;
                @JsonProperty("location")
                public String location;
            }

        }

        /**
         * Returns the first method whose authenticator matches deviceId, ignoring case, or null
         * when none matches or the data is incomplete.
         */
        public SignatureAuthenticationMethod getSignatureAuthenticationMethod(String deviceId, HttpRequest request) {
            String location;
            try {
                location = request.getUri().getScheme() + "://" + request.getUri().getAuthority() + request.getUri().getPath();
            } catch (Exception e) {
                return null;
            }
            try {
                // Resources are searched in list order, and within each one fingerprint methods
                // are checked before user-presence methods, so the first match wins.
                for (Resources res : resources) {
                    if (res.mmfaAuthenticationMethods != null) {
                        List<Resources.Authenticator.AuthenticationMethod> am = res.mmfaAuthenticationMethods.fingerprintMethods;
                        if (am != null) {
                            for (Resources.Authenticator.AuthenticationMethod t : am) {
                                if (t.authenticator.equalsIgnoreCase(deviceId)) {
                                    // The entry's single algorithm becomes both the chosen
                                    // algorithm and the only supported one. The extra data map is
                                    // empty.
                                    return new SignatureAuthenticationMethod(t.id, t.enabled, location,
                                            t.algorithm, new String[]{t.algorithm}, SubType.fingerprint, new HashMap<String, String>());
                                }
                            }
                        }
                        // Reached when no fingerprint method matched, so the user-presence list is
                        // tried next.
                        am = res.mmfaAuthenticationMethods.userPresenceMethods;
                        if (am != null) {
                            for (Resources.Authenticator.AuthenticationMethod t : am) {
                                if (t.authenticator.equalsIgnoreCase(deviceId)) {
                                    return new SignatureAuthenticationMethod(t.id, t.enabled, location,
                                            t.algorithm, new String[]{t.algorithm}, SubType.userPresence, new HashMap<String, String>());
                                }
                            }
                        }
                    }
                }
                return null;
            } catch (NullPointerException e) {
                return null;
            }
        }

        /**
         * Uses the same search order as getSignatureAuthenticationMethod but returns only the
         * matching subtype. Returns null when nothing matches or a NullPointerException occurs.
         */
        public SubType getSubType(String deviceId) {
            try {
                for (Resources res : resources) {
                    if (res.mmfaAuthenticationMethods != null) {
                        List<Resources.Authenticator.AuthenticationMethod> am = res.mmfaAuthenticationMethods.fingerprintMethods;
                        if (am != null) {
                            for (Resources.Authenticator.AuthenticationMethod t : am) {
                                if (t.authenticator.equalsIgnoreCase(deviceId)) {
                                    return SubType.fingerprint;
                                }
                            }
                        }
                        am = res.mmfaAuthenticationMethods.userPresenceMethods;
                        if (am != null) {
                            for (Resources.Authenticator.AuthenticationMethod t : am) {
                                if (t.authenticator.equalsIgnoreCase(deviceId)) {
                                    return SubType.userPresence;
                                }
                            }
                        }
                    }
                }
                return null;
            } catch (NullPointerException e) {
                return null;
            }
        }
    }

}
