package com.ixderex.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * base64 编码、解码
 */

public class Base64Utils {

    /**
     * base64编码
     * @param data
     * @return Base64 string
     */
    public static String encodeToString(String data) {
        // Encodes the text as GBK bytes with no line breaks; returns an empty string only if GBK
        // is unavailable.
        try {
            return Base64.encodeToString(data.getBytes("GBK"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return "";
    }
    /**
     * Same as encodeToString but uses UTF-8 bytes, so the two give different output for non-ASCII
     * text.
     */
    public static String encodeToString2(String data) {
        try {
            return Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return "";
    }
    /**
     * base64解码
     * @param data
     * @return 解码字符串
     */
    public static String decodeToString2(String data) {
        // The decoded bytes are turned into a String with the platform default charset, not UTF-8.
        try {
            return new String(Base64.decode(data.getBytes("UTF-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * base64解码
     * @param data
     * @return 解码字符串
     */
    public static String decodeToString(String data) {
        try {
            // Builds the result with GBK, matching encodeToString, so GBK-encoded Chinese text
            // round-trips.
            return new String(Base64.decode(data.getBytes("GBK"), Base64.NO_WRAP), "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

}
