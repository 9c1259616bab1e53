package com.ixderex.vivancut1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.util.ParmUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import standin.cutter.CutterMachine;

/** Bluetooth and Wi-Fi: the cutter is connected, read and bound to the user. */
public class CutterLinkTest extends AppDriver {
    /** The app's end of the Bluetooth link joinToMachine made, if any. */
    private ShadowBluetoothSocket btLink;

    /** The Bluetooth cutter goes away with the test, which ends the app's reader of its link. */
    @After
    public void closeBluetoothCutter() throws IOException {
        if (btLink != null) {
            btLink.getInputStreamFeeder().close();
        }
    }

    /** Wi-Fi screen → connected, speed/force, reaction, binding and home distance read; a restart reconnects. */
    @Test
    public void wifiConnectsReadsAndBindsAndReconnectsAfterRestart() throws IOException {
        CutterMachine machine = cutter.getMachine();
        machine.speed = 420;
        machine.force = 150;
        machine.psc = 45;
        machine.home = "2.5";
        Activity classify = connectWifi(loginFromStart("u1", "p1"));
        assertEquals("u1", machine.boundUser);
        assertEquals("420", ParmUtil.nowSpeed);
        assertEquals("150", ParmUtil.nowForce);
        assertEquals("45", ParmUtil.nowPsc);
        assertTrue(new ParmUtil().getReactionState());
        assertEquals("2.5", new ParmUtil().getBackDistance());
        assertEquals(classify.getString(R.string.wifi_stat_connect), text(classify, R.id.show_state));

        // Restart: the old process's link ends with it; the new one starts from the launcher
        // with its saved session, ip and port, and the main screen connects by itself.
        newProcess();
        machine.speed = 333;
        final Activity again = next(launch());
        assertTrue(again instanceof ClassifyActivity);
        waitUntil(() -> ParmUtil.isConnectWifi && "333".equals(ParmUtil.nowSpeed) && ParmUtil.isNowMatchUser);
        assertEquals(cutter.getPort(), ParmUtil.socket.getPort());
        assertEquals(again.getString(R.string.wifi_stat_connect), text(again, R.id.show_state));
    }

    /** An empty IP is refused, a port that is no number is told, a cutter that does not answer is told. */
    @Test
    public void wifiScreenRefusesBadEntriesAndTellsAFailedConnect() throws IOException {
        Activity classify = loginFromStart("u1", "p1");
        click(classify, R.id.id_tab_set);
        click(classify, R.id.bt_wifi);
        Activity wifi = next(classify);
        type(wifi, R.id.ed_ip, "");
        type(wifi, R.id.ed_port, String.valueOf(cutter.getPort()));
        click(wifi, R.id.bt_ok);
        waitForToast(wifi.getString(R.string.show_state74));

        type(wifi, R.id.ed_ip, "127.0.0.1");
        type(wifi, R.id.ed_port, "80a");
        click(wifi, R.id.bt_ok);
        waitForToast(wifi.getString(R.string.tip_format_wrong));
        run(300);
        assertNull(ParmUtil.socket);
        assertEquals("NULL", cutter.getMachine().boundUser);

        int closedPort;
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        type(wifi, R.id.ed_port, String.valueOf(closedPort));
        click(wifi, R.id.bt_ok);
        waitForToast(wifi.getString(R.string.tip_wifi_connect_faile));
        assertFalse(ParmUtil.isConnectWifi);
        assertFalse(wifi.isFinishing());
    }

    /** A cutter bound to another user answers NO: the user is told, cuts are refused, the binding stays. */
    @Test
    public void secondUserIsToldTheCutterDoesNotMatch() {
        cutter.getMachine().boundUser = "u7";
        Activity classify = loginFromStart("u2", "p2");
        joinWifi(classify);
        waitForToast(classify.getString(R.string.tip_no_match_machine));
        assertFalse(ParmUtil.isNowMatchUser);
        assertEquals("u7", cutter.getMachine().boundUser);
    }

    /** The search lists only cutters (names starting with V); tapping one bonds, connects and runs the handshake. */
    @Test
    public void bluetoothSearchListsCuttersAndTapConnects() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice cutterDevice = device("00:11:22:33:44:55", "VC-01");
        shadowOf(cutterDevice).setCreatedBond(true);
        BluetoothDevice headset = device("00:11:22:33:44:66", "Headset");
        joinToMachine(cutterDevice, cutter.getMachine());

        Activity classify = loginFromStart("u1", "p1");
        click(classify, R.id.id_tab_set);
        click(classify, R.id.bt_ble);
        final Activity search = next(classify);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        found(headset);
        found(cutterDevice);
        ListView list = search.findViewById(R.id.lv_ble);
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_ble_name);
        assertEquals("VC-01", name.getText().toString());

        shadowOf(list).performItemClick(0);
        // The system reports the bond the tap asked for.
        assertEquals(BluetoothDevice.BOND_BONDED, cutterDevice.getBondState());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, cutterDevice));
        waitUntil(search::isFinishing);
        back(search, classify);
        waitUntil(() -> "u1".equals(cutter.getMachine().boundUser) && ParmUtil.isConnectBle);
        waitUntil(() -> String.valueOf(cutter.getMachine().speed).equals(ParmUtil.nowSpeed));
        assertEquals("00:11:22:33:44:55", new ParmUtil().getSharedPreferences(app, "deviceAddress"));
        assertEquals(classify.getString(R.string.ble_stat_connect) + "VC-01", text(classify, R.id.show_state));
    }

    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** What the system broadcasts while discovering when it finds a device. */
    private void found(BluetoothDevice device) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Joins the shadow RFCOMM socket (one per JVM under Robolectric) to the stand-in machine: a
     * pump thread hands what the app writes to the machine and writes each reply back on its own,
     * 100 ms apart, as the stand-in's TCP side does.
     */
    private void joinToMachine(BluetoothDevice device, final CutterMachine machine) {
        final ShadowBluetoothSocket socket;
        try {
            BluetoothSocket bt = device.createRfcommSocketToServiceRecord(
                    UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            socket = shadowOf(bt);
            btLink = socket;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Thread pump = new Thread(() -> {
            InputStream fromApp = socket.getOutputStreamSink();
            OutputStream toApp = socket.getInputStreamFeeder();
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    int len = fromApp.read(buffer);
                    if (len < 0) {
                        return;
                    }
                    List<String> replies = machine.receive(buffer, 0, len);
                    for (String reply : replies) {
                        Thread.sleep(100);
                        toApp.write(reply.getBytes(StandardCharsets.US_ASCII));
                        toApp.flush();
                    }
                } catch (IOException e) {
                    // A pipe reports its writer thread gone until the app writes again.
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException stop) {
                        return;
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "bt-cutter-pump");
        pump.setDaemon(true);
        pump.start();
    }

}
