/*
 * JUnit rule around ApiServer: before each test it starts the server on a system-chosen port,
 * makes it the HTTP proxy of the JVM and clears KeyManager's key; after the test it removes the
 * proxy and stops the server. waitFor drives the Robolectric main looper until server answers have
 * arrived.
 */
package com.calnelio.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calnelio.business.core.config.KeyManager;

import org.junit.rules.ExternalResource;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.ApiServer;

/**
 * JUnit rule: starts the API stand-in server on a free port for one test and points the JVM
 * proxy settings at it, so the app's own URLs (http://api.service.example/...) reach it.
 */
public class TestServer extends ExternalResource {

    private ApiServer server;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system choose a free port; getPort, read after start, gives the one
        // bound.
        server = new ApiServer(0);
        server.start();
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Without this, hosts listed in http.nonProxyHosts would skip the proxy.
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

    /**
     * Runs the main thread, its clock moving on with the wait (so delayed steps run too), until
     * the server's answers have made condition true; fails after 10 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds of a 10 ms real sleep plus 10 ms of looper time, about 10 s: the
        // sleep lets server threads answer while the idled looper delivers their callbacks.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.call());
    }
}
