/*
 * Provides one process-wide SSL socket factory whose trust is built up at run time.
 * loadNewCertificate adds a certificate to an in-memory key store and rebuilds a TLS context from
 * the whole store. Every createSocket call forwards to the socket factory of the latest context,
 * and throws IOException until a certificate has been loaded. Loading and reading the delegate are
 * synchronized on the instance, and creating the instance is synchronized on the class.
 * Cipher-suite queries go to the JVM's default factory instead.
 */
package com.quanoren.auto.commons.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The one SSL socket factory whose sockets trust the certificates loaded into it so far.
 */
public class HdsSSLSocketFactory extends SSLSocketFactory {

    /**
     * Created lazily by getInstance, and the same object for as long as the class is loaded.
     */
    private static HdsSSLSocketFactory instance;

    /**
     * Null until the first load. From then on it accumulates every certificate added, so each
     * rebuilt context trusts all of them.
     */
    private KeyStore trustStore;
    /**
     * Replaced on each load. Sockets already made keep the context they were created with.
     */
    private SSLSocketFactory delegate;

    private HdsSSLSocketFactory() {
    }

    public static synchronized HdsSSLSocketFactory getInstance() {
        if (instance == null) {
            instance = new HdsSSLSocketFactory();
        }
        return instance;
    }

    /**
     * Adds a certificate, in PEM or DER form, to those the sockets trust.
     */
    public synchronized void loadNewCertificate(String alias, InputStream cert)
            throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, CertificateException {
        if (trustStore == null) {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            try {
                // load(null, null) initializes an empty store. Without it, setCertificateEntry
                // would throw KeyStoreException for an uninitialized store.
                store.load(null, null);
            } catch (IOException e) {
                // The IOException is wrapped so that the method keeps throwing only the security
                // exceptions it declares.
                throw new KeyStoreException(e);
            }
            trustStore = store;
        }
        // Reusing an alias replaces the certificate previously stored under it.
        trustStore.setCertificateEntry(alias, CertificateFactory.getInstance("X.509").generateCertificate(cert));

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        // Null key managers mean the sockets offer no client certificate, and a null SecureRandom
        // means the default source is used.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        delegate = context.getSocketFactory();
    }

    private synchronized SSLSocketFactory delegate() throws IOException {
        if (delegate == null) {
            throw new IOException("No certificate loaded");
        }
        return delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // These lists come from the default factory, so they can be answered before any
        // certificate is loaded.
        return ((SSLSocketFactory) SSLSocketFactory.getDefault()).getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return ((SSLSocketFactory) SSLSocketFactory.getDefault()).getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return delegate().createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate().createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate().createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate().createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return delegate().createSocket(address, port, localAddress, localPort);
    }
}
