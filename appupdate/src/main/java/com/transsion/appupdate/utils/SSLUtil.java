/*
 * Builds a TLS socket factory that trusts only the certificates read from a given stream, loading
 * them into a fresh in-memory key store behind a trust manager.
 */
package com.transsion.appupdate.utils;

import com.transsion.common.log.CS;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SSLUtil {

    /**
     * A socket factory that trusts the X.509 certificate(s) in the PEM stream; null on failure.
     */
    public static SSLSocketFactory getSSLSocketFactory(InputStream certificate) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null makes the key store empty and usable; adding entries to an
            // unloaded store throws.
            keyStore.load(null, null);
            int index = 0;
            for (Certificate cert : factory.generateCertificates(certificate)) {
                // Each certificate gets its own alias, ca0, ca1 and so on, so none replaces
                // another.
                keyStore.setCertificateEntry("ca" + index++, cert);
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            CS.log.e("SSLUtil", "getSSLSocketFactory: " + e);
            return null;
        } finally {
            // The stream is closed whether or not the factory was built, so callers must not read
            // it afterwards.
            try {
                if (certificate != null) {
                    certificate.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
