/*
 * Encrypts data for one recipient and decrypts frames sent to this device, using hybrid
 * encryption. encryptFor draws a fresh AES-256 key and 12-byte IV, encrypts the payload with
 * AES-GCM, wraps the AES key with the recipient's RSA public key via OAEP, and packs everything
 * into one frame. decryptForMe reads the same layout back, unwraps the AES key with the private
 * key that KeyManager holds in the Android Keystore, and decrypts. Both sides must use the same
 * OAEP parameters and frame layout, or unwrapping or parsing fails.
 */
package com.pellavio.app.crypto

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec

object Crypto {
    private const val RSA_OAEP = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding"
    private const val AES_GCM  = "AES/GCM/NoPadding"
    private const val AES      = "AES"
    private const val VERSION: Byte = 1

    /**
     * Cifra texto/arquivo para um recipient usando a public key dele (Base64).
     * Formato de saída (bytes):
     * [ver:1][aesKeyLen:2][wrappedAesKey][iv:12][ciphertext...]
     */
    fun encryptFor(recipientPublicKeyB64: String, plaintext: ByteArray): ByteArray {
        // The key must be Base64 without line breaks, holding an X.509 SubjectPublicKeyInfo
        // encoding, which is the form KeyManager.publicKeyBase64 exports.
        val pubBytes = Base64.decode(recipientPublicKeyB64, Base64.NO_WRAP)
        val pub = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(pubBytes))

        // A new key and IV are drawn on every call, so an IV is never reused with the same AES
        // key.
        val aesKey = ByteArray(32).also { SecureRandom().nextBytes(it) } // AES-256
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }

        // AES-GCM
        val aes = SecretKeySpec(aesKey, AES)
        // With a 128-bit tag, doFinal appends a 16-byte tag, so the ciphertext is plaintext.size +
        // 16 bytes long.
        val gcm = GCMParameterSpec(128, iv)
        val cipher = Cipher.getInstance(AES_GCM)
        cipher.init(Cipher.ENCRYPT_MODE, aes, gcm)
        val ciphertext = cipher.doFinal(plaintext)

        // Wrap da chave AES com RSA-OAEP (SHA-256)
        val rsa = Cipher.getInstance(RSA_OAEP)
        // OAEP parameters are set explicitly: SHA-256 for OAEP and SHA-1 for MGF1, the only MGF1
        // digest the keystore decrypts with; decryptForMe passes the same spec, otherwise the
        // unwrap fails.
        rsa.init(
            Cipher.ENCRYPT_MODE, pub,
            OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT)
        )
        // For a 2048-bit recipient key, the wrapped key is 256 bytes.
        val wrappedAes = rsa.doFinal(aesKey)

        val out = ByteArrayOutputStream()
        out.write(VERSION.toInt())
        val len = wrappedAes.size
        // The length is written big-endian in two bytes, high byte first, so 256 is written as
        // 0x01, 0x00; lengths up to 65535 fit.
        out.write((len ushr 8) and 0xFF)
        out.write(len and 0xFF)
        out.write(wrappedAes)
        out.write(iv)
        out.write(ciphertext)
        return out.toByteArray()
    }

    /**
     * Decifra um frame destinado a este usuário usando a private key no Keystore.
     */
    @Throws(
        IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        KeyStoreException::class, NoSuchAlgorithmException::class, UnrecoverableKeyException::class,
        CertificateException::class, BadPaddingException::class, IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decryptForMe(frame: ByteArray): ByteArray {
        var idx = 0
        // The first byte must equal VERSION (1); any other value throws IllegalArgumentException
        // before any crypto runs.
        require(frame.isNotEmpty() && frame[idx] == VERSION) { "unknown frame version" }
        idx += 1

        // Each byte is masked with 0xFF because Kotlin bytes are signed; for example 0x01, 0x00
        // gives (1 shl 8) or 0 = 256.
        val wrappedLen = ((frame[idx].toInt() and 0xFF) shl 8) or (frame[idx+1].toInt() and 0xFF)
        idx += 2
        // This check only ensures that the wrapped key and the 12-byte IV are present; the rest of
        // the frame is taken as ciphertext.
        require(idx + wrappedLen + 12 <= frame.size) { "frame corrupt" }
        val wrappedAes = frame.copyOfRange(idx, idx + wrappedLen); idx += wrappedLen
        val iv = frame.copyOfRange(idx, idx + 12); idx += 12
        // The remainder still carries the 16-byte GCM tag at its end.
        val ciphertext = frame.copyOfRange(idx, frame.size)

        // Unwrap AES key com a private key (Keystore)
        val rsa = Cipher.getInstance(RSA_OAEP)
        rsa.init(
            Cipher.DECRYPT_MODE, KeyManager.privateKey(),
            OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT)
        )
        val aesKeyBytes = rsa.doFinal(wrappedAes)
        val aes = SecretKeySpec(aesKeyBytes, AES)

        val gcm = GCMParameterSpec(128, iv)
        val cipher = Cipher.getInstance(AES_GCM)
        cipher.init(Cipher.DECRYPT_MODE, aes, gcm)
        // doFinal checks the tag before returning, so a frame altered after encryption throws
        // AEADBadTagException, a BadPaddingException.
        return cipher.doFinal(ciphertext)
    }
}
