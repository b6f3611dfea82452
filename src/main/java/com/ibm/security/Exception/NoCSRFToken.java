/*
 * Checked exception with no fields or constructors beyond Exception's defaults.
 */
package com.ibm.security.Exception;

public class NoCSRFToken extends Exception{
}
