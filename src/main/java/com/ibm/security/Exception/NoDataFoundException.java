package com.ibm.security.Exception;

/**
 * This defines the exceptions thrown by lib in no data available scenario
 */
public class NoDataFoundException extends Exception {
}
