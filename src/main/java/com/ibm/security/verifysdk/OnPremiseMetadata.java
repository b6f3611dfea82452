/*
 * A public class with no fields or methods of its own.
 */
package com.ibm.security.verifysdk;

public class OnPremiseMetadata {
}
