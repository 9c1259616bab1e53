package com.ixderex.util;

/**
 * Only imported by HttpsRequestThread; no member of it is used anywhere, so it holds nothing.
 * OkHttpSingle keeps the platform's default TLS trust.
 */
public class HttpsManager {
}
