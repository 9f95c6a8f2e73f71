package com.example.vod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA for sign-in: the client makes a key pair, sends its public key as
 * encodeChars(toPemString(key)), and the server answers the auth encrypted to it with
 * RSA/ECB/PKCS1Padding, Base64, which decryptRSA reverses with the private key.
 * encodeChars is URL-safe Base64 (no padding) of the text's UTF-8 bytes; the server decodes it
 * the same way.
 */
public class CoreEncryptionHelperImpl {

    public static KeyPair generateKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // A 2048-bit key gives 256-byte ciphertext blocks. With PKCS#1 padding, one block
            // holds at most 245 bytes (256 - 11), so decryptRSA takes only a single-block answer.
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            // Every Java platform must provide RSA key generation, so a failure here is treated as
            // unrecoverable and made unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** The X.509 public key in PEM, 64 characters a line; null for no key. */
    public static String toPemString(PublicKey key) {
        if (key == null) {
            return null;
        }
        // The MIME encoder puts no line break after the last line, hence the "\n" before the END
        // line. Example: a 2048-bit key encodes to 294 bytes, giving 392 characters in 7 lines (6
        // × 64 + 8).
        String body = Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(key.getEncoded());
        return "-----BEGIN PUBLIC KEY-----\n" + body + "\n-----END PUBLIC KEY-----\n";
    }

    public static String encodeChars(String text) {
        if (text == null) {
            return null;
        }
        // The URL-safe alphabet uses '-' and '_' in place of '+' and '/', and has no '=' padding,
        // so the result can go into a URL unescaped.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Malformed Base64 is an IOException; a wrong key or padding a GeneralSecurityException. */
    public static String decryptRSA(String cipherB64, PrivateKey privateKey) throws IOException, GeneralSecurityException {
        byte[] data;
        try {
            // The basic decoder rejects line breaks and URL-safe characters, so the ciphertext
            // must be plain one-line Base64.
            data = Base64.getDecoder().decode(cipherB64);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
