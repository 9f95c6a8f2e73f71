package com.example.vod

import org.junit.Assert.assertEquals
import org.junit.Test
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher

class CoreEncryptionHelperImplTest {

    /** The sign-in path: the public key goes out encoded, the auth comes back encrypted to it. */
    @Test
    fun authEncryptedToTheSentKeyDecryptsWithItsPrivateKey() {
        val pair = CoreEncryptionHelperImpl.generateKey()
        // The key goes out as PEM text, then through encodeChars; the lines below undo that with
        // URL-safe Base64.
        val sent = CoreEncryptionHelperImpl.encodeChars(CoreEncryptionHelperImpl.toPemString(pair.public))

        // The server's side: reverse encodeChars, read the PEM, encrypt the auth.
        val pem = String(Base64.getUrlDecoder().decode(sent), Charsets.UTF_8)
        // The MIME decoder skips the line breaks inside the PEM body.
        val der = Base64.getMimeDecoder().decode(pem.substringAfter("-----BEGIN PUBLIC KEY-----").substringBefore("-----END"))
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(der))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, publicKey) }
        // The reply uses standard Base64, not the URL-safe form the key went out in.
        val auth = Base64.getEncoder().encodeToString(cipher.doFinal("auth-123".toByteArray()))

        // The round trip holds only if decryptRSA undoes this PKCS1 padding and this Base64.
        assertEquals("auth-123", CoreEncryptionHelperImpl.decryptRSA(auth, pair.private))
    }
}
