package com.syvolin.stubserver;

import java.io.IOException;
import java.net.URI;

/**
 * Starts the replacement server once per test run at the address the build gives the app
 * (system property wscamera.server, on a port Maven reserved), so every test class sees the same
 * address whichever runs first.
 */
public class TestServer {
    public static synchronized void start() throws IOException {
        String url = System.getProperty("wscamera.server");
        if (url == null) {
            System.setProperty("wscamera.server", ReplacementServer.start(0).getBaseUrl());
        } else if (System.getProperty("wscamera.server.started") == null) {
            ReplacementServer.start(URI.create(url).getPort());
        }
        System.setProperty("wscamera.server.started", "true");
    }
}
