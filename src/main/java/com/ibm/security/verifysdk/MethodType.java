package com.ibm.security.verifysdk;

/**
 * Type of method.
 */
public enum MethodType {

    /** Use for totp */
    totp,

    /** Use for signature */
    signature,

}
