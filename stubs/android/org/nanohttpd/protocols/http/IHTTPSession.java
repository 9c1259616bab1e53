/*
 * Stand-in for org.nanohttpd.protocols.http.IHTTPSession of NanoHTTPD 3.x (only NanoHTTPD 2.3.1,
 * package fi.iki.elonen, is served). The stand-in NanoHTTPD implements it over a 2.3.1 session.
 */
package org.nanohttpd.protocols.http;

import org.nanohttpd.protocols.http.request.Method;

import java.io.IOException;
import java.util.Map;

/**
 * One HTTP request being served.
 */
public interface IHTTPSession {

    Method getMethod();

    String getUri();

    /**
     * Reads the request body. For a multipart upload each file field's name is put in files with
     * the path of a temporary file holding its content (deleted once the request is answered).
     */
    void parseBody(Map<String, String> files) throws IOException, NanoHTTPD.ResponseException;
}
