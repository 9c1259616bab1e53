/*
 * Stand-in vendor server (plain JVM, 127.0.0.1): the small pictures the vendor server would serve
 * (captcha images, brand logos, model previews), encoded as PNG with java.util.zip.
 * Digits are drawn with a built-in 3x5 pixel font.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    /** 3x5 glyphs of 0-9, 15 bits each, top row first, left pixel = highest bit of its row. */
    private static final int[] DIGITS = {
            0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};
    private static final int SCALE = 4;

    private Png() {
    }

    /** A w x h picture of one colour (0xRRGGBB). */
    static byte[] solid(int w, int h, int rgb) {
        int[] pixels = new int[w * h];
        java.util.Arrays.fill(pixels, rgb);
        return encode(w, h, pixels);
    }

    /** The given digits, dark on light, each glyph pixel drawn as SCALE x SCALE. */
    static byte[] digits(String text) {
        int cell = 4 * SCALE;
        int w = text.length() * cell + SCALE;
        int h = 7 * SCALE;
        int[] pixels = new int[w * h];
        java.util.Arrays.fill(pixels, 0xEEEEEE);
        for (int i = 0; i < text.length(); i++) {
            int glyph = DIGITS[text.charAt(i) - '0'];
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((glyph >> (14 - row * 3 - col) & 1) == 0) {
                        continue;
                    }
                    int x0 = SCALE + i * cell + col * SCALE;
                    int y0 = SCALE + row * SCALE;
                    for (int y = y0; y < y0 + SCALE; y++) {
                        for (int x = x0; x < x0 + SCALE; x++) {
                            pixels[y * w + x] = 0x202060;
                        }
                    }
                }
            }
        }
        return encode(w, h, pixels);
    }

    /** 8-bit RGB PNG, no interlace, filter 0 on every row. */
    static byte[] encode(int w, int h, int[] pixels) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    int p = pixels[y * w + x];
                    z.write(p >> 16);
                    z.write(p >> 8);
                    z.write(p);
                }
            }
            z.close();
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(header);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
