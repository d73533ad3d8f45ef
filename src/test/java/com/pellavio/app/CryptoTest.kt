package com.pellavio.app

import android.util.Base64
import com.pellavio.app.crypto.Crypto
import com.pellavio.app.crypto.KeyManager
import java.security.GeneralSecurityException
import java.security.KeyPairGenerator
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HostRunner::class)
class CryptoTest {
    private val text = "namaste, Bela".toByteArray()

    @Test fun aFrameForThisDeviceRoundTrips() {
        val frame = Crypto.encryptFor(KeyManager.publicKeyBase64(), text)
        assertEquals(1, frame[0].toInt())
        // 2048-bit key: 256 wrapped bytes, then the IV, then the text and GCM's 16-byte tag.
        assertEquals(256, ((frame[1].toInt() and 0xFF) shl 8) or (frame[2].toInt() and 0xFF))
        assertEquals(3 + 256 + 12 + text.size + 16, frame.size)
        assertArrayEquals(text, Crypto.decryptForMe(frame))
    }

    @Test fun aDamagedOrForeignFrameDoesNotDecrypt() {
        val frame = Crypto.encryptFor(KeyManager.publicKeyBase64(), text)
        val changed = frame.copyOf().also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() }
        assertThrows(GeneralSecurityException::class.java) { Crypto.decryptForMe(changed) }
        val version = frame.copyOf().also { it[0] = 2 }
        assertEquals("unknown frame version", assertThrows(IllegalArgumentException::class.java) { Crypto.decryptForMe(version) }.message)
        assertThrows(IllegalArgumentException::class.java) { Crypto.decryptForMe(ByteArray(0)) }
        assertEquals("frame corrupt", assertThrows(IllegalArgumentException::class.java) { Crypto.decryptForMe(frame.copyOf(3 + 256 + 11)) }.message)
        val other = KeyPairGenerator.getInstance("RSA", "SunRsaSign").apply { initialize(2048) }.generateKeyPair()
        val foreign = Crypto.encryptFor(Base64.encodeToString(other.public.encoded, Base64.NO_WRAP), text)
        assertThrows(GeneralSecurityException::class.java) { Crypto.decryptForMe(foreign) }
    }
}
