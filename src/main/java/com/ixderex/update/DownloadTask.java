/*
 * Runs an update download as an AsyncTask. onPreExecute shows a non-cancelable 0-100 progress
 * dialog, doInBackground streams the first URL into update.apk in the app cache while publishing
 * percentages, and onPostExecute closes the dialog and then either shows a failure toast or starts
 * the installer on the file. doInBackground returns null on a non-200 reply or on any exception,
 * and that null is the failure signal onPostExecute checks.
 */
package com.ixderex.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixderex.vivancut1.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app update from the given URL into the cache folder, showing the progress, then
 * hands the file to the package installer.
 */
public class DownloadTask extends AsyncTask<String, Integer, File> {
    private final Activity mActivity;
    private ProgressDialog mDialog;

    public DownloadTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        mDialog = new ProgressDialog(mActivity);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setMessage(mActivity.getString(R.string.core_downloading_update));
        mDialog.setCancelable(false);
        mDialog.setMax(100);
        mDialog.show();
    }

    @Override
    protected File doInBackground(String... urls) {
        // The file name is fixed, so each download overwrites the previous one.
        File file = new File(mActivity.getCacheDir(), "update.apk");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            // getContentLength is -1 when the server sends no length; then no progress is
            // published and the bar stays at 0.
            long total = conn.getContentLength();
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // done is a long, so done * 100 does not overflow for large files; for
                        // example, 3,000,000 of 12,000,000 bytes gives 25.
                        publishProgress((int) (done * 100 / total));
                    }
                }
            } finally {
                // Runs after both streams are closed, whether the copy succeeded or threw.
                conn.disconnect();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        mDialog.dismiss();
        if (file == null) {
            Toast.makeText(mActivity, R.string.core_download_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // The authority packageName + ".fileprovider" must match a FileProvider declared for the
        // cache folder, or getUriForFile throws IllegalArgumentException, which is not caught
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 a file: URI cannot leave the app; the installer gets a content: URI.
            uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
            // Without this grant the installer cannot open the file behind the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Starts the installer in its own task instead of on this activity's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }
}
