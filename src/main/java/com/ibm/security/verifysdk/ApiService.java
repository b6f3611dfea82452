/*
 * Declares no methods; NetworkHandler builds a Retrofit proxy from it.
 */
package com.ibm.security.verifysdk;

public interface ApiService {


}
