package com.ibm.security.verifysdk;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * The TrustManager that implements X509TrustManager.
 */
public final class AcceptAllTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[]{};
    }
}
