/*
 * Stand-in vendor server (plain JVM, 127.0.0.1): the payload encryption of the vendor server,
 * standing in for the server side of the app's com.ixderex.util.EasyAES and its exact inverse.
 * Scheme: AES/CBC/PKCS5Padding; key = first 16 bytes of SHA-256 over the UTF-8 seed;
 * text = Base64 (standard alphabet, no line breaks) of a random 16-byte IV + ciphertext;
 * plaintext UTF-8. The seeds below must equal those in EasyAES.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class WireCrypto {
    /** Category sync (getCutData), read by EasyAES.dencryptStringNew. */
    static final String SEED_NEW = "cutter-wire-catalogue-1";
    /** Cut data (Cut/getModelData), read by EasyAES.dencryptStringOld. */
    static final String SEED_OLD = "cutter-wire-cut-1";
    /** Model download (DownloadModel/getModelData), followed by the user name; dencryptStringUser2. */
    static final String SEED_USER2 = "cutter-wire-download-1:";

    private static final SecureRandom RANDOM = new SecureRandom();

    private WireCrypto() {
    }

    static String encrypt(String text, String seed) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, all, iv.length, body.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
