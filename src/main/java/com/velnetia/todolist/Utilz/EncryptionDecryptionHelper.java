/*
 * Wraps an AES library for strings. Callers pass the value first and the key second, and the
 * library receives them in the reverse order. Any exception is logged at debug level and becomes a
 * null return, so callers must check for null.
 */
package com.velnetia.todolist.Utilz;

import com.velnetia.commonandroidutility.AESCryptDecryptUtils;
import com.velnetia.commonandroidutility.LogUtilsX;

public class EncryptionDecryptionHelper {
    public static String encrypt(String valueToEncrypt, String keyData) {
        try {
            return AESCryptDecryptUtils.encrypt(keyData, valueToEncrypt);
        } catch (Exception e) {
            LogUtilsX.d("ERROR AT ENCRYPT: " + e.getMessage());
            return null;
        }
    }

    public static String decrypt(String valueToDecrypt, String keyData) {
        try {
            return AESCryptDecryptUtils.decrypt(keyData, valueToDecrypt);
        } catch (Exception e) {
            LogUtilsX.d("ERROR AT DECRYPT: " + e.getMessage());
            return null;
        }
    }
}
