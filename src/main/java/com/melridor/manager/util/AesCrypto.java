/*
 * Symmetric AES helpers. encrypt and decrypt each rebuild the same SecretKeySpec from the static
 * keyBytes and run a fresh Cipher over the whole array in one doFinal call, so the output of
 * encrypt is the input decrypt expects.
 */
package com.melridor.manager.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    // Placeholder; supply the real 16-byte AES key.
    private static final byte[] keyBytes = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    private static Key getSecretKey() throws Exception {
        return new SecretKeySpec(keyBytes, "AES");
    }

    public static byte[] decrypt(byte[] scrambledBytes) throws Exception {
        Key key = getSecretKey();
        // A new Cipher on each call keeps these static methods free of shared state, since a
        // Cipher instance holds its mode and key from init until doFinal.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(scrambledBytes);
    }

    public static byte[] encrypt(byte[] stringToBeScrambled) throws Exception {
        Key key = getSecretKey();
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(stringToBeScrambled);
    }
}
