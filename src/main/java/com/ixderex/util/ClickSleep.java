package com.ixderex.util;

import android.os.SystemClock;

/**
 * Blocks a repeat action for a while without sleeping: runWithTime sets a deadline, isRuning
 * tells whether it is still ahead.
 */
public class ClickSleep {
    private long deadline;

    public boolean isRuning() {
        return SystemClock.elapsedRealtime() < deadline;
    }

    public void runWithTime(long millis) {
        deadline = SystemClock.elapsedRealtime() + millis;
    }
}
