package com.ixderex.vivancut1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixderex.util.ParmUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.server.PictureServer;

/**
 * From the back-film screen, a picture is placed on the model's back-film template: picked
 * from the phone, moved, zoomed and rotated; then one sent by another program to the phone's
 * upload server (found through the QR code the screen shows) takes its place. A picture may also
 * come from the gallery, which the stand-in picture server serves on the URL's host and port (9012).
 */
public class BackFilmPictureJobTest extends AppDriver {

    @Test
    public void pictureOnTheBackFilmTemplateFromThePhoneAndFromAnUpload() throws Exception {
        // The phone is on Wi-Fi with this address.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        Activity pic = openPictureScreen();

        // The template: the model's picture from the server (a square), fitted to the frame.
        ImageView template = pic.findViewById(R.id.s4);
        ImageView picture = pic.findViewById(R.id.s5);
        waitUntil(() -> template.getDrawable() != null);
        Bitmap shown = bitmap(template);
        assertEquals(shown.getWidth(), shown.getHeight());

        // A tall picture picked from the phone's gallery fills the frame's height.
        click(pic, R.id.bt_photo);
        click(latestDialog().findViewById(R.id.btn2));
        Intent pick = shadowOf(pic).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        byte[] tall = image(300, 600, "png");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(tall));
        shadowOf(pic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        waitUntil(() -> picture.getDrawable() != null);
        int h = picture.getHeight();
        assertEquals(h, bitmap(picture).getHeight());
        assertEquals(h / 2.0, bitmap(picture).getWidth(), 1);

        // One finger moves it; two fingers spread to twice their distance zoom it twice.
        touch(picture, MotionEvent.ACTION_DOWN, 10, 10);
        touch(picture, MotionEvent.ACTION_MOVE, 40, 30);
        touch(picture, MotionEvent.ACTION_UP, 40, 30);
        float[] m = new float[9];
        picture.getImageMatrix().getValues(m);
        assertEquals(30f, m[Matrix.MTRANS_X], 0.01);
        assertEquals(20f, m[Matrix.MTRANS_Y], 0.01);
        touch(picture, MotionEvent.ACTION_DOWN, 50, 50);
        touch(picture, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 90, 50);
        touch(picture, MotionEvent.ACTION_MOVE, 50, 50, 130, 50);
        touch(picture, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 130, 50);
        touch(picture, MotionEvent.ACTION_UP, 50, 50);
        picture.getImageMatrix().getValues(m);
        assertEquals(2f, m[Matrix.MSCALE_X], 0.01);

        // Rotate: a quarter turn lays it across the frame's width.
        click(pic, R.id.bt_rotate_pic);
        waitUntil(() -> bitmap(picture).getWidth() > bitmap(picture).getHeight());
        assertEquals(picture.getWidth(), bitmap(picture).getWidth());

        // The QR code holds the phone's upload address.
        click(pic, R.id.bt_upload);
        Dialog qrDialog = latestDialog();
        String address = decodeQr(bitmap(qrDialog.findViewById(R.id.iv_qrcode)));
        assertEquals("http://127.0.0.1:8080", address);

        // Another program opens that address: the upload page, then posts a wide picture to it.
        String page;
        try (InputStream in = new URL(address + "/").openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page.contains("multipart/form-data"));
        byte[] wide = image(80, 40, "jpg");
        String[] reply = new String[1];
        Thread other = new Thread(() -> reply[0] = postMultipart(address, wide));
        other.start();
        waitUntil(() -> reply[0] != null);
        assertTrue(reply[0], reply[0].startsWith("HTTP/1.1 200"));
        String expected = new ParmUtil().getEnglishState() ? "Recive OK!" : "上传成功";
        assertTrue(reply[0], reply[0].endsWith(expected));
        assertArrayEquals(wide, Files.readAllBytes(new File(app.getExternalCacheDir(), "upload.jpg").toPath()));
        // It takes the picture's place on the template, and the QR code closes.
        waitUntil(() -> bitmap(picture).getHeight() == h);
        assertEquals(2.0 * h, bitmap(picture).getWidth(), 1);
        assertFalse(qrDialog.isShowing());
    }

    @Test
    public void pictureFromTheGalleryOnTheBackFilmTemplate() throws Exception {
        PictureServer gallery = new PictureServer(9012);
        gallery.start();
        try {
            Activity pic = openPictureScreen();
            click(pic, R.id.bt_photo_gallery);
            Activity categories = next(pic);
            // The stand-in's categories are listed, in the app's language.
            boolean english = new ParmUtil().getEnglishState();
            ListView list = categories.findViewById(R.id.model_list);
            waitUntil(() -> list.getCount() == 2);
            assertEquals(english ? "Scenery" : "风景", list.getItemAtPosition(0));
            assertEquals(english ? "Animals" : "动物", list.getItemAtPosition(1));

            // A category shows its three pictures; the second is tapped.
            clickItem(list, english ? "Animals" : "动物");
            Activity series = next(categories);
            GridView grid = series.findViewById(R.id.series_gridview);
            waitUntil(() -> grid.getChildCount() == 3);
            grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));

            // Back on the picture screen, that picture (the stand-in's only 3:1 one, 120 x 40) fills the
            // frame's height. (Robolectric's legacy graphics keep sizes, not pixels.)
            pic = next(series);
            ImageView template = pic.findViewById(R.id.s4);
            ImageView picture = pic.findViewById(R.id.s5);
            waitUntil(() -> template.getDrawable() != null && picture.getDrawable() != null);
            Bitmap shown = bitmap(picture);
            assertEquals(picture.getHeight(), shown.getHeight());
            assertEquals(3.0 * shown.getHeight(), shown.getWidth(), 1);
        } finally {
            gallery.stop();
        }
    }

    /** From the start as a new user: Phone → Apple → iPhone 15 → back film → its cut screen → Picture. */
    private Activity openPictureScreen() {
        Activity classify = loginFromStart("u1", "p1");
        Activity backFilm = openVariant(openBrand(classify, "Apple"), "iPhone 15", R.id.bt_b, "iPhone 15-B");
        click(backFilm, R.id.bt_back_pic);
        return next(backFilm);
    }

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static byte[] image(int w, int h, String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    private static String decodeQr(Bitmap qr) throws Exception {
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** A browser's form post of one file, over a plain socket; the whole reply. */
    private static String postMultipart(String address, byte[] file) {
        try {
            URL url = new URL(address);
            String boundary = "----upload7";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            body.write(file);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
            try (Socket socket = new Socket(url.getHost(), url.getPort())) {
                OutputStream out = socket.getOutputStream();
                out.write(("POST / HTTP/1.1\r\nHost: " + url.getHost() + "\r\nContent-Type: multipart/form-data; boundary="
                        + boundary + "\r\nContent-Length: " + body.size() + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(body.toByteArray());
                out.flush();
                return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return e.toString();
        }
    }
}
