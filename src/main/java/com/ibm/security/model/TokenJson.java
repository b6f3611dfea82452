/*
 * Gson model reading accessToken and refreshToken; a key absent from the reply leaves its getter
 * returning null.
 */
package com.ibm.security.model;

import com.google.gson.annotations.SerializedName;

/**
 * Tokens of the refresh-token reply.
 */
public class TokenJson {

    @SerializedName("accessToken")
    private String accessToken;
    @SerializedName("refreshToken")
    private String refreshToken;

    public TokenJson() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
