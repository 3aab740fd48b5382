package com.syvolin.stubserver;

import static org.junit.Assert.assertTrue;

import com.syvolin.manager.LoginUserManager;
import com.syvolin.model.SYWUser;
import com.syvolin.utils.SecurityUtil;

import net.sourceforge.simcpux.MD5;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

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

    /** Waits (bounded) until the app's work with the server's answer shows, running the main thread's messages meanwhile. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Signs in the server's normal user demo as the sign-in screen does, and checks that it worked. */
    public static SYWUser signInDemo() {
        SYWUser user = SYWUser.Instance().setUserName("demo")
                .setPassword(SecurityUtil.encrypt("demo123", MD5.getMessageDigest("demo".getBytes())));
        assertTrue(LoginUserManager.sywLogin(user));
        return user;
    }
}
