package com.melridor.manager.crypto;

import com.melridor.manager.App;

/**
 * Wraps PasswordCipher. A failed decryption becomes the fixed text "Error Invalid Master
 * Password", which callers receive exactly as if it were the result; a failed encryption throws
 * IllegalStateException, so that no such text is stored in place of a secret.
 */
public class EntryCrypto {

    public static String decryptWithMasterPassword(String encryptedData){
        try {
            // The key is App.getPasswordSetting(), read on every call.
            String decryptedData = PasswordCipher.decrypt(App.getPasswordSetting(),encryptedData);
            return decryptedData;
        } catch (Exception e) {
            e.printStackTrace();
            return "Error Invalid Master Password";
        }
    }

    public static String encryptWithMasterPassword(String plainText){
        String encryptedString;

        try {
            encryptedString = PasswordCipher.encrypt(App.getPasswordSetting(),plainText);
            return encryptedString;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    /**
     * The parameter order here is data first, then password. PasswordCipher takes the password
     * first.
     */
    public static String encryptWithPassword(String dataToEncrypt,String password){
        String encryptedString;

        try {
            encryptedString = PasswordCipher.encrypt(password,dataToEncrypt);
            return encryptedString;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
    public static String decryptWithPassword(String dataToDecrypt,String password){
        String decryptedString;

        try {
            decryptedString = PasswordCipher.decrypt(password,dataToDecrypt);
            return decryptedString;
        } catch (Exception e) {
            e.printStackTrace();
            return "Error Invalid Master Password";
        }
    }


}
