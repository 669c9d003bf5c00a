/*
 * Stand-in for the company's server (not the real one): the app's own AES scheme, as
 * encryption/CryptoHandler and MySession use it (AES/CBC/PKCS5(=7) padding, fixed IV, key = UTF-8
 * bytes, Base64 in android.util.Base64.DEFAULT form: 76-char lines and a trailing newline).
 */
package com.meltevel.adroitauto.standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Aes {
    static final String STATIC_KEY = "StandInStaticKey";
    private static final byte[] IV = "adroit!@#ct!@#ad".getBytes(StandardCharsets.UTF_8);
    private static final SecureRandom RANDOM = new SecureRandom();

    private Aes() {
    }

    static String enc(String key, String plain) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(out) + "\n";
    }

    /** Accepts Base64 with or without line breaks (and a '+' that form decoding turned into a space). */
    static String dec(String key, String b64) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(b64.replace(' ', '+'));
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(IV));
        return c;
    }

    /** First 16 hex chars of MD5(input), as RetrofitClient derives the login and session-key keys. */
    static String key16(String input) throws Exception {
        String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8))).toString(16);
        while (hex.length() < 32) {
            hex = "0" + hex;
        }
        return hex.substring(0, 16);
    }

    static String randomKey() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return b.toString();
    }

    static String otp() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }
}
