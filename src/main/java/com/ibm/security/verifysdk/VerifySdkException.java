/*
 * Carries an ErrorCode and a description for SDK failures. Each constructor picks the code and
 * fills the description from its localized text, putting the given property in place of the %1$s
 * placeholder. Constructors that wrap an exception then run handleHttpException. For a Retrofit
 * HttpException with an error body, it replaces the description with the body's
 * messageDescription. getMessage returns the description, and toString prints the code,
 * description and properties with token and code values masked.
 */
package com.ibm.security.verifysdk;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

import strings.AuthRequestFactory;

/**
 * VerifySdk Exception
 */

public class VerifySdkException extends Exception {

    private static final long serialVersionUID = -4432190079701305045L;
    public final HashMap properties = new HashMap();
    public final ErrorCode errorCode;
    /**
     * Not final because handleHttpException can overwrite it after a constructor has set it.
     */
    public String description;

	/**
	 * Constructor
	 */
    public VerifySdkException() {
    	errorCode = ErrorCode.ENROLMENT_METHOD_FAILURE;
        description = errorCode.getLocalizedDescription();
    }

    /**
	 * Constructor
	 */
    public VerifySdkException(Exception e, String property) {
        super(e);
        errorCode = ErrorCode.GENERAL_UNABLE_TO_SERIALIZE;
        // The pattern matches the literal text %1$s. For example, with property "name", a
        // description containing %1$s gets "name" in its place.
        description = errorCode.getLocalizedDescription()
        		.replaceAll("%1\\$s", property);

        // Runs after the description is set, so a parsed server message takes precedence.
        handleHttpException(e);
    }

    /**
	 * Constructor
	 */
    public VerifySdkException(String property) {
        errorCode = ErrorCode.GENERAL_PARAMETER_OUT_OF_RANGE;
        description = errorCode.getLocalizedDescription()
        		.replaceAll("%1\\$s", property);
    }

    /**
	 * Constructor
	 */
    public VerifySdkException(GeneralSecurityException e) {
        super(e);
        errorCode = ErrorCode.GENERAL_ANY_ERROR;
        description = e.getMessage();

        handleHttpException(e);
    }

    /**
	 * Constructor
	 */
    public VerifySdkException(Exception e, ErrorCode errorCode) {
        super(e);
        this.errorCode = errorCode;
        description = errorCode.getLocalizedDescription();

        handleHttpException(e);
    }

    /**
     * Exception Handler for HTTP Exception
     */
    public final void handleHttpException(Exception e){
        try {
            if (e instanceof HttpException) {
                Response<?> exceptionResponse =
                        ((HttpException)e).response();
                // An HttpException with no response throws NullPointerException here. The
                // IOException handler does not catch it, so it propagates out of the constructor.
                Objects.requireNonNull(exceptionResponse);

                if (exceptionResponse.errorBody() != null) {
                    Response<?> response = ((HttpException)e).response();
                    Objects.requireNonNull(response);
                    ResponseBody responseBody = response.errorBody();
                    final ErrorResponse jsonParser;
                    String errorBodyString = responseBody.string();

                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Unknown JSON fields are ignored. Malformed JSON raises a Jackson exception
                    // that extends IOException, so the catch below turns its message into the
                    // description.
                    jsonParser = objectMapper.readValue(errorBodyString,
                            ErrorResponse.class);

                    Objects.requireNonNull(jsonParser);
                    // If the body has no messageDescription, the description becomes null.
                    description = jsonParser.messageDescription;
                }
            }
        }catch (IOException ex){
            description = ex.getLocalizedMessage();
        }
    }

    /**
	 * Put property into VerifyException
	 */
    public final void putProperty(Object value, String property) {
        AuthRequestFactory.resolve("");

        // A repeated property name replaces the earlier value.
        properties.put(property, value);
    }

    /**
     * Description for a VerifyException
     */
    @Override
    public final String getMessage() {
        return description;
    }

    /**
     * Dump VerifyException
     */
    @Override
    public final String toString() {

        String lineBreak = System.getProperty("line.separator");
        StringBuilder response = new StringBuilder();

        response.append(getClass().getName())
                .append("  Object {")
                .append(lineBreak);

        if (errorCode != null) {
            response.append("    code: ")
                    .append(errorCode.code)
                    .append(lineBreak)
                    .append("    description: ")
                    .append(description)
                    .append(lineBreak);
        }

        if (!properties.isEmpty()) {
            // Example: the map text {a=1, b=2} becomes a = 1 and b = 2, each on its own line after
            // the opening brace, indented six spaces. The closing brace goes on a final line at
            // the same indent. Equals signs or comma-space pairs inside values are rewritten too.
            String dump = properties.toString();
            dump = dump.replaceAll("=", " = ");
            dump = dump.replaceAll("^\\{", "\\{" + lineBreak + "      ");
            dump = dump.replaceAll("\\}$", lineBreak + "      \\}");
            dump = dump.replaceAll(", ", lineBreak + "      ");

            response.append("    properties: ")
                    .append(dump)
                    .append(lineBreak);
        }

        response.append("  }");

        // Masks JSON-style values written without spaces. For example,
        // "access_token":"abcdef123456" becomes "access_token":"******************3456". A value
        // is masked only if its last four characters are letters or digits and at least one
        // character precedes them; otherwise it is left as is.
        return response.toString()
                .replaceAll("_token\":\"[^\"]+([a-zA-Z0-9]{4})\"", "_token\":\"******************$1\"")
                .replaceAll("\"code\":\"[^\"]+([a-zA-Z0-9]{4})\"", "\"code\":\"******************$1\"");
    }

}
