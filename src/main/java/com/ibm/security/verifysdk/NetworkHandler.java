/*
 * Builds two Retrofit instances in its constructor, each over an OkHttp client with the same
 * settings: logging, 30-second timeouts, an empty certificate pinner and no redirects. The first
 * backs apiService and service. The second also gets an SSLContext initialised with the platform's
 * first X509 trust manager, plus a hostname verifier, and backs secureService. The retrofit field
 * ends up holding the second instance. Loading LazyHolder runs this constructor once.
 */
package com.ibm.security.verifysdk;

import android.util.Log;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The NetworkHandler manages the APIService instance and the REST API calls.
 */
public final class NetworkHandler {

    public AllowAllHostnameVerifier hostnameVerifier;
    public ApiService apiService;
    public VerifyService service;
    public VerifyService secureService;
    public SSLContext sslContext;
    public TrustManager trustManager;
    public final AcceptAllTrustManager trustAllManager;
    public CertificatePinner certificatePinner;
    public Retrofit retrofit;

    @SuppressWarnings("java:S3457")
    public NetworkHandler() {
        // Level NONE is applied to both interceptors, so no request or response is logged.
        HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.NONE;

        // A pinner built with no pins adds no certificate check to either client.
        certificatePinner = new CertificatePinner.Builder().build();
        trustAllManager = new AcceptAllTrustManager();

        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager defaultTrustManager = null;
            // Takes the first X509TrustManager the factory returns. If there is none, trustManager
            // is left null, and the secure client skips its custom socket factory.
            for (TrustManager candidate : trustManagerFactory.getTrustManagers()) {
                if (candidate instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) candidate;
                    break;
                }
            }
            SSLContext defaultContext = SSLContext.getInstance("SSL");
            // With a null trust manager array, the SSLContext falls back to the provider's default
            // trust managers.
            defaultContext.init(null,
                    defaultTrustManager != null ? new TrustManager[]{defaultTrustManager} : null,
                    null);
            sslContext = defaultContext;
            trustManager = defaultTrustManager;
        } catch (KeyManagementException | KeyStoreException | NoSuchAlgorithmException e) {
            // On failure sslContext is cleared and trustManager keeps its null default. The check
            // before the secure client's socket factory then fails, and OkHttp's own TLS defaults
            // apply.
            Log.e("com.ibm.security.verifysdk.NetworkHandler(v2.1.9)", e.toString());
            sslContext = null;
        }

        hostnameVerifier = new AllowAllHostnameVerifier();

        okhttp3.OkHttpClient.Builder httpClientBuilder = new okhttp3.OkHttpClient.Builder();

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(logLevel);
        httpClientBuilder.addInterceptor(interceptor);

        // Redirects are not followed, so a 3xx response reaches the caller unchanged instead of
        // being followed to another location.
        httpClientBuilder
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .certificatePinner(certificatePinner)
                .followSslRedirects(false)
                .followRedirects(false);

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("https://localhost/"); // the services declare no calls, so any base URL serves
        builder.client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create());

        retrofit = builder.build();

        apiService = retrofit.create(ApiService.class);
        service = retrofit.create(VerifyService.class);

        // Create networkInterface with the custom SSL handling
        okhttp3.OkHttpClient.Builder httpClientBuilderSecure = new okhttp3.OkHttpClient.Builder();

        interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(logLevel);
        httpClientBuilderSecure.addInterceptor(interceptor);

        httpClientBuilderSecure
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .certificatePinner(certificatePinner)
                .followSslRedirects(false)
                .followRedirects(false);

        // Both values are needed together because OkHttp's sslSocketFactory overload takes the
        // socket factory and the trust manager that checks its peers.
        if (sslContext != null && trustManager != null)
            httpClientBuilderSecure.sslSocketFactory(
                    sslContext.getSocketFactory(),
                    (X509TrustManager) trustManager);

        // hostnameVerifier was set just above, so this branch always installs it.
        if (hostnameVerifier != null)
            httpClientBuilderSecure.hostnameVerifier(hostnameVerifier);

        Retrofit.Builder builderSecure = new Retrofit.Builder();
        builderSecure.baseUrl("https://localhost/");
        builderSecure.client(httpClientBuilderSecure.build())
                .addConverterFactory(GsonConverterFactory.create());

        // Overwrites the first Retrofit instance, so after construction the field refers to this
        // secure one.
        retrofit = builderSecure.build();

        secureService = retrofit.create(VerifyService.class);
    }

    public static final class LazyHolder {
        public static final int flag;

        // creates the handler when the holder class is loaded
        static {
            // Setting flag and constructing a NetworkHandler happen once, when the JVM first
            // initialises LazyHolder.
            flag = 0;
            new NetworkHandler();
        }
    }
}
