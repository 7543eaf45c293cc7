package com.calnelio.video;

import com.calnelio.business.core.config.KeyManager;

import org.junit.rules.ExternalResource;

import java.net.InetAddress;

import server.ApiServer;

/**
 * JUnit rule: starts the API stand-in server on a free port for one test and points the JVM
 * proxy settings at it, so the app's own URLs (http://api.service.example/...) reach it.
 */
public class TestServer extends ExternalResource {

    private ApiServer server;

    @Override
    protected void before() throws Exception {
        server = new ApiServer(0);
        server.start();
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.clearProperty("http.nonProxyHosts");
        KeyManager.setPublic(""); // the server makes a new key pair on each start
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** The running server, e.g. to read what it received. */
    public ApiServer get() {
        return server;
    }
}
