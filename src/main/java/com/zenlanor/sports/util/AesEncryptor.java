package com.zenlanor.sports.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC encryption of the payment parameters under the payment_key setting (16 bytes). The
 * result is Base64 of a random IV followed by the cipher text.
 */
public final class AesEncryptor {

    public String encrypt(String text) throws Exception {
        // A fresh random IV per call makes equal texts encrypt differently; it leads the output so
        // it is available for decryption.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        // AES takes only 16-, 24- or 32-byte keys; any other length makes init throw.
        byte[] key = AppSettings.getProperties().getProperty("payment_key").getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        // A 5-byte text pads to one 16-byte block, so the result is 32 bytes, or 44 Base64
        // characters on one line.
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }
}
