// Part of the stand-in servers: their self-signed certificate, trusted through the JVM's trust store.
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the certificate that the real dispatch and detect servers get from a public
 * authority: a self-signed certificate for "localhost" and 127.0.0.1, made with the JDK's keytool
 * the first time a stand-in server starts in this JVM. Point the app at "localhost": the Apache
 * HttpClient that DccApi uses under Robolectric (android-all's) matches only host names, not the
 * IP address entry, against the certificate.
 *
 * The JVM trusts it through the standard trust-store properties (javax.net.ssl.trustStore and
 * trustStorePassword), which this class points at a trust store holding only that certificate.
 * Those properties are read when the JVM's default TLS context is first made, so the stand-ins
 * must be started before anything in the JVM opens a TLS connection. The files are named in two
 * further system properties, so every class loader in the JVM (Robolectric makes one per sandbox)
 * reuses the same certificate instead of making a second one that the JVM would not trust.
 */
public final class LocalTls {

    private static final String KEY_STORE_PROPERTY = "stubs.tls.keyStore";
    private static final String PASSWORD_PROPERTY = "stubs.tls.password";
    private static final String ALIAS = "stand-in";

    private static SSLContext serverContext;

    private LocalTls() {
    }

    /**
     * The TLS context a stand-in server listens with; makes the certificate and sets the
     * trust-store properties on the first call in this JVM.
     */
    public static synchronized SSLContext serverContext() throws IOException {
        if (serverContext == null) {
            try {
                serverContext = load();
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("TLS set-up of the stand-in servers failed", e);
            }
        }
        return serverContext;
    }

    private static SSLContext load() throws Exception {
        String keyStorePath = System.getProperty(KEY_STORE_PROPERTY);
        String password = System.getProperty(PASSWORD_PROPERTY);
        if (keyStorePath == null || password == null || !new File(keyStorePath).exists()) {
            File dir = Files.createTempDirectory("stand-in-tls").toFile();
            password = new BigInteger(80, new SecureRandom()).toString(32);
            keyStorePath = new File(dir, "server.p12").getPath();
            makeKeyStore(keyStorePath, password);
            String trustStorePath = new File(dir, "trust.p12").getPath();
            makeTrustStore(keyStorePath, trustStorePath, password);
            new File(keyStorePath).deleteOnExit();
            new File(trustStorePath).deleteOnExit();
            dir.deleteOnExit();
            System.setProperty(KEY_STORE_PROPERTY, keyStorePath);
            System.setProperty(PASSWORD_PROPERTY, password);
            System.setProperty("javax.net.ssl.trustStore", trustStorePath);
            System.setProperty("javax.net.ssl.trustStorePassword", password);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        KeyStore keyStore = read(keyStorePath, password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /** Runs keytool to make a key pair with a self-signed certificate for the loopback names. */
    private static void makeKeyStore(String path, String password) throws IOException, InterruptedException {
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        // Unlike an authority-issued certificate, this one is self-signed and expires 30 days
        // after it is made.
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", ALIAS,
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", path,
                "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    /** Writes a trust store that holds only the certificate of the key store. */
    private static void makeTrustStore(String keyStorePath, String trustStorePath, String password) throws Exception {
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry(ALIAS, read(keyStorePath, password).getCertificate(ALIAS));
        try (OutputStream out = new FileOutputStream(trustStorePath)) {
            trustStore.store(out, password.toCharArray());
        }
    }

    private static KeyStore read(String path, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password.toCharArray());
        }
        return keyStore;
    }
}
