/*
 * Checked exception that carries an ISIMErrorModel in a public field.
 */
package com.ibm.security.Exception;

import com.ibm.security.model.ISIMErrorModel;

public class ISIMServerException extends Exception {

    public ISIMErrorModel errorModel;
}
