/*
 * Installs on an OkHttp builder a TLS socket factory made from the default TrustManagerFactory,
 * which reads the system trust store. OkHttp gets the matching X509TrustManager together with the
 * factory, as its two-argument setter requires. When anything unexpected happens, the builder is
 * left unchanged and only a warning is logged.
 */
package com.telrevex.http;

import com.zenvatro.log.Logger;

import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * TLS set-up of the app's OkHttp clients: certificates are checked against the platform's trust
 * store (nothing is trusted blindly). Plain http stays allowed, which the local test server uses.
 */
public final class SSLTool {

    private SSLTool() {
    }

    public static void sslSocketFactory(OkHttpClient.Builder builder) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            TrustManager[] managers = factory.getTrustManagers();
            // The builder needs exactly one X509TrustManager; with several, or one of another
            // type, nothing is set.
            if (managers.length != 1 || !(managers[0] instanceof X509TrustManager)) {
                Logger.w("SSLTool", "unexpected trust managers", Arrays.toString(managers));
                return;
            }
            X509TrustManager trustManager = (X509TrustManager) managers[0];
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers send no client certificate; a null SecureRandom takes the default
            // source.
            context.init(null, new TrustManager[]{trustManager}, null);
            builder.sslSocketFactory(context.getSocketFactory(), trustManager);
        } catch (Exception e) {
            // OkHttp keeps its own platform default, which checks certificates the same way.
            Logger.w("SSLTool", e);
        }
    }
}
