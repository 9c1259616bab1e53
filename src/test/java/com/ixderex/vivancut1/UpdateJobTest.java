package com.ixderex.vivancut1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.server.VendorServer;

/**
 * With a newer release on the stand-in, the update dialog shows its notes and Update downloads
 * the file, from Login and from About. Each check reads a fixed host of the code, which stubs/hosts
 * maps to this machine; the stand-in answers there on the URL's port: 80 for Login's http host, 443
 * with TLS for About's https host (its certificate trusted through javax.net.ssl.trustStore).
 */
public class UpdateJobTest extends AppDriver {
    private final byte[] apk = "stand-in package".getBytes();
    private File apkFile;

    @Override
    protected String serverStateJson() {
        try {
            apkFile = File.createTempFile("release", ".apk");
            Files.write(apkFile.toPath(), apk);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return "{\"release\":{\"versionCode\":2,\"versionName\":\"2.0\",\"cFunUpdate\":\"更快\\r\\n新机型\","
                + "\"eFunUpdate\":\"Faster cuts\\r\\nNew models\",\"apk\":\"" + apkFile.getPath() + "\"}}";
    }

    @Test
    public void newerReleaseShowsItsNotesAndUpdateDownloadsTheFile() throws Exception {
        VendorServer updates = new VendorServer(80, serverState.getPath(), VendorServer.CATALOGUE);
        updates.start();
        try {
            updateDownloadsTheFile(next(launch()));
        } finally {
            updates.stop();
            apkFile.delete();
        }
    }

    @Test
    public void aboutCheckShowsTheNewerReleaseAndUpdateDownloadsTheFile() throws Exception {
        VendorServer updates = new VendorServer(443, serverState.getPath(), VendorServer.CATALOGUE, VendorServer.KEYSTORE);
        updates.start();
        try {
            Activity about = openAbout();
            click(about, R.id.layout_check_update);
            updateDownloadsTheFile(about);
        } finally {
            updates.stop();
            apkFile.delete();
        }
    }

    /** A server with no state reports the installed release (versionCode 1): a toast, no dialog. */
    @Test
    public void aboutCheckWithTheInstalledReleaseShowsNoDialog() throws Exception {
        VendorServer updates = new VendorServer(443, null, VendorServer.CATALOGUE, VendorServer.KEYSTORE);
        updates.start();
        try {
            click(openAbout(), R.id.layout_check_update);
            waitForToast(app.getString(R.string.show_tip2));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            updates.stop();
            apkFile.delete();
        }
    }

    /** As a new user: log in, Me tab → About. */
    private Activity openAbout() {
        Activity classify = loginFromStart("u1", "p1");
        clickMeRow(classify, 7);
        return next(classify);
    }

    /** The update dialog over the screen shows release 2.0 and its notes; Update hands the stand-in's file to the installer. */
    private void updateDownloadsTheFile(final Activity screen) throws IOException {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().endsWith(" V:2.0"));
        String notes = text(dialog, android.R.id.message);
        assertEquals("Faster cuts\n\nNew models\n\n", notes);

        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        final Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = shadowOf(screen).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer gets the file through the app's FileProvider, which shares the cache folder.
        Uri uri = install[0].getData();
        assertEquals("com.ixderex.vivancut1.fileprovider", uri.getAuthority());
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getCacheDir(), uri.getLastPathSegment()).toPath()));
    }
}
