/*
 * Stand-in for org.nanohttpd.protocols.http.response.Response of NanoHTTPD 3.x (only NanoHTTPD 2.3.1,
 * package fi.iki.elonen, is served). It wraps the 2.3.1 response that 2.3.1's own factories make.
 */
package org.nanohttpd.protocols.http.response;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;

/**
 * An HTTP response.
 */
public class Response {
    private final NanoHTTPD.Response served;

    private Response(NanoHTTPD.Response served) {
        this.served = served;
    }

    /** The 2.3.1 response, sent by the stand-in NanoHTTPD. */
    public NanoHTTPD.Response getServed() {
        return served;
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, InputStream data, long totalBytes) {
        return new Response(NanoHTTPD.newFixedLengthResponse(status.served, mimeType, data, totalBytes));
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, String txt) {
        return new Response(NanoHTTPD.newFixedLengthResponse(status.served, mimeType, txt));
    }

    /** An OK text/html response. */
    public static Response newFixedLengthResponse(String msg) {
        return new Response(NanoHTTPD.newFixedLengthResponse(msg));
    }

    public static Response newChunkedResponse(Status status, String mimeType, InputStream data) {
        return new Response(NanoHTTPD.newChunkedResponse(status.served, mimeType, data));
    }
}
