package com.ibm.security.verifysdk;

import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * MFA Authenticator interface
 */
public interface IMfaAuthenticator extends Parcelable {
    /**
     * Convert the authenticator to JSON serialized
     *
     * @return JSON serialized
     * @throws VerifySdkException
     *             VerifySdkException
     */
    String serializeToJson() throws VerifySdkException;

    /**
     * Convert the authenticator to JSON serialized
     *
     * @param addMethods
     *            in addition to the accountName, add all the method structure details
     * @return JSON serialized
     * @throws VerifySdkException
     *             VerifySdkException
     */
    String serializeToJson(boolean addMethods) throws VerifySdkException;

    /**
     * Get authenicator identifier
     *
     * @return identifier
     */
    String getIdentifier();

    /**
     * Get account name
     *
     * @return account name
     */
    String getAccountName();

    /**
     * Get authenicator name
     *
     * @return authenticator name
     */
    String getName();

    /**
     * Get theme
     *
     * @return theme
     */
    Map<String, ?> getTheme();

    /**
     * Get KeyPair name
     *
     * @param authMethodType
     *            authMethodType
     * @return key name
     */
    String getKeyName(SubType authMethodType);

    /**
     * Get the transaction URL
     *
     * @return transaction URL
     */
    String getTransactionUri();

    /**
     * Get the registration URL
     *
     * @return registration URL
     */
    String getRegistrationUri();

    /**
     * Set the account name
     *
     * @param accountName
     *            account name
     */
    void setAccountName(final String accountName);

    /**
     * Set the oAuth token
     *
     * @param oAuthToken
     *            oAuth token
     */
    void setOAuthToken(final OAuthToken oAuthToken);

    /**
     * Get the oAuth Token
     *
     * @return oAuth token
     */
    OAuthToken getOauthToken();

    /**
     * Set the available method list
     *
     * @param methods
     *            the methods to set
     */
    void setAvailableMethods(final List<AuthenticationMethod> methods);

    /**
     * Set the enrolled method list
     *
     * @param methods
     *            the methods to set
     */
    void setEnrolledMethods(final List<AuthenticationMethod> methods);

    /**
     * Get the list of available methods
     *
     * @return the list of available methods
     */
    List<AuthenticationMethod> getAvailableMethods();

    /**
     * Get the list of enrolled methods
     *
     * @return the list of enrolled methods
     */
    List<AuthenticationMethod> getEnrolledMethods();

    /**
     * Does the available list include the authentication method type
     *
     * @param authenticationMethod
     *            authentication method type
     * @return true if authenticationMethod exists within this authenticator.
     */
    boolean hasAvailableMethod(final SubType authenticationMethod);
}
