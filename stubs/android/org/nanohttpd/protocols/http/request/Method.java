/*
 * Stand-in for org.nanohttpd.protocols.http.request.Method of NanoHTTPD 3.x (only NanoHTTPD 2.3.1,
 * package fi.iki.elonen, is served). The same names as fi.iki.elonen.NanoHTTPD.Method, from which
 * the stand-in NanoHTTPD maps each request's method by name.
 */
package org.nanohttpd.protocols.http.request;

/**
 * HTTP request methods.
 */
public enum Method {
    GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH, PROPFIND, PROPPATCH, MKCOL, MOVE, COPY, LOCK, UNLOCK
}
