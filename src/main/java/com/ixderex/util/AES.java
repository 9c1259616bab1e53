package com.ixderex.util;

/**
 * Encrypts the app's own local model files (the edited "md.th" copies). Same scheme as EasyAES,
 * with a key of its own; it only has to read back what it wrote.
 */
public class AES {
    private static final String SEED = "cutter-local-files-1";

    /** Returns null for null or empty text. */
    public static String encrypt(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        return EasyAES.encrypt(text, SEED);
    }

    /** Returns null for null or empty input (a missing file reads as null) or on any failure. */
    public static String decrypt(String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        return EasyAES.decrypt(data, SEED);
    }
}
