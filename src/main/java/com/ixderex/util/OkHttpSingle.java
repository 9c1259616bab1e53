package com.ixderex.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client the app shares for its form posts to the vendor server.
 * Default TLS trust and OkHttp's own transparent gzip are kept (no Accept-Encoding is set here).
 */
public class OkHttpSingle {
    private static volatile OkHttpClient instance;

    public static OkHttpClient getINSTANCE() {
        if (instance == null) {
            synchronized (OkHttpSingle.class) {
                if (instance == null) {
                    // Same 15 s timeouts as the category sync client in HttpsRequestThread.
                    instance = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(15, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return instance;
    }
}
