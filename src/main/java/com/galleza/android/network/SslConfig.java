/*
 * Sets up TLS objects once, in a static initializer run the first time the class is used. It takes
 * the first X509TrustManager from the platform's default trust store, builds an SSLContext with
 * only that manager, and uses the platform default hostname verifier. DefaultHttpClientFactory
 * passes all three to OkHttp.
 */
package com.galleza.android.network;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslConfig {
    public static X509TrustManager trustManager;
    public static SSLContext sslContext;
    public static HostnameVerifier hostnameVerifier;
    static {
        try {
            // Use the platform's default trust store
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the system's default certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
            sslContext = SSLContext.getInstance("SSL");
            // No key managers are given, so the context offers no client certificate.
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // This is set outside the try, so it is assigned even when the context setup throws.
        hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
