package com.ixderex.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the catalogue and model payloads the vendor server sends.
 *
 * Scheme (the stand-in server's standin.server.WireCrypto is its exact inverse):
 * AES/CBC/PKCS5Padding; key = first 16 bytes of SHA-256 over the UTF-8 bytes of a seed;
 * text = Base64 (standard alphabet, no line breaks) of a random 16-byte IV followed by the
 * ciphertext; plaintext is UTF-8. Seeds: SEED_NEW for the category sync (1008), SEED_OLD for
 * cut data (1009), SEED_USER2 followed by the user name for model downloads (1030).
 * Every decrypt returns null on any failure.
 */
public class EasyAES {
    private static final String SEED_NEW = "cutter-wire-catalogue-1";
    private static final String SEED_OLD = "cutter-wire-cut-1";
    private static final String SEED_USER2 = "cutter-wire-download-1:";

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String dencryptStringNew(String data) {
        return decrypt(data, SEED_NEW);
    }

    public static String dencryptStringOld(String data) {
        return decrypt(data, SEED_OLD);
    }

    public static String dencryptStringUser2(String data, String user) {
        return decrypt(data, SEED_USER2 + user);
    }

    /** Encrypts text with the key made from seed; also used by AES for local files. */
    static String encrypt(String text, String seed) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(seed), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(UTF_8));
            byte[] all = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, all, iv.length, body.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Reverses encrypt; null for null input, bad Base64, a wrong key or short data. */
    static String decrypt(String data, String seed) {
        try {
            byte[] all = Base64.decode(data, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(seed), new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SecretKeySpec key(String seed) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(UTF_8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
