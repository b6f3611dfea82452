package com.ibm.security.verifysdk;

/**
 * Error response parsed from an HTTP error body.
 */
public final class ErrorResponse {
    public String messageId;
    public String messageDescription;
}
