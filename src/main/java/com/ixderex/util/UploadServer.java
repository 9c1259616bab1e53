/*
 * Runs an embedded NanoHTTPD server that serves pages and images from the app's assets and accepts
 * uploads by POST. A POST copies the file named by the first parsed body entry into the cache
 * directory as upload.jpg, then sends message 14 to the handler. Any other method is treated as an
 * asset request, and the content type is picked from the path. The reply language and the default
 * index page follow ParmUtil.getEnglishState(). Separate helpers build an HTML5 video page and a
 * chunked MP4 stream from the mVideo fields.
 */
package com.ixderex.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.request.Method;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;

public class UploadServer extends NanoHTTPD {
    public static final String TAG = UploadServer.class.getSimpleName();
    public static final int DEFAULT_SERVER_PORT = 8080;

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private String mVideoFilePath;

    /**
     * Consulted on each request to choose between the English and Chinese reply text and index
     * page.
     */
    private ParmUtil getParam = new ParmUtil();

    /**
     * Receives message 14 after each completed upload. serve runs on NanoHTTPD's own threads, so
     * the Handler carries the notice over to its looper thread.
     */
    private Handler mHandler;
    private Activity mActivity;

    public UploadServer(Activity activity, Handler handler, int serverPort) {
        super(serverPort);
        this.mHandler = handler;
        this.mActivity = activity;

    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod().equals(Method.POST)) {
            Map<String, String> params = new HashMap<String, String>();
            try {
                // parseBody records each uploaded part in params as the path of the temporary file
                // NanoHTTPD wrote, keyed by field name. Only the first key is used, so with
                // several parts just one is copied, in HashMap iteration order.
                session.parseBody(params);
                Iterator iterator = params.keySet().iterator();
                if (iterator.hasNext()) {
                    String value = params.get(iterator.next());
                    File file = new File(value);
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        // Any earlier upload.jpg is deleted first, so each upload fully replaces
                        // it. The name is the same whatever kind of file was sent.
                        String imgpath = getDiskCacheDir(mActivity) + "/upload.jpg";
                        File dest = new File(imgpath);
                        if (dest.exists()) {
                            dest.delete();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(imgpath);
                        try {
                            // Copies in 1024-byte chunks until read returns -1. The nested finally
                            // blocks close the output and then the input even if a write fails.
                            byte[] bytes = new byte[1024];
                            int read = -1;
                            while (-1 != (read = fileInputStream.read(bytes))) {
                                fileOutputStream.write(bytes, 0, read);
                            }
                            fileOutputStream.flush();
                        } finally {
                            fileOutputStream.close();
                        }
                    } finally {
                        fileInputStream.close();
                    }
                    // The message is sent only after both streams are closed, so the receiver
                    // finds a complete file.
                    Message message = new Message();
                    message.what = 14;
                    mHandler.sendMessage(message);
                    if (getParam.getEnglishState()) {
                        return newFixedLengthResponse2("Recive OK!");
                    } else {
                        return newFixedLengthResponse2("上传成功");
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
                return Response.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/html", "Upload failed");
            } catch (ResponseException e) {
                e.printStackTrace();
                return Response.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/html", "Upload failed");
            }

            // Reached when the parsed body held no entries. It sends the same success text even
            // though nothing was copied and no message was sent.
            if (getParam.getEnglishState()) {
                return newFixedLengthResponse2("Recive OK!");
            } else {
                return newFixedLengthResponse2("上传成功");
            }

        }
        String uri = session.getUri();
        // Drops the leading slash so the path can be used as an asset name; for example
        // "/css/a.css" becomes "css/a.css".
        String res = uri.substring(1, uri.length());
        boolean flag ; // 是否按文本读取资源
        String msg = "";
        if (uri.equals("/")) {
            if (getParam.getEnglishState()) {
                res = "index_en.html";
            } else {
                res = "index.html";
            }
        }
        // favicon.ico gets an empty 200 reply instead of an asset lookup.
        if (res.equals("favicon.ico")) {
            return newFixedLengthResponse2(msg);
        }
        InputStream is = null;
        String contentType;
        // Types are matched by substring and the first match wins, so "data.json" contains ".js"
        // and is served as JavaScript. Any path matching none of these falls back to the index
        // page with status 200, not a 404.
        if (res.contains(".html") || res.contains(".htm")) {
            flag = true;
            contentType = "text/html";
        } else if (res.contains(".js")) {
            flag = true;
            contentType = "application/javascript";
        } else if (res.contains(".css")) {
            flag = true;
            contentType = "text/css";
        } else if (res.contains(".gif")) {
            flag = false;
            contentType = "image/gif";
        } else if (res.contains(".jpeg") || res.contains(".jpg")) {
            flag = false;
            contentType = "image/jpeg";
        } else if (res.contains(".png")) {
            flag = false;
            contentType = "image/png";
        } else {
            contentType = "text/html";
            flag = true;
            if (getParam.getEnglishState()) {
                res = "index_en.html";
            } else {
                res = "index.html";
            }
        }

        // Text assets are read line by line and rejoined with "\n", so every line, including the
        // last, ends in a newline. An asset that cannot be opened or read gives 404 Not Found.
        if (flag) {
            String htmlMsg = "";
            try {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(mActivity.getAssets().open(res)));
                while ((msg = in.readLine()) != null) {
                    htmlMsg += msg + "\n";
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                return Response.newFixedLengthResponse(Status.NOT_FOUND, "text/html", "Not Found");
            }
            return newFixedLengthResponse(contentType, htmlMsg);
        } else {
            try {
                is = mActivity.getAssets().open(res);
                // Binary assets are streamed with is.available() as the content length. If opening
                // fails, the reply falls through to an empty 200 body of the chosen type.
                return Response.newFixedLengthResponse(Status.OK, contentType, is, is.available());
            } catch (IOException e) {
                e.printStackTrace();
            }

            return newFixedLengthResponse(contentType, msg);
        }
    }

    private String getDiskCacheDir(Context context) {
        String cachePath;
        // Uses the external cache when storage is mounted or not removable, and the internal cache
        // otherwise. upload.jpg is written to whichever one this returns.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * Always status 200 with text/html. serve uses it for the upload replies and the empty favicon
     * answer.
     */
    public static Response newFixedLengthResponse2(String msg) {
        return Response.newFixedLengthResponse(Status.OK, "text/html", msg);
    }

    public static Response newFixedLengthResponse(String contentType, String msg) {
        return Response.newFixedLengthResponse(Status.OK, contentType, msg);
    }

    /**
     * Builds the page's width, height and source from mVideoWidth, mVideoHeight and
     * mVideoFilePath. If that file does not exist, it returns response404 instead.
     */
    public Response responseRootPage(IHTTPSession session) {
        File videoFile = new File(mVideoFilePath);
        if (!videoFile.exists()) {
            return response404(session, mVideoFilePath);
        }

        String html = "<!DOCTYPE html><html><body><video ";
        html += "width=" + getQuotaStr(String.valueOf(mVideoWidth)) + " ";
        html += "height=" + getQuotaStr(String.valueOf(mVideoHeight)) + " ";
        html += "controls><source src=" + getQuotaStr(mVideoFilePath) + " ";
        html += "type=" + getQuotaStr("video/mp4") + ">";
        html += "Your browser doestn't support HTML5";
        html += "</video></body></html>\n";
        return Response.newFixedLengthResponse(html);
    }

    /**
     * Sends the file as a chunked video/mp4 body with no declared length. If the file cannot be
     * opened, it returns the same not-found page as responseRootPage.
     */
    public Response responseVideoStream(IHTTPSession session) {
        Response response;
        try {
            FileInputStream fis = new FileInputStream(mVideoFilePath);
            response = Response.newChunkedResponse(Status.OK, "video/mp4", fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            response = response404(session, mVideoFilePath);
        }

        return response;
    }

    /**
     * Puts filePath into a short HTML page; the session argument is not read.
     */
    public Response response404(IHTTPSession session, String filePath) {
        String html = "<!DOCTYPE html><html><body>";
        html += "Sorry, Can't Found " + filePath + " !";
        html += "</body></html>\n";
        return Response.newFixedLengthResponse(html);
    }

    /**
     * Wraps s in double quotes for use as an HTML attribute value, so 640 becomes "640".
     */
    protected String getQuotaStr(String s) {
        return "\"" + s + "\"";
    }
}
