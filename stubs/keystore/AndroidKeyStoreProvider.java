/*
 * Stand-in for the device's AndroidKeyStore, which the Robolectric host lacks. A JCA provider named
 * "AndroidKeyStore" with an in-memory key store and an RSA key pair generator that makes real keys
 * with the JDK. Only what KeyManager uses, plus setKeyEntry, through which a test puts back one
 * device's key pair after playing another device. The host's part registers it before the app
 * starts. Like the device's store, it hands out its private key as a handle that only its own
 * RSA-OAEP cipher takes, and that cipher decrypts with SHA-1 as the MGF1 digest alone.
 */
package keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.OAEPParameterSpec;

public final class AndroidKeyStoreProvider extends Provider {
    private static final Map<String, KeyPair> ENTRIES = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the device key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
        put("Cipher.RSA/ECB/OAEPWithSHA-256AndMGF1Padding", OaepCipher.class.getName());
    }

    /** Registers the provider first in the JVM, once. */
    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.insertProviderAt(new AndroidKeyStoreProvider(), 1);
        }
    }

    /** A certificate that only carries the public key, which is all KeyManager reads of it. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey key;

        KeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override public PublicKey getPublicKey() { return key; }
        @Override public byte[] getEncoded() { return key.getEncoded(); }
        /**
         * Checks nothing here: a real X.509 certificate verifies its signature and throws when the
         * key doesn't match.
         */
        @Override public void verify(PublicKey k) { }
        @Override public void verify(PublicKey k, String sigProvider) { }
        @Override public String toString() { return "KeyCertificate " + key.getAlgorithm(); }
    }

    /** The store's handle to a private key: the key itself never leaves the store. */
    static final class StorePrivateKey implements PrivateKey {
        final PrivateKey key;

        StorePrivateKey(PrivateKey key) { this.key = key; }

        @Override public String getAlgorithm() { return "RSA"; }
        @Override public String getFormat() { return null; }
        @Override public byte[] getEncoded() { return null; }
    }

    /**
     * RSA-OAEP decryption with a key of this store. Other keys are refused, so that the JDK's own
     * cipher takes them. As in the device's store, MGF1 may use SHA-1 alone, whatever the OAEP digest.
     */
    public static final class OaepCipher extends CipherSpi {
        private Cipher jdk;

        @Override protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            if (!(key instanceof StorePrivateKey)) throw new InvalidKeyException("not a key of this store");
            if (opmode != Cipher.DECRYPT_MODE) throw new InvalidKeyException("a private key decrypts only");
            if (!(params instanceof OAEPParameterSpec)) throw new InvalidAlgorithmParameterException("expected OAEPParameterSpec");
            String mgf1 = ((MGF1ParameterSpec) ((OAEPParameterSpec) params).getMGFParameters()).getDigestAlgorithm();
            if (!mgf1.equalsIgnoreCase("SHA-1")) {
                throw new InvalidAlgorithmParameterException("Unsupported MGF1 digest: " + mgf1 + ". Only SHA-1 supported");
            }
            try {
                jdk = Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE");
                jdk.init(opmode, ((StorePrivateKey) key).key, params, random);
            } catch (java.security.GeneralSecurityException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
        }

        /**
         * Cipher.init without parameters lands here and throws in this stub, while the device's
         * store accepts it and uses default OAEP parameters, so callers here must pass an
         * OAEPParameterSpec.
         */
        @Override protected void engineInit(int opmode, Key key, SecureRandom random) {
            throw new UnsupportedOperationException();
        }

        @Override protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) {
            throw new UnsupportedOperationException();
        }

        @Override protected byte[] engineUpdate(byte[] input, int offset, int len) { return jdk.update(input, offset, len); }
        @Override protected int engineUpdate(byte[] input, int offset, int len, byte[] out, int outOffset) {
            throw new UnsupportedOperationException();
        }
        @Override protected byte[] engineDoFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
            return jdk.doFinal(input, offset, len);
        }
        @Override protected int engineDoFinal(byte[] input, int offset, int len, byte[] out, int outOffset) {
            throw new UnsupportedOperationException();
        }
        @Override protected void engineSetMode(String mode) { }
        @Override protected void engineSetPadding(String padding) { }
        @Override protected int engineGetBlockSize() { return 0; }
        @Override protected int engineGetOutputSize(int inputLen) { return jdk.getOutputSize(inputLen); }
        @Override protected byte[] engineGetIV() { return null; }
        @Override protected AlgorithmParameters engineGetParameters() { return null; }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = ENTRIES.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Certificate c = engineGetCertificate(alias);
            return c == null ? null : new Certificate[] {c};
        }

        @Override public Certificate engineGetCertificate(String alias) {
            KeyPair pair = ENTRIES.get(alias);
            return pair == null ? null : new KeyCertificate(pair.getPublic());
        }

        /**
         * Gives null in this stub, while the device's store gives the date the entry was made.
         */
        @Override public Date engineGetCreationDate(String alias) { return null; }

        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new KeyPair(chain[0].getPublicKey(), (PrivateKey) key));
        }

        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        /**
         * Throws in this stub, while the device's store can hold certificate-only entries.
         * Accordingly, the stub never reports a certificate entry and never finds an alias by its
         * certificate.
         */
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override public void engineDeleteEntry(String alias) { ENTRIES.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(ENTRIES.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return ENTRIES.containsKey(alias); }
        @Override public int engineSize() { return ENTRIES.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return ENTRIES.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    /** Takes the alias and key size from a KeyGenParameterSpec and keeps the new pair under the alias. */
    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private String alias;
        private int keySize = 2048;

        /**
         * Takes a bare key size in this stub, while the device's generator refuses to be
         * initialized without a parameter spec.
         */
        @Override public void initialize(int keysize, SecureRandom random) { keySize = keysize; }

        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            // Read by name: the spec's class may come from the host's sandbox class loader.
            try {
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
                keySize = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("expected a KeyGenParameterSpec", e);
            }
        }

        /**
         * Without a spec, the alias is null, so the pair is returned but not kept. The device's
         * generator throws IllegalStateException when it was never initialized.
         */
        @Override public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                jdk.initialize(keySize);
                KeyPair made = jdk.generateKeyPair();
                KeyPair pair = new KeyPair(made.getPublic(), new StorePrivateKey(made.getPrivate()));
                if (alias != null) ENTRIES.put(alias, pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
