package com.ibm.security.verifysdk;

/** The type of authentication method for a given authentication factor.
 */
public enum SubType {

    /** Represents a time-based one-time password authentication method.
     */
    totp,

    /** Represents a HOTP authentication method type.
     */
    hotp,

    /** Represents a fingerprint sensor requirement for a fingerprint authentication method type.
     */
    fingerprint,

    /** Represents a checking for the existence of a secure screen lock methods.
     */
    userPresence,

    /** Represents a facial authentication method.
     */
    face,

    /** Represents an iris authentication method.
     */
    iris,

    /** Represents a "retina" authentication method.
     */
    retina,

    /** Represents a voice authentication method.
     */
    voice
}
