/*
 * Encrypts and decrypts strings with AES/CBC/PKCS7Padding and passes the ciphertext as Base64
 * text. The key and IV are UTF-8 bytes held in static fields shared by all instances, taken from
 * the constructor argument and MySession.AES_IVX. Constructing any new instance therefore replaces
 * the key for every one.
 */
package com.meltevel.adroitauto.encryption;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHandler {

    private static CryptoHandler instance;
    private static byte[] ivx;
    private static byte[] KEY;

    public CryptoHandler(String mKey) {
        try {
            ivx= MySession.AES_IVX.getBytes("UTF8");
            KEY=mKey.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore mKey.
     */
    public static CryptoHandler getInstance(String mKey) {
        if (instance == null) {
            instance = new CryptoHandler(mKey);
        }
        return instance;
    }


    public String encrypt(String value) throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException {
        byte [] valueByte  = value.getBytes("UTF8");
        // AES needs a 16, 24 or 32 byte key, so a 32-character ASCII key such as MySession.getKey
        // returns gives AES-256; other lengths make init throw InvalidKeyException.
        SecretKeySpec eskeyspec = new SecretKeySpec(KEY, "AES");
        IvParameterSpec ivparameterspec = new IvParameterSpec(ivx);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, eskeyspec, ivparameterspec);
        // PKCS7 always pads: 5 input bytes become one 16-byte block and 16 bytes become 32, giving
        // 24 and 44 Base64 characters, and Base64.DEFAULT appends a line break.
        byte[] encrypted = cipher.doFinal(valueByte);
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }


    public String decrypt(String encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        SecretKeySpec eskeyspec = new SecretKeySpec(KEY, "AES");
        IvParameterSpec ivparameterspec = new IvParameterSpec(ivx);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, eskeyspec, ivparameterspec);
        // The decoded bytes must fill whole 16-byte blocks, or doFinal throws
        // IllegalBlockSizeException.
        byte[] decode = Base64.decode(encrypted, Base64.DEFAULT);
        byte[] decrypted = cipher.doFinal(decode);
        return new String(decrypted, "UTF8");
    }




}
