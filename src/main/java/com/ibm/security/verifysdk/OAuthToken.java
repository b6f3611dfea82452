/*
 * Builds an OAuth token from a server's JSON response and accepts both camelCase and snake_case
 * key names. The response is read twice: once into OAuthTokenParser for the typed values, and once
 * into a generic map kept as responseMap. The access token is required. Expiry comes from a
 * relative seconds count or from an absolute date. Parse failures and missing required values are
 * rethrown as a VerifySdkException that carries the raw response. The class is Serializable with a
 * fixed serialVersionUID, and the class annotation sets the order of its properties when Jackson
 * writes them.
 */
package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * OAuth token
 */
@JsonPropertyOrder({"accessToken", "refreshToken", "createdOn", "expiresOn", "scope", "tokenType"})
@SuppressLint("LongLogTag")
public class OAuthToken implements Serializable {
    // Fixed so that serialized instances still match this class after compatible edits.
    private static final long serialVersionUID = 8878816365662243844L;
    /**
     * Access token
     */
    public String accessToken;
    /**
     * refresh token
     */
    public String refreshToken;
    /**
     * Token response map
     */
    public Map<String, Object> responseMap;
    /**
     * Creation and expiry dates
     */
    public Date createdOn;
    public Date expiresOn;
    /**
     * Scopes the token was granted
     */
    public String[] scope;

    /**
     * Constructor
     *
     * @param serverResponse serverResponse in JSON format from server
     * @throws VerifySdkException VerifySdkException
     */
    public OAuthToken(final String serverResponse) throws VerifySdkException {

        // Both dates start at the construction time. createdOn keeps this value when the response
        // gives no creation date.
        createdOn = new Date(System.currentTimeMillis());
        expiresOn = new Date(System.currentTimeMillis());

        Log.i("com.ibm.security.verifysdk.OAuthToken(v2.1.9)", SdkUtils.decode(""));
        try {
            // Check input
            SdkUtils.requireNotNull(serverResponse, SdkUtils.decode(""));

            final ObjectMapper objMapper = new ObjectMapper();
            objMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            objMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            // The first pass fills the typed parser, and unknown keys are ignored.
            final OAuthTokenParser oAuthTokenParser = objMapper.readValue(serverResponse, OAuthTokenParser.class);
            // The second pass keeps every top-level key as a HashMap, using the type given by
            // OAuthTokenMapReference.
            responseMap = objMapper.readValue(serverResponse, new OAuthTokenMapReference());

            // Assign to member variables
            if (oAuthTokenParser.accessToken != null) {
                // The camelCase key wins over the snake_case key. If neither is present, the token
                // is rejected.
                accessToken = oAuthTokenParser.accessToken;
            } else if (oAuthTokenParser.access_token != null) {
                accessToken = oAuthTokenParser.access_token;
            } else {
                throw new IllegalArgumentException(SdkUtils.decode(""));
            }
            if (oAuthTokenParser.refreshToken != null) {
                refreshToken = oAuthTokenParser.refreshToken;
            } else if (oAuthTokenParser.refresh_token != null) {
                refreshToken = oAuthTokenParser.refresh_token;
            } else {
                // A refresh token is optional and defaults to an empty string.
                refreshToken = "";
            }

            // Set expiresOn
            if (oAuthTokenParser.expiresIn != 0) {
              // Seconds are multiplied by 1000L so the arithmetic is done in long. For example,
              // 3600 gives now + 3,600,000 ms. A value of 0 counts as absent, so the next source
              // is tried.
              expiresOn = new Date(System.currentTimeMillis() + oAuthTokenParser.expiresIn * 1000L);
            } else if (oAuthTokenParser.expires_in != 0) {
              expiresOn = new Date(System.currentTimeMillis() + oAuthTokenParser.expires_in * 1000L);
            } else if (oAuthTokenParser.expires_on == null && oAuthTokenParser.expiresOn == null) {
                // Order of precedence: expiresIn, then expires_in, then an absolute date. With
                // none of these, the response is rejected.
                throw new IllegalArgumentException(SdkUtils.decode(""));
            } else {
                // As an absolute date, expiresOn wins over expires_on.
                expiresOn = oAuthTokenParser.expiresOn != null ? oAuthTokenParser.expiresOn : oAuthTokenParser.expires_on;
            }

            if (oAuthTokenParser.createdOn != null || oAuthTokenParser.created_on != null) {
                createdOn = oAuthTokenParser.createdOn != null ? oAuthTokenParser.createdOn : oAuthTokenParser.created_on;
            }
            // Always set, and an empty array when the response has no scope.
            scope = oAuthTokenParser.getScope();

            // Fifteen entries, named by decoded keys, are removed from responseMap. Removing a key
            // that is not present leaves the map unchanged.
            responseMap.remove(SdkUtils.decode(""));
            responseMap.remove(SdkUtils.decode(""));
            responseMap.remove(SdkUtils.decode(""));
            responseMap.remove(SdkUtils.decode(""));
            responseMap.remove(SdkUtils.decode(""));
            responseMap.remove(SdkUtils.decode(""));
            responseMap.remove(SdkUtils.decode(""));
            responseMap.remove(SdkUtils.decode(""));
            responseMap.remove(SdkUtils.decode(""));
            responseMap.remove(SdkUtils.decode(""));
            responseMap.remove(SdkUtils.decode(""));
            responseMap.remove(SdkUtils.decode(""));
            responseMap.remove(SdkUtils.decode(""));
            responseMap.remove(SdkUtils.decode(""));
            responseMap.remove(SdkUtils.decode(""));
        } catch (final IOException |IllegalArgumentException e) {
            // Malformed JSON, a null response and missing required values all map to
            // REGISTRATION_UNABLE_TO_PARSE, and the response is attached under "server_response".
            final VerifySdkException ex = new VerifySdkException(e, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
            ex.putProperty(serverResponse, "server_response");
            throw ex;
        } finally {
            Log.i("com.ibm.security.verifysdk.OAuthToken(v2.1.9)", SdkUtils.decode(""));
        }
    }

    /**
     * OAuthToken data parser
     */
    public static class OAuthTokenParser {
        @JsonProperty("accessToken")
        public String accessToken;

        @JsonProperty("refreshToken")
        public String refreshToken;

        /**
         * The Date fields use Jackson's default date handling.
         */
        @JsonProperty("createdOn")
        public Date createdOn;

        @JsonProperty("expiresOn")
        public Date expiresOn;

        /**
         * Kept as a raw node because scope may arrive as a JSON array or as one space-separated
         * string. getScope converts it.
         */
        @JsonProperty("scope")
        private JsonNode scopeNode;

        /**
         * The alias lets "token_type" fill the same field.
         */
        @JsonProperty("tokenType")
        @JsonAlias("token_type")
        public String tokenType;

        @JsonProperty("access_token")
        public String access_token;

        /**
         * Duration in seconds
         */
        @JsonProperty("expires_in")
        public int expires_in;

        @JsonProperty("refresh_token")
        public String refresh_token;

        @JsonProperty("expires_on")
        public Date expires_on;

        /**
         * A primitive int, so an absent key reads as 0, which the constructor treats as not
         * provided.
         */
        @JsonProperty("expiresIn")
        public int expiresIn;

        @JsonProperty("created_on")
        public Date created_on;

        @JsonProperty("error")
        public String error;

        @JsonProperty("error_description")
        public String error_description;

        /**
         * Constructor
         */
        private OAuthTokenParser() {
        }

        /**
         * ["read","write"] gives {"read","write"}. "read write" is split on single spaces into the
         * same result. An absent scope gives an empty array.
         */
        public String[] getScope() {
            if (scopeNode != null) {
                if (scopeNode.isArray()) {
                    ArrayList<String> values = new ArrayList<>();
                    for (JsonNode item : scopeNode) {
                        values.add(item.asText());
                    }
                    return values.toArray(new String[0]);
                } else {
                    return scopeNode.asText().split(" ");
                }
            } else {
                return new String[] {};
            }
        }
    }
}
