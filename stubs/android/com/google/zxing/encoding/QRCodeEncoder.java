/*
 * Stand-in for com.google.zxing.encoding.QRCodeEncoder of an Android zxing scanner module (not
 * served on Maven Central). The encoding itself is handed on to com.google.zxing:core.
 */
package com.google.zxing.encoding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Makes a square QR code picture of a text.
 */
public class QRCodeEncoder {
    private int dimension;
    private String contents;

    /**
     * @param context   the caller (not needed here)
     * @param dimension side of the picture in pixels
     * @param contents  text to encode
     */
    public QRCodeEncoder(Context context, int dimension, String contents) {
        this.dimension = dimension;
        this.contents = contents;
    }

    /** Black modules on white, ARGB_8888, dimension x dimension pixels. */
    public Bitmap encodeAsBitmap() throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
