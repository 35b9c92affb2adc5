/*
 * Builds, once at class load, a trust manager over the platform's default trust store, a TLS
 * context using only that manager, and the platform's default host name verifier. HTTP clients
 * read these fields directly. Any setup failure throws IllegalStateException, which surfaces as an
 * ExceptionInInitializerError on first use of the class.
 */
package com.wellara.core.network.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS setup shared by the HTTP clients: the platform's trusted certificates and host name check.
 */
public final class SSLFactory {
    public static final X509TrustManager trustManager = platformTrustManager();
    /**
     * This must stay after trustManager, because static fields initialise in source order and
     * newContext would otherwise receive null.
     */
    public static final SSLContext sslContext = newContext(trustManager);
    public static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    private SSLFactory() {
    }

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            // The first X509TrustManager returned is used; the class cannot load if none is
            // present.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
            throw new IllegalStateException("no X509TrustManager");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext newContext(X509TrustManager trustManager) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // leaves the default source of randomness.
            context.init(null, new TrustManager[]{trustManager}, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
