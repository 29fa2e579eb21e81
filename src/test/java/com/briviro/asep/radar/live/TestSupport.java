package com.briviro.asep.radar.live;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Test helpers: the weather stand-in server and a main-looper pump for real network answers. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server (once) and points the app's URL settings at it. */
    public static void useStandInServer() throws Exception {
        int port = StubServer.start(0);
        System.setProperty("weatherapi.url", "http://127.0.0.1:" + port + "/api.php");
        System.setProperty("ipfind.url", "http://127.0.0.1:" + port + "/me");
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds or 20 s pass. */
    public static boolean pumpUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper for the given time of the app's clock. */
    public static void pump(long millis) throws Exception {
        for (long done = 0; done < millis; done += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
