/*
 * Wraps a TLS socket factory whose handshakes are judged by PinnedTrustManager, so a server is
 * trusted only after that manager accepts its chain and key. The constructor builds the inner
 * factory once. Every createSocket overload then asks that factory for a socket and passes it
 * through enableTls11And12 before returning it, so the protocol list is widened the same way
 * whichever overload is used.
 */
package app.util;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class PinnedSocketFactory extends SSLSocketFactory {
    /**
     * Set by the constructor and used by every overload; the cipher-suite getters report its lists
     * unchanged, since suites are never altered here.
     */
    public SSLSocketFactory delegate;

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the already connected socket s; autoClose decides whether closing the
        // returned socket also closes s.
        Socket socket = this.delegate.createSocket(s, host, port, autoClose);
        enableTls11And12(socket);
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = this.delegate.createSocket(host, port);
        enableTls11And12(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = this.delegate.createSocket(host, port, localHost, localPort);
        enableTls11And12(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = this.delegate.createSocket(host, port);
        enableTls11And12(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = this.delegate.createSocket(host, port, localHost, localPort);
        enableTls11And12(socket);
        return socket;
    }

    public PinnedSocketFactory(Context context, String pinnedPublicKey, String host) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        // The pinning manager is the context's only trust manager, the null key managers mean no
        // client certificate is offered, and the null random source lets the provider pick its
        // default.
        sslContext.init(null, new TrustManager[]{new PinnedTrustManager(context, pinnedPublicKey, host) }, null);
        this.delegate = sslContext.getSocketFactory();
    }

    public static void enableTls11And12(Socket socket) {
        // Null and non-TLS sockets are returned as they are.
        if (socket != null && (socket instanceof SSLSocket)) {

            SSLSocket sslSocket = (SSLSocket) socket;

            // Enable TLSv1.1 and TLSv1.2 if not already enabled.
            String[] supportedProtocols = sslSocket.getEnabledProtocols();
            // Copies the currently enabled list, not the supported one, and appends only the
            // missing names after the existing ones; e.g. enabled {TLSv1} becomes {TLSv1, TLSv1.1,
            // TLSv1.2}, while {TLSv1.2} becomes {TLSv1.2, TLSv1.1}.
            List<String> protocols = new ArrayList<String>(Arrays.asList(supportedProtocols));
            boolean tlsv11 = false;
            boolean tlsv12 = false;
            for (String protocol : supportedProtocols) {
                if (protocol.equals("TLSv1.1")) {
                    tlsv11 = true;
                }
                if (protocol.equals("TLSv1.2")) {
                    tlsv12 = true;
                }
            }
            if (!tlsv11) {
                protocols.add("TLSv1.1");
            }
            if (!tlsv12) {
                protocols.add("TLSv1.2");
            }
            // setEnabledProtocols throws IllegalArgumentException if the socket does not support a
            // name appended above.
            sslSocket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
        }
    }
}
