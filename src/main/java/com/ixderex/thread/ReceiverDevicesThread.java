package com.ixderex.thread;

import android.os.Handler;
import android.os.Message;

import com.ixderex.util.CommonParmUtil;
import com.ixderex.util.ParmUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * The one reader of machine replies. It reads the input stream of the link in use (chosen by
 * ParmUtil.isBle, looked up again before every read, as a reconnect replaces the streams) and
 * posts each read as REC_MACHINE_DATA (what 6) with the text of that read as obj, unsplit, to the
 * handler set last. When a Wi-Fi read ends (end of stream or error) it posts "BREAK;", which every
 * screen takes as "Wi-Fi dropped"; a Bluetooth drop is seen by the screens through the ACL
 * broadcast instead. The loop stops when there is no live stream; ConnectDevicesThread starts it
 * again after each connect.
 */
public class ReceiverDevicesThread implements Runnable {
    private static ReceiverDevicesThread instance;
    private volatile Handler mHandler;
    private boolean isRunning = false;
    // The stream whose read last ended; it is not read again.
    private InputStream deadStream;

    private ReceiverDevicesThread() {
    }

    public static synchronized ReceiverDevicesThread getInstance() {
        if (instance == null) {
            instance = new ReceiverDevicesThread();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Starts the read loop on the shared pool unless it runs already.
     */
    public synchronized void start() {
        if (!isRunning) {
            isRunning = true;
            CommonParmUtil.mExecutorService.execute(this);
        }
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        while (true) {
            InputStream is;
            boolean isBle;
            synchronized (this) {
                isBle = ParmUtil.isBle;
                is = isBle ? ParmUtil.bleIs : ParmUtil.wifiIs;
                if (is == null || is == deadStream) {
                    isRunning = false;
                    return;
                }
            }
            int len;
            try {
                len = is.read(buffer);
            } catch (IOException e) {
                len = -1;
            }
            if (len > 0) {
                sendMsg(new String(buffer, 0, len));
            } else if (len < 0) {
                deadStream = is;
                // No BREAK; when a new connection has already replaced the stream.
                if (!isBle && (ParmUtil.wifiIs == is || ParmUtil.wifiIs == null)) {
                    sendMsg("BREAK;");
                }
            }
        }
    }

    private void sendMsg(String data) {
        Handler handler = mHandler;
        if (handler != null) {
            Message message = new Message();
            message.what = ParmUtil.REC_MACHINE_DATA;
            message.obj = data;
            handler.sendMessage(message);
        }
    }
}
