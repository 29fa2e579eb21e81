/*
 * Robolectric tests of how MainActivity finds the current place: from a GPS fix, from the IP
 * lookup when permission is missing or as the first quick answer, and when the lookup fails. Tests
 * run the services by hand, finding their start intents with nextStartedService and running them
 * through Robolectric builders. They then wait with TestSupport.pumpUntil until the pager title
 * and the visible page's temperature match. The helpers at the end read the visible pager page and
 * the dialogs shown.
 */
package com.briviro.asep.radar.live;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.briviro.asep.radar.live.database.ApplicationModules;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.service.FetchAddressIntentService;
import com.briviro.asep.radar.live.service.LocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, jobs 1 and 2: the current place, found by GPS or by IP, is the home pager's first page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class CurrentPlaceTest {

    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        TestSupport.useStandInServer();
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // High-accuracy mode: GPS and network providers both on
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @Test
    public void gpsFixBecomesTheFirstPage() throws Exception {
        // Both permissions are granted, so the activity takes the location path instead of asking
        // for permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.53);
        fix.setLongitude(13.41);
        // The shadow LocationManager returns this as the last known GPS fix to any caller.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taken from the queue of started services; the service does not run until it is built by
        // hand below.
        Intent locationService = nextStartedService(LocationService.class);
        assertTrue("LocationService started", locationService != null);
        // The quick IP answer comes first, as on a device where the GPS fix takes longer
        assertTrue(TestSupport.pumpUntil(() -> "Hanoi,Vietnam".equals(TestSupport.title(activity)) && hasTemperature(activity)));

        // Runs the service's create and one start command with start id 1.
        Robolectric.buildService(LocationService.class, locationService).create().startCommand(0, 1);
        // A one-element array so the lambda can store the intent it finds.
        Intent[] fetch = new Intent[1];
        assertTrue(TestSupport.pumpUntil(() -> (fetch[0] = nextStartedService(FetchAddressIntentService.class)) != null));
        // No Geocoder answer here, so the place comes from the proxy's reverse geocode
        Robolectric.buildIntentService(FetchAddressIntentService.class, fetch[0]).handleIntent();

        // The GPS place must replace the earlier IP place in the title, with its temperature
        // loaded.
        assertTrue(TestSupport.pumpUntil(() -> "Berlin, Germany".equals(TestSupport.title(activity)) && hasTemperature(activity)));
        Address current = ApplicationModules.getCurrentAddress(app);
        // The coordinates are the fix's own, to within 1e-9.
        assertEquals(52.53, current.getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(13.41, current.getGeometry().getLocation().getLng(), 1e-9);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Item 1 is where the current place is expected to sit.
        assertEquals(1, pager.getCurrentItem());

        // The location button's answer turns to the current place once; a later automatic one leaves the page alone.
        pager.setCurrentItem(2);
        // The tap arms a one-time move: the loop sends the location broadcast twice and expects
        // page 1 after the first and an unchanged page 2 after the second.
        activity.findViewById(R.id.ivLocation).performClick();
        for (int expected : new int[]{1, 2}) {
            app.sendBroadcast(new Intent("com.droidteam.weather.location.service"));
            TestSupport.pump(200);
            assertEquals(expected, pager.getCurrentItem());
            // Set back to 2 each round, so any move shows as a change.
            pager.setCurrentItem(2);
        }
        assertNoDialogShowing();
    }

    /**
     * The OneLineGeocoder shadow replaces Geocoder for this test only.
     */
    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void aGeocoderAddressInOneLineNamesThePlaceByItsLastParts() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.41);
        String[] sent = new String[1];
        // The intent carries the fix and a receiver; no activity is involved, only
        // FetchAddressIntentService.
        Intent fetch = new Intent(app, FetchAddressIntentService.class)
                .putExtra("com.briviro.asep.radar.live.LOCATION_DATA_EXTRA", fix)
                .putExtra("com.briviro.asep.radar.live.RECEIVER", new ResultReceiver(null) {
                    // A ResultReceiver with a null handler delivers on the calling thread, so
                    // sent[0] is set before handleIntent returns.
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle data) {
                        sent[0] = resultCode + " " + data.getString("com.briviro.asep.radar.live.RESULT_DATA_KEY");
                    }
                });
        Robolectric.buildIntentService(FetchAddressIntentService.class, fetch).handleIntent();
        // Result code 0 and the last two comma-separated parts: "Alexanderplatz 1, 10178 Berlin,
        // Germany" gives "10178 Berlin, Germany".
        assertEquals("0 10178 Berlin, Germany", sent[0]);
    }

    /** A device geocoder that, like current ones, gives the whole address in line 0. */
    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        /**
         * Replaces getFromLocation; any coordinates give the same single German address.
         */
        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            android.location.Address address = new android.location.Address(Locale.GERMANY);
            address.setAddressLine(0, "Alexanderplatz 1, 10178 Berlin, Germany");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void ipPlaceWhenLocationPermissionIsMissing() throws Exception {
        // No permissions are granted here, so the activity must request them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1004, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Without location access, only the IP lookup can name the place.
        assertTrue(TestSupport.pumpUntil(() -> "Hanoi,Vietnam".equals(TestSupport.title(activity)) && hasTemperature(activity)));
        // After the lookup, getApiKeyFindLocation is set, the current address holds the IP place's
        // latitude, and KEY_CURRENT_LOCATION is on.
        assertFalse(PreferenceHelper.getApiKeyFindLocation(app).isEmpty());
        assertEquals(21.0285, ApplicationModules.getCurrentAddress(app).getGeometry().getLocation().getLat(), 1e-9);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", app));
        assertNoDialogShowing();
    }

    @Test
    public void failedIpLookupTellsTheUser() throws Exception {
        // The property must already be set before this test; on null, replace would throw.
        String ipFind = System.getProperty("ipfind.url");
        // Swapping /me for /nowhere in the path makes the lookup fail.
        System.setProperty("ipfind.url", ipFind.replace("/me", "/nowhere"));
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(TestSupport.pumpUntil(() -> "Detect current location failed.".equals(ShadowToast.getTextOfLatestToast())));
            // A failed lookup must leave no current address stored.
            assertNull(ApplicationModules.getCurrentAddress(app));
            assertNoDialogShowing();
        } finally {
            // Restored in finally, so later tests in the same JVM see the original URL even if an
            // assertion fails.
            System.setProperty("ipfind.url", ipFind);
        }
    }

    @Test
    public void gpsPromptOnlyOnTheFirstRun() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // GPS off with permission granted is the case that brings up the settings prompt.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(isShowingWithTitle(app.getString(R.string.title_gps_settings)));
        // Tearing the first activity down and clearing ShadowDialog's list means the second check
        // sees only dialogs from the second run.
        first.pause().stop().destroy();
        ShadowDialog.reset();

        // Same application, so whatever the first run stored persists, and the prompt must not
        // show again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(isShowingWithTitle(app.getString(R.string.title_gps_settings)));
    }

    private Intent nextStartedService(Class<?> service) {
        // Drains the queue: intents for other services are consumed and lost to later calls, and
        // null comes back once it is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static boolean hasTemperature(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the pager's scroll offset is the one on screen.
            if (page.getLeft() == pager.getScrollX()) {
                TextView temperature = page.findViewById(R.id.tvTemperature);
                // Only that page is checked, and empty text counts as no temperature.
                return temperature != null && temperature.getText().length() > 0;
            }
        }
        return false;
    }

    // Neither the network dialog, the GPS prompt nor the "detecting" progress may be up at the end
    private void assertNoDialogShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any ProgressDialog still showing fails, whatever its text.
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertFalse(isShowingWithTitle(app.getString(R.string.network_not_found)));
        assertFalse(isShowingWithTitle(app.getString(R.string.title_gps_settings)));
    }

    private static boolean isShowingWithTitle(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only support AlertDialogs are matched; their title is read from the appcompat
            // alertTitle view.
            if (dialog.isShowing() && dialog instanceof android.support.v7.app.AlertDialog) {
                TextView titleView = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
                // contentEquals compares the wanted string with whatever CharSequence the title
                // view shows, styled text included.
                if (titleView != null && title.contentEquals(titleView.getText())) {
                    return true;
                }
            }
        }
        return false;
    }
}
