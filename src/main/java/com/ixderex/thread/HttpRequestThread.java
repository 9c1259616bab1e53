package com.ixderex.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixderex.util.ParmUtil;

/**
 * Request runner for PrintServerOrderUtil's cloud-print actions. No host or URL for that service
 * appears anywhere in the app (and nothing calls PrintServerOrderUtil), so there is nothing to
 * reach: run() reports a failed request (ERROR_NETWORK, the code HttpsRequestThread uses for a
 * failed request) instead of inventing a server.
 */
public class HttpRequestThread implements Runnable {
    private Handler mHandler;
    private int eventCode;
    private String eventArgs;

    public HttpRequestThread(Handler mHandler, int eventCode, String eventArgs) {
        this.mHandler = mHandler;
        this.eventCode = eventCode;
        this.eventArgs = eventArgs;
    }

    @Override
    public void run() {
        Log.e("HttpRequestThread", "no print service address for event " + eventCode + ": " + eventArgs);
        Message message = new Message();
        message.what = ParmUtil.ERROR_NETWORK;
        mHandler.sendMessage(message);
    }
}
