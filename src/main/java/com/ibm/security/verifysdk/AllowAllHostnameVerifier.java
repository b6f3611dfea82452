/*
 * Checks that a hostname matches a TLS session by calling HttpsURLConnection's default hostname
 * verifier, which it fetches on each call.
 */
package com.ibm.security.verifysdk;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * The implementation of HostnameVerifier.
 */
public final class AllowAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
