package com.ixderex.thread;

import android.os.Handler;
import android.os.Message;

import com.ixderex.util.ParmUtil;

/**
 * Waits, then posts SLEEP_OVER (what 9) to the handler. The screens use it to keep their force
 * and test buttons locked while the machine works: 3 s after a test cut, 1.8 s otherwise.
 */
public class SleepThread implements Runnable {
    private Handler mHandler;
    private boolean isTest;

    public SleepThread(Handler mHandler, boolean isTest) {
        this.mHandler = mHandler;
        this.isTest = isTest;
    }

    @Override
    public void run() {
        try {
            if (isTest) {
                Thread.sleep(3000);
            } else {
                Thread.sleep(1800);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Message message = new Message();
        message.what = ParmUtil.SLEEP_OVER;
        mHandler.sendMessage(message);
    }
}
