package com.ixderex.util;

/**
 * description：app的状态
 */
public class AppStatus {
    /**
     * app正常状态，没有被回收
     */
    public static final int STATUS_NORMAL = 1;

    /**
     * app被强制回收
     */
    public static final int STATUS_FORCE_KILLED = -1;
}
