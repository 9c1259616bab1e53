/*
 * Stand-in for org.nanohttpd.protocols.http.response.Status of NanoHTTPD 3.x (only NanoHTTPD 2.3.1,
 * package fi.iki.elonen, is served). Each value hands on the matching 2.3.1 status.
 */
package org.nanohttpd.protocols.http.response;

import fi.iki.elonen.NanoHTTPD;

/**
 * HTTP response statuses.
 */
public enum Status {
    OK(NanoHTTPD.Response.Status.OK),
    NOT_FOUND(NanoHTTPD.Response.Status.NOT_FOUND),
    INTERNAL_ERROR(NanoHTTPD.Response.Status.INTERNAL_ERROR);

    final NanoHTTPD.Response.Status served;

    Status(NanoHTTPD.Response.Status served) {
        this.served = served;
    }
}
