/*
 * Holds one cached thread pool shared by the app for background tasks.
 */
package com.ixderex.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommonParmUtil {

    // 全局线程池
    public static ExecutorService mExecutorService = Executors.newCachedThreadPool();
}
