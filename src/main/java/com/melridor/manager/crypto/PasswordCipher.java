/*
 * Encrypts and decrypts text with AES in CBC mode, deriving both the key and the IV from the
 * password alone. Because the IV is fixed per password, the same password and text always produce
 * the same Base64 output. decrypt reverses encrypt in order: Base64 decoding, AES decryption, then
 * strict UTF-8 decoding.
 */
package com.melridor.manager.crypto;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Deterministic AES/CBC text encryption keyed from a password. */
public class PasswordCipher {

    public static String encrypt(String password, String text) throws Exception {
        if (text == null) {
            throw new IllegalArgumentException("text is null");
        }
        // The text is UTF-8 encoded first. An empty text still yields one 16-byte padded block,
        // which is 24 Base64 characters.
        byte[] out = cipher(Cipher.ENCRYPT_MODE, password).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String password, String text) throws Exception {
        if (text == null) {
            throw new IllegalArgumentException("text is null");
        }
        byte[] plain = cipher(Cipher.DECRYPT_MODE, password).doFinal(Base64.decode(text, Base64.NO_WRAP));
        // REPORT makes bytes that are not valid UTF-8, as from a wrong password whose padding
        // happened to pass, throw an exception instead of being replaced.
        return StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(plain))
                .toString();
    }

    private static Cipher cipher(int mode, String password) throws Exception {
        // A null password is treated as empty, so both give the same key.
        if (password == null) {
            password = "";
        }
        // SHA-256 gives 32 bytes, so the key is an AES-256 key.
        byte[] key = sha256(password);
        // The IV is the first 16 bytes of a second hash over a prefixed password, so it differs
        // from the key but stays fixed for a given password.
        byte[] iv = Arrays.copyOf(sha256("iv:" + password), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] sha256(String s) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
    }
}
