/*
 * Validates a server's certificate chain in two stages: the platform's default trust store first
 * checks the chain for the configured host, then the leaf's public key is compared with a pinned
 * hex value. When no pin is given, the leaf key is saved in the app preferences under
 * "serverPublicKey" and the check passes. Every rejection surfaces as a CertificateException,
 * except a null or empty chain, which throws IllegalArgumentException before any trust check runs.
 */
package app.util;

import android.content.Context;
import android.net.http.X509TrustManagerExtensions;
import android.text.TextUtils;
import android.util.Log;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PinnedTrustManager implements X509TrustManager {
    public String pinnedPublicKey;
    public Context context;
    public String host;

    public PinnedTrustManager(Context context, String pinnedPublicKey, final String host) {
        this.pinnedPublicKey = pinnedPublicKey;
        this.context = context;
        this.host = host;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        if (x509Certificates == null) {
            Log.e("AccessLogs", "X509Certificate array is null");
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }
        if (x509Certificates.length <= 0) {
            Log.e("AccessLogs", "X509Certificate is empty");
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            // A null KeyStore makes the factory use the platform's default trust anchors, and only
            // the first manager it returns is used.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            X509TrustManager x509TrustManager = null;
            if (trustManagers.length > 0) {
                x509TrustManager = (X509TrustManager) trustManagers[0];
            }
            // Checks the chain for the stored host rather than the connection's own peer name,
            // always with authType RSA; the chain this call returns is discarded.
            new X509TrustManagerExtensions(x509TrustManager).checkServerTrusted(x509Certificates, "RSA", host);
        } catch (Exception e) {
            Log.e("AccessLogs", "certificate not trusted", e);
            // Any failure in the block above is rethrown with only its string text, so the
            // original exception is not attached as the cause.
            throw new CertificateException(e.toString());
        }
        RSAPublicKey publicKey = (RSAPublicKey) x509Certificates[0].getPublicKey();
        // Signum 1 reads the encoded key bytes as a positive number and toString(16) drops leading
        // zeros, so bytes {0x0A, 0xFF} give "aff", not "0aff"; a pin must be written the same way,
        // though its letter case does not matter.
        String publicKeyHex = new BigInteger(1, publicKey.getEncoded()).toString(16);
        Log.e("AccessLogs", "pinning Pubkeymanager " + publicKeyHex);
        // Without a pinned key, the first seen server key is stored; otherwise it must match.
        if (TextUtils.isEmpty(this.pinnedPublicKey)) {
            // The field itself stays empty, so every later check on this instance stores the key
            // again instead of comparing it.
            AppUtils.putStringPref(this.context, "serverPublicKey", publicKeyHex);
        } else if (!this.pinnedPublicKey.equalsIgnoreCase(publicKeyHex)) {
            Log.e("AccessLogs", "public key doesnt match hence cert not trusted");
            throw new CertificateException("Not trusted");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
