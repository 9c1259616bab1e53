package com.ixderex.thread;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import com.ixderex.util.ParmUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

/**
 * Opens the link to the machine chosen by ParmUtil.isBle and stores the socket and its streams in
 * ParmUtil: Bluetooth RFCOMM (serial port profile) to ParmUtil.device, or TCP to ParmUtil.ip and
 * ParmUtil.port. Posts BLE_CONNECTED/BLE_CONNECTFAILE (1/2) or WIFI_CONNECTED/WIFI_CONNECTFAILE
 * (4/5). On success the receiver is given this handler and started before the message is posted,
 * so the reply to the first command already reaches the screen.
 */
public class ConnectDevicesThread implements Runnable {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int WIFI_CONNECT_TIMEOUT = 3000;
    private Handler mHandler;

    public ConnectDevicesThread(Handler mHandler) {
        this.mHandler = mHandler;
    }

    @Override
    public void run() {
        if (ParmUtil.isBle) {
            try {
                // mBTAdapter is set only by the search screen, so it is null on an auto-reconnect.
                BluetoothAdapter adapter = ParmUtil.mBTAdapter != null ? ParmUtil.mBTAdapter
                        : BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    // A running discovery slows the connect down a lot.
                    adapter.cancelDiscovery();
                }
                BluetoothSocket btSocket = ParmUtil.device.createRfcommSocketToServiceRecord(SPP_UUID);
                try {
                    btSocket.connect();
                } catch (IOException | SecurityException e) {
                    try {
                        btSocket.close();
                    } catch (IOException ignored) {
                    }
                    throw e;
                }
                ParmUtil.bTSocket = btSocket;
                ParmUtil.bleIs = btSocket.getInputStream();
                ParmUtil.bleOs = btSocket.getOutputStream();
                startReceiver();
                sendMsg(ParmUtil.BLE_CONNECTED);
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
                sendMsg(ParmUtil.BLE_CONNECTFAILE);
            }
        } else {
            try {
                Socket wifiSocket = new Socket();
                wifiSocket.connect(new InetSocketAddress(ParmUtil.ip, Integer.parseInt(ParmUtil.port)),
                        WIFI_CONNECT_TIMEOUT);
                ParmUtil.socket = wifiSocket;
                ParmUtil.wifiIs = wifiSocket.getInputStream();
                ParmUtil.wifiOs = wifiSocket.getOutputStream();
                startReceiver();
                sendMsg(ParmUtil.WIFI_CONNECTED);
            } catch (IOException | IllegalArgumentException e) {
                // IllegalArgumentException covers a port that is not a number or out of range.
                e.printStackTrace();
                sendMsg(ParmUtil.WIFI_CONNECTFAILE);
            }
        }
    }

    private void startReceiver() {
        ReceiverDevicesThread receiver = ReceiverDevicesThread.getInstance();
        receiver.setHandler(mHandler);
        receiver.start();
    }

    private void sendMsg(int what) {
        Message message = new Message();
        message.what = what;
        mHandler.sendMessage(message);
    }
}
