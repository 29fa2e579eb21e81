/*
 * Robolectric tests for RadarActivity, opened from MainActivity or started directly. They check
 * the WebView's last loaded URL, the on-screen labels and the results the radar sends back.
 * savePlaces seeds three saved places before each test, and their order fixes every next, previous
 * and remove-by-index expectation below. Every activity is built through start(), which records
 * its controller so destroy() can pause, stop and destroy each one after the test. The small
 * helpers read the shown pager page, the WebView URL and TextView text.
 */
package com.briviro.asep.radar.live.activities.radar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.briviro.asep.radar.live.MainActivity;
import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.TestSupport;
import com.briviro.asep.radar.live.activities.MyLocationActivity;
import com.briviro.asep.radar.live.database.Preference;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.util.radar.RadarTypeUtils.RadarType2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    private Context app;
    /**
     * Filled only by start(), in start order; an activity built any other way is never torn down
     * by destroy().
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void savePlaces() throws Exception {
        // Runs before any activity starts, because host() reads the same weatherapi.url property
        // later.
        TestSupport.useStandInServer();
        app = RuntimeEnvironment.getApplication();
        // Not a first run, so the home screen shows just the saved places.
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, app);
        // Saved in this order, these places sit at indexes 0, 1 and 2. So next from Paris is
        // Berlin, previous from Paris wraps to Rome, and removeDataBase(app, 2) then (app, 1)
        // leaves only Paris.
        TestSupport.savePlace(app, "Paris, France", 48.8566, 2.3522);
        TestSupport.savePlace(app, "Berlin, Germany", 52.52, 13.405);
        TestSupport.savePlace(app, "Rome, Italy", 41.9028, 12.4964);
    }

    @After
    public void destroy() {
        // The setting notifiers are static: destroyed screens leave them.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    /** Job: a page's radar button opens the radar for that place; type pick, next, back to home. */
    @Test
    public void radarButtonOpensRadarOfThePageAndBackShowsThePlace() throws Exception {
        // startMain returns only after a pager page has been laid out at the scroll position, so
        // shownPage cannot be null here.
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.pager);
        shownPage(pager).findViewById(R.id.btn_radar_address).performClick();
        // Robolectric records the for-result launch instead of running it; its intent and request
        // code are what the radar and the later receiveResult use.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(888, request.requestCode);

        RadarActivity radar = start(RadarActivity.class, request.intent);
        // Expected URL: the API host, then /radar, the saved type (TEMPERATURE when none is
        // saved), Paris's lat and lng, and the C and Mph unit settings.
        assertEquals(host() + "/radar?type=TEMPERATURE&lat=48.8566&lng=2.3522&temperature=C&wind=Mph", url(radar));
        assertEquals("Paris, France", text(radar, R.id.tv_address_radar));
        assertEquals("Temperature", text(radar, R.id.tv_type_radar));

        radar.findViewById(R.id.btn_drop_menu_radar).performClick();
        // Menu row 1 maps to WIND, since rows follow the RadarType2 order checked in
        // radarTypesRoundTripThroughMenuPreferenceUrlAndTitle.
        pickType(radar, 1);
        assertEquals("WIND", PreferenceHelper.getRadarType(app));
        assertEquals("Wind", text(radar, R.id.tv_type_radar));
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        assertEquals("Next place", text(radar, R.id.iv_next_radar));
        radar.findViewById(R.id.iv_next_radar).performClick();
        // Next keeps the picked WIND type and moves to index 1, Berlin.
        assertEquals(host() + "/radar?type=WIND&lat=52.52&lng=13.405&temperature=C&wind=Mph", url(radar));

        radar.onBackPressed();
        assertTrue(radar.isFinishing());
        // Results are not delivered automatically under Robolectric, so the radar's result code
        // and intent are passed to main by hand.
        shadowOf(main).receiveResult(request.intent, shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
        // Gives main time to move its pager to the returned place before the title is read.
        TestSupport.pump(300);
        assertEquals("Berlin, Germany", text(main, R.id.tvTitle));
    }

    /** MainActivity's ADDRESS_ID picks the same place in the radar (home drawer row, third page). */
    @Test
    public void drawerRowOpensTheRadarOfTheShownPage() throws Exception {
        MainActivity main = startMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        TestSupport.pump(300);
        main.findViewById(R.id.llWeatherRadar).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // ADDRESS_ID carries the page's coordinates as one "lat,lng" string.
        assertEquals("41.9028,12.4964", intent.getStringExtra("ADDRESS_ID"));

        RadarActivity radar = start(RadarActivity.class, intent);
        assertEquals("Rome, Italy", text(radar, R.id.tv_address_radar));
        // The surrounding & signs keep a longer coordinate from matching by prefix.
        assertTrue(url(radar).contains("&lat=41.9028&lng=12.4964&"));
    }

    /** The menu's types, the saved string, the URL's type and the title are the same names. */
    @Test
    public void radarTypesRoundTripThroughMenuPreferenceUrlAndTitle() throws Exception {
        // An intent without extras opens the first saved place with the saved radar type.
        RadarActivity radar = start(RadarActivity.class, new Intent(app, RadarActivity.class));
        assertTrue(url(radar).contains("?type=TEMPERATURE&"));
        RadarType2[] types = RadarType2.values();
        // The menu is reopened on every pass because picking a type hides it, as the first test
        // asserts.
        for (int i = 0; i < types.length; i++) {
            radar.findViewById(R.id.btn_drop_menu_radar).performClick();
            TestSupport.pump(100);
            RecyclerView menu = radar.findViewById(R.id.rv_drop_menu);
            // One row per RadarType2 constant, so row i stands for types[i].
            assertEquals(types.length, menu.getChildCount());
            // The tile label is read before the click, because the radar title must then show that
            // same label.
            String tile = ((TextView) menu.getChildAt(i).findViewById(R.id.tv_type_map_radar)).getText().toString();
            pickType(radar, i);
            assertEquals(types[i].name(), PreferenceHelper.getRadarType(app));
            assertEquals(tile, text(radar, R.id.tv_type_radar));
            assertTrue(url(radar).contains("?type=" + types[i].name() + "&"));
        }
        // A new radar screen starts on the saved type.
        RadarActivity again = start(RadarActivity.class, new Intent(app, RadarActivity.class));
        // The loop's last pick is the final RadarType2 constant, which this assertion expects to
        // be WAVES.
        assertEquals("Waves", text(again, R.id.tv_type_radar));
        assertTrue(url(again).contains("?type=WAVES&"));
    }

    @Test
    public void previousAndNextWrapAroundThePlaces() throws Exception {
        // The screen opens on index 0, Paris. Previous from there wraps to the last place, and
        // next from the last wraps back to the first.
        RadarActivity radar = start(RadarActivity.class, new Intent(app, RadarActivity.class));
        assertEquals("Paris, France", text(radar, R.id.tv_address_radar));
        radar.findViewById(R.id.iv_previous_radar).performClick();
        assertEquals("Rome, Italy", text(radar, R.id.tv_address_radar));
        assertTrue(url(radar).contains("&lat=41.9028&lng=12.4964&"));
        radar.findViewById(R.id.iv_next_radar).performClick();
        assertEquals("Paris, France", text(radar, R.id.tv_address_radar));
        radar.findViewById(R.id.iv_next_radar).performClick();
        assertEquals("Berlin, Germany", text(radar, R.id.tv_address_radar));

        // With one place there is nothing to step through.
        Preference.removeDataBase(app, 2);
        // Index 2 goes first so that index 1 still names Berlin. In the other order the list would
        // shrink to two entries before index 2 was removed.
        Preference.removeDataBase(app, 1);
        // A new screen is needed because the place list is read when the radar starts.
        RadarActivity single = start(RadarActivity.class, new Intent(app, RadarActivity.class));
        assertEquals(View.GONE, single.findViewById(R.id.iv_next_radar).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.iv_previous_radar).getVisibility());
    }

    @Test
    public void legendTogglesAndFollowsTheTemperatureUnit() throws Exception {
        RadarActivity radar = start(RadarActivity.class, new Intent(app, RadarActivity.class));
        // The legend starts in °C, matching temperature=C in the URL.
        assertEquals("\u00b0 C", text(radar, R.id.tv_type_temperate_radar));
        radar.findViewById(R.id.btn_menu_chart_radar).performClick();
        // The chart button hides the legend with INVISIBLE rather than GONE, and a second click
        // shows it again.
        assertEquals(View.INVISIBLE, radar.findViewById(R.id.view_temperature_radar).getVisibility());
        radar.findViewById(R.id.btn_menu_chart_radar).performClick();
        assertEquals(View.VISIBLE, radar.findViewById(R.id.view_temperature_radar).getVisibility());

        // The radar drawer's unit switch reloads the temperature radar in °F.
        radar.findViewById(R.id.tgTemperature).performClick();
        TestSupport.pump(100);
        assertEquals("\u00b0 F", text(radar, R.id.tv_type_temperate_radar));
        assertTrue(url(radar).contains("&temperature=F&"));
        RecyclerView rows = radar.findViewById(R.id.rv_temperature_radar);
        // The legend rows are rebuilt in the new unit; only the first row's left label is checked.
        assertEquals("113", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_temperature_chart_left)).getText().toString());
    }

    /** Radar drawer: Home returns the first place, Manage locations picks a place, Forecast returns the shown one. */
    @Test
    public void drawerAndForecastButtonLeaveWithThePlace() throws Exception {
        RadarActivity radar = start(RadarActivity.class, new Intent(app, RadarActivity.class));
        // Manage locations opens MyLocationActivity for a result.
        radar.findViewById(R.id.llLocation).performClick();
        IntentForResult places = shadowOf(radar).getNextStartedActivityForResult();
        assertEquals(MyLocationActivity.class.getName(), places.intent.getComponent().getClassName());
        // A RESULT_OK carrying KEY_FORMATTED_ADDRESS selects the saved place with that name, and
        // the URL then takes its coordinates.
        shadowOf(radar).receiveResult(places.intent, Activity.RESULT_OK,
                new Intent().putExtra("KEY_FORMATTED_ADDRESS", "Rome, Italy"));
        assertEquals("Rome, Italy", text(radar, R.id.tv_address_radar));
        assertTrue(url(radar).contains("&lat=41.9028&lng=12.4964&"));

        // The forecast button puts the shown place's name in the result as ADDRESS_NAME.
        radar.findViewById(R.id.iv_switch_weather).performClick();
        assertEquals("Rome, Italy", shadowOf(radar).getResultIntent().getStringExtra("ADDRESS_NAME"));

        RadarActivity other = start(RadarActivity.class, new Intent(app, RadarActivity.class));
        other.findViewById(R.id.iv_next_radar).performClick();
        // Home finishes with the first place, Paris, even after next moved this screen to Berlin.
        other.findViewById(R.id.llHome).performClick();
        assertTrue(other.isFinishing());
        assertEquals("Paris, France", shadowOf(other).getResultIntent().getStringExtra("ADDRESS_NAME"));
    }

    // ---- helpers ----

    private <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        // setup() runs create, start, resume and visible. The controller is recorded before
        // pumping, so it is torn down even if the pump throws.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        // Lets work posted during startup run before the caller reads views.
        TestSupport.pump(100);
        return c.get();
    }

    private MainActivity startMain() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        ViewPager pager = main.findViewById(R.id.pager);
        // pumpUntil returns false if no page appears in time, and that fails the test.
        assertTrue(TestSupport.pumpUntil(() -> shownPage(pager) != null));
        return main;
    }

    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page is shown when its left edge equals the pager's scrollX. Children without a
            // radar button are skipped, and null means nothing is laid out there yet.
            if (page.getLeft() == pager.getScrollX() && page.findViewById(R.id.btn_radar_address) != null) return page;
        }
        return null;
    }

    private static void pickType(Activity radar, int index) throws Exception {
        // Lets the opened menu lay out its rows; getChildAt only counts laid-out rows, so an index
        // matches a menu position only while every row is laid out.
        TestSupport.pump(100);
        RecyclerView menu = radar.findViewById(R.id.rv_drop_menu);
        menu.getChildAt(index).findViewById(R.id.view_type_radar_item).performClick();
    }

    private static String host() {
        // Builds the radar URL base by cutting /api.php from the API URL. It needs weatherapi.url
        // to be set, because replace on a null result throws.
        return System.getProperty("weatherapi.url").replace("/api.php", "");
    }

    private static String url(Activity radar) {
        // The last URL loaded, so each reload triggered by a pick, next or unit change shows up
        // here.
        return shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
