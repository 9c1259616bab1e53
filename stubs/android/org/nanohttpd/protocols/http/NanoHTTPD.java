/*
 * Stand-in for org.nanohttpd.protocols.http.NanoHTTPD of NanoHTTPD 3.x (only NanoHTTPD 2.3.1, package
 * fi.iki.elonen, is served). It hands the real work on to a 2.3.1 server: each 2.3.1 session is
 * wrapped as an IHTTPSession for serve(), and the Response it returns is unwrapped for 2.3.1 to send.
 */
package org.nanohttpd.protocols.http;

import org.nanohttpd.protocols.http.request.Method;
import org.nanohttpd.protocols.http.response.Response;

import java.io.IOException;
import java.util.Map;

/**
 * A small HTTP server: a subclass answers each request in serve().
 */
public abstract class NanoHTTPD {
    private final fi.iki.elonen.NanoHTTPD server;

    public NanoHTTPD(int port) {
        server = new fi.iki.elonen.NanoHTTPD(port) {
            @Override
            public fi.iki.elonen.NanoHTTPD.Response serve(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
                return NanoHTTPD.this.serve(new Session(session)).getServed();
            }
        };
    }

    /** Starts listening in a background thread. */
    public void start() throws IOException {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    protected abstract Response serve(IHTTPSession session);

    /**
     * A 2.3.1 session seen as an IHTTPSession.
     */
    private static class Session implements IHTTPSession {
        private final fi.iki.elonen.NanoHTTPD.IHTTPSession session;

        Session(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
            this.session = session;
        }

        @Override
        public Method getMethod() {
            return Method.valueOf(session.getMethod().name());
        }

        @Override
        public String getUri() {
            return session.getUri();
        }

        @Override
        public void parseBody(Map<String, String> files) throws IOException, ResponseException {
            try {
                session.parseBody(files);
            } catch (fi.iki.elonen.NanoHTTPD.ResponseException e) {
                throw new ResponseException(e.getMessage(), e);
            }
        }
    }

    /**
     * A request that could not be read.
     */
    public static final class ResponseException extends Exception {

        public ResponseException(String message, Exception e) {
            super(message, e);
        }
    }
}
