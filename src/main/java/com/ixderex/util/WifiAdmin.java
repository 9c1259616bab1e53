package com.ixderex.util;

import android.content.Context;

/**
 * Wi-Fi helper of the print screen.
 */
public class WifiAdmin {

    public WifiAdmin(Context context) {
    }

    /** An IPv4 address as WifiInfo gives it (first byte lowest) to "a.b.c.d". */
    public String ipIntToString(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }
}
