/*
 * Shared helpers for the Robolectric tests. They start StubServer and redirect the app's two
 * endpoints through system properties, seed saved places through Preference, read the home title
 * and advance the main looper. pumpUntil ties looper time to wall-clock time so real socket
 * answers can arrive. pump advances app time in fixed steps regardless of the network.
 */
package com.briviro.asep.radar.live;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.briviro.asep.radar.live.database.Preference;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.models.location.Geometry;
import com.briviro.asep.radar.live.models.location.Location;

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
        // The port returned here is the one both URLs below are built from.
        int port = StubServer.start(0);
        // The app takes its endpoints from these properties, so this must run before any activity
        // issues a request.
        System.setProperty("weatherapi.url", "http://127.0.0.1:" + port + "/api.php");
        System.setProperty("ipfind.url", "http://127.0.0.1:" + port + "/me");
    }

    /** Saves a named place at the given coordinates, as the search screen adds one. */
    public static void savePlace(Context context, String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.addDataBase(context, address);
    }

    /** The home screen's title: the name of the place on the shown page. */
    public static String title(Activity home) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) home.findViewById(R.id.tvTitle)).getText());
    }

    /**
     * Runs the main looper until the condition holds or 20 s pass, moving the app's clock with the
     * real one, so the app's own timeouts don't overtake the server's answers.
     */
    public static boolean pumpUntil(Callable<Boolean> condition) throws Exception {
        long last = System.currentTimeMillis();
        // Each pass sleeps about 20 ms, then advances the looper by the real time that passed, for
        // example 23 ms if the sleep ran long. An app timer of 1.5 s therefore fires after roughly
        // 1.5 s of real time.
        for (long end = last + 20000; last < end; ) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
            // The condition is checked only after a pump, never before the first. The method
            // returns false once 20000 ms of wall time have passed.
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper for the given time of the app's clock. */
    public static void pump(long millis) throws Exception {
        // Steps are 100 ms, so 250 runs three steps (300 ms of app time) and 0 runs none. The
        // short sleep gives background threads real time between steps.
        for (long done = 0; done < millis; done += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
