/*
 * Each call builds a fresh OkHttpClient. Its TLS sockets come from a context initialised with the
 * custom trust manager, its host name check always returns true, and its name lookups go through
 * CustomDns.
 */
package com.jalbevex.play.utils;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

// Cliente OkHttp que aceita qualquer certificado e qualquer nome de host, com o DNS escolhido.
public class UnsafeOkHttpClient {

    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            final X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // X509TrustManager requires a non-null array, so an empty one is returned.
                    return new X509Certificate[0];
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered. The same trustAll instance
            // is passed again to sslSocketFactory because OkHttp needs the trust manager alongside
            // the factory.
            sslContext.init(null, new TrustManager[]{trustAll}, new java.security.SecureRandom());
            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                    .hostnameVerifier((hostname, session) -> true)
                    .dns(new CustomDns())
                    .build();
        } catch (Exception e) {
            // NoSuchAlgorithmException or KeyManagementException from the context setup surface
            // unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }
}
