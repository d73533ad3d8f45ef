/*
 * Manages one RSA-2048 key pair in the Android Keystore under a fixed alias, and the private key
 * stays inside the Keystore. init creates the pair once, publicKeyBase64 exports the public half
 * for others to pass to Crypto.encryptFor, and privateKey feeds Crypto.decryptForMe. destroy
 * removes the pair, so a later init makes a new one and frames wrapped for the old key can no
 * longer be decrypted. Every method loads its own KeyStore instance, so no state is kept in this
 * object.
 */
package com.pellavio.app.crypto

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.io.IOException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException

object KeyManager {
    private const val PROVIDER = "AndroidKeyStore"
    private const val KEY_ALIAS = "securechat_master"

    /**
     * ctx is not used; the call only makes sure the key pair exists.
     */
    fun init(ctx: Context) { ensureKey() }

    private fun ensureKey() {
        val ks = KeyStore.getInstance(PROVIDER).apply { load(null) }
        // If the alias already exists, the pair is kept and nothing is generated, so repeated
        // calls are harmless.
        if (ks.containsAlias(KEY_ALIAS)) return

        val kpg = KeyPairGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_RSA,
            PROVIDER
        )
        // The key is limited to ECB mode, OAEP padding and SHA-256, matching the RSA_OAEP
        // transformation in Crypto.
        val spec = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setKeySize(2048)
            .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
            .setDigests(KeyProperties.DIGEST_SHA256)
            .build()
        kpg.initialize(spec)
        kpg.generateKeyPair()
    }

    fun publicKeyBase64(): String {
        val ks = KeyStore.getInstance(PROVIDER).apply { load(null) }
        val cert = ks.getCertificate(KEY_ALIAS)
        // The Keystore generates a certificate together with the pair; its public key is encoded
        // in the X.509 form that encryptFor decodes. The key must exist first, through init.
        return Base64.encodeToString(cert.publicKey.encoded, Base64.NO_WRAP)
    }

    @Throws(
        IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class,
        UnrecoverableKeyException::class, CertificateException::class
    )
    fun privateKey(): PrivateKey {
        val ks = KeyStore.getInstance(PROVIDER).apply { load(null) }
        // Keystore entries take no password, so null is passed.
        return ks.getKey(KEY_ALIAS, null) as PrivateKey
    }

    fun destroy() {
        val ks = KeyStore.getInstance(PROVIDER).apply { load(null) }
        // The alias check makes calling this without a key a no-op.
        if (ks.containsAlias(KEY_ALIAS)) ks.deleteEntry(KEY_ALIAS)
    }
}
