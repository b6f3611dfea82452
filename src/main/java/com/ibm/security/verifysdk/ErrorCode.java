package com.ibm.security.verifysdk;

import android.content.Context;
import android.content.res.Resources;

/**
 * Error codes
 */
public enum ErrorCode {

    /**
     * Generic error group
     */
    GENERAL__GROUP("Generic error group", 10000),

    /**
     * No error
     */
    GENERAL_NO_ERROR("No error", 10001),
    /**
     * Indicates an error but no details provided
     */
    GENERAL_ANY_ERROR("Indicates an error but no details provided", 10002),
    /**
     * Parameter is null
     */
    GENERAL_PARAMETER_IS_NULL("Parameter is null", 10003),
    /**
     * Parameter is out of range
     */
    GENERAL_PARAMETER_OUT_OF_RANGE("Parameter '%1$s' is out of range", 10004),
    /**
     * Create JSON error
     */
    GENERAL_CREATE_JSON_ERROR("The creation of a JSON object failed", 10005),
    /**
     * Unsupported operation
     */
    GENERAL_UNSUPPORTED_OPERATION("Unsupported operation: %1$s", 10006),
    /**
     * Unable to serialize
     */
    GENERAL_UNABLE_TO_SERIALIZE("Unable to serialize", 10007),
    /**
     * Invalid argument
     */
    GENERAL_INVALID_ARGUMENT("%1$s", 10008),

    /**
     * I/O error
     */
    NETWORK_IO_ERROR("IO Error", 20002),
    /**
     * Invalid url
     */
    NETWORK_INVALID_URL("Failed to create a valid url from %1$s", 20003),

    /**
     * OAuth token data is missing
     */
    AUTHENTICATION_OAUTHTOKEN_DATA_MISSING("Invalid or missing OAuth token data received", 30004),
    /**
     * Failed to serialize to JSON
     */
    AUTHENTICATION_FAILED_TO_SERIALIZE_TO_JSON("Failed to serialize to JSON", 30005),
    /**
     * Unable to parse the data
     */
    AUTHENTICATION_UNABLE_TO_PARSE("The data is incomplete and can not be parsed", 30006),
    /**
     * Server returned an error
     */
    AUTHENTICATION_DATA_HAS_ERROR("%1$s", 30007),
    /**
     * Token failed to refresh
     */
    AUTHENTICATION_TOKEN_REFRESH_FAILED("Token refresh failed", 30008),
    /**
     * Token refresh was not successful
     */
    AUTHENTICATION_TOKEN_REFRESH_NOT_SUCCESSFUL("Token refresh not successful", 30009),

    /**
     * Missing OAuth Token data
     */
    REGISTRATION_MISSING_OAUTH_DATA("Missing OAuth token data", 40001),
    /**
     * Invalid JSON format
     */
    REGISTRATION_INVALID_JSON_FORMAT("The JSON data is invalid or not in the correct format", 40002),
    /**
     * Server returned an error
     */
    REGISTRATION_DATA_HAS_ERROR("%1$s", 40004),
    /**
     * Unable to parse the data
     */
    REGISTRATION_UNABLE_TO_PARSE("The data can not be parsed", 40005),
    /**
     * Cloud QR Scan result is not valid
     */
    REGISTRATION_UNKNOWN_QR_SCAN_RESULT("Unknown QR scan result", 40006),
    /**
     * Authenticator removal failed
     */
    REGISTRATION_AUTHENTICATOR_REMOVAL_FAILED("Authenticator removal failed", 40007),

    /**
     * Unable to parse the data
     */
    ENROLMENT_UNABLE_TO_PARSE("The data is incomplete and can not be parsed", 50004),
    /**
     * Failed to serialize to JSON
     */
    ENROLMENT_FAILED_TO_SERIALIZE_TO_JSON("Failed to serialize to JSON", 50008),
    /**
     * Server returned an error
     */
    ENROLMENT_SERVER_RETURNED_HTTP_ERROR("Server returned HTTP code: %1$s", 50011),
    /**
     * Invalid data response
     */
    ENROLMENT_INVALID_DATA_RESPONSE("Invalid data response", 50012),
    /**
     * Method failure
     */
    ENROLMENT_METHOD_FAILURE("Enrollment failed", 50013),
    /**
     * Key pair not found
     */
    ENROLMENT_KEYPAIR_NOT_FOUND("Key pair '%1$s' not found", 50014),
    /**
     * Key pair not generated
     */
    ENROLMENT_KEYPAIR_NOT_GENERATED("Key pair '%1$s' not generated", 50015),
    /**
     * No authentication methods available
     */
    ENROLMENT_NO_AUTHMETHODS_AVAILABLE("No authentication methods available", 50016),

    /**
     * Unable to parse transaction
     */
    TRANSACTION_UNABLE_TO_PARSE("The data is incomplete and can not be parsed", 70001),
    /**
     * Server returned an error
     */
    TRANSACTION_DATA_HAS_ERROR("%1$s", 70004),
    ;

    /**
     * Error code
     */
    public final int code;
    /**
     * Default error message
     */
    public final String defaultMessage;
    /**
     * Android app Context
     */
    public Context context;

    /**
     * ErrorCode constructor overload
     *
     * @param message
     *            message
     * @param code
     *            error code
     */
    private ErrorCode(final String message, final int code) {
        this.code = code;
        this.defaultMessage = message;
    }

    /**
     * getLocalizedDescription
     *
     * @return localized description or defaultMessage if not found
     */
    public final String getLocalizedDescription() {
        try {
            if (context == null) {
                context = AppContextHolder.getInstance().getContext();
            }
            // get string key
            int resourceId = context.getResources().getIdentifier("@string/error_code_" + code, null, context.getPackageName());
            // return localized string of key
            return context.getString(resourceId);
        } catch (IllegalStateException | Resources.NotFoundException e) {
            return defaultMessage;
        }
    }

    @Override
    public final String toString() {
        return code + ": " + getLocalizedDescription();
    }
}
