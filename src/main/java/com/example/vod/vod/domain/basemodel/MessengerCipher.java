/*
 * Encrypts and decrypts messenger payload strings. encode and decode share one key derivation, so
 * both sides of a call must use the same key string.
 */
package com.example.vod.vod.domain.basemodel;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The messenger protocol's payload encoding, the same on both ends: AES/CBC/PKCS5 with the SHA-256
 * of the call's key (its tmp_session, else its auth, else "") and a random IV, sent as
 * Base64(IV || ciphertext).
 */
public final class MessengerCipher {

    private MessengerCipher() {
    }

    public static String encode(String key, String plain) throws GeneralSecurityException {
        // A fresh random 16-byte IV, the AES block size, is drawn per call, so equal plaintexts
        // encode to different strings.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // Worked size: a 20-byte UTF-8 plaintext pads to 32 bytes, so out holds 48 bytes and the
        // Base64 text has 64 characters.
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decode(String key, String encoded) throws GeneralSecurityException {
        // Malformed Base64 makes android.util.Base64 throw IllegalArgumentException, which is not
        // a GeneralSecurityException.
        byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
        // Fewer than 17 bytes cannot hold the 16-byte IV plus any ciphertext. A ciphertext whose
        // length is not a multiple of 16, or whose padding is bad, fails later in doFinal with a
        // GeneralSecurityException subclass.
        if (in.length < 17) {
            throw new GeneralSecurityException("payload too short");
        }
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, java.util.Arrays.copyOfRange(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        // A null key is hashed as an empty string, and the 32-byte SHA-256 digest serves as an
        // AES-256 key.
        byte[] secret = MessageDigest.getInstance("SHA-256").digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(secret, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
