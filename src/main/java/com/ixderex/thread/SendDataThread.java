package com.ixderex.thread;

import com.ixderex.util.ParmUtil;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one command to the machine on the link in use: the Bluetooth stream when
 * ParmUtil.isBle is set, the Wi-Fi stream otherwise. With no open stream nothing is sent.
 */
public class SendDataThread implements Runnable {
    private String cmd;

    public SendDataThread(String cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run() {
        OutputStream os = ParmUtil.isBle ? ParmUtil.bleOs : ParmUtil.wifiOs;
        if (os == null) {
            return;
        }
        try {
            os.write(cmd.getBytes());
            os.flush();
        } catch (IOException e) {
            // A dropped link is reported by the receiver (BREAK;) or the ACL broadcast.
            e.printStackTrace();
        }
    }
}
