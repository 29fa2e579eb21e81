/*
 * Robolectric tests for MainActivity's home pager of HomeWeatherFragment pages, on a 360x740dp
 * screen. launch saves the given places, builds MainActivity and waits until the first page shows
 * weather. The view and text helpers always read from the fragment at the pager's current item.
 * Expected values come from the entity that ApplicationModules has cached for that place, put
 * through the same conversions the screen uses. The pager carries a copy of the last page before
 * the first one and a copy of the first page after the last one, so swipeTo waits for the page the
 * pager finally settles on.
 */
package com.briviro.asep.radar.live.fragments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briviro.asep.radar.live.MainActivity;
import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.TestSupport;
import com.briviro.asep.radar.live.adapter.WeatherPagerAdapter;
import com.briviro.asep.radar.live.database.ApplicationModules;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.models.weather.DataDay;
import com.briviro.asep.radar.live.models.weather.DataHour;
import com.briviro.asep.radar.live.models.weather.WeatherEntity;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.weather.CirclePageIndicator;
import com.briviro.asep.radar.live.weather.WeatherConstants;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.utility.UtilsLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the home pager's pages, pull-to-refresh, strips and charts, the full lists and one day's hours. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class HomeWeatherFragmentTest {

    /**
     * Set by launch; theOnlyPageTakesItsBannersWhenHomeComesBack sets pager itself.
     */
    private MainActivity activity;
    private ViewPager pager;

    /**
     * HANOI is never saved by launch. It is read from the cache because the first page, the
     * current place titled "Hanoi,Vietnam", shows it.
     */
    private static final double[] HANOI = {21.0285, 105.8542}, BERLIN = {52.52, 13.405}, LONDON = {51.5074, -0.1278},
            SAIGON = {10.8231, 106.6297};

    /** Saves the given places, launches the app and waits for the first page's weather. */
    private void launch(String... saved) throws Exception {
        TestSupport.useStandInServer();
        for (String name : saved) {
            // Picks coordinates by name prefix, and any other name gets LONDON.
            double[] at = name.startsWith("Berlin") ? BERLIN : name.startsWith("Ho Chi") ? SAIGON : LONDON;
            TestSupport.savePlace(RuntimeEnvironment.getApplication(), name, at[0], at[1]);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = activity.findViewById(R.id.pager);
        // Both parts are needed: the adapter is set later than the activity starts, and humidity
        // text appears only once weather has loaded into the page.
        assertTrue(TestSupport.pumpUntil(() -> pager.getAdapter() != null && text(R.id.tvHumidity).length() > 0));
    }

    private HomeWeatherFragment fragment() {
        // Asks the adapter for the current item's fragment; the cast fails on a page that is not a
        // HomeWeatherFragment.
        return (HomeWeatherFragment) ((WeatherPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private <T extends View> T view(int id) {
        // Returns null before the fragment's view exists, so text() gives "" and pumpUntil keeps
        // waiting instead of throwing.
        return fragment().getView() == null ? null : fragment().getView().<T>findViewById(id);
    }

    private String text(int id) {
        TextView view = view(id);
        return view == null ? "" : view.getText().toString();
    }

    private WeatherEntity cached(double[] at) {
        return ApplicationModules.getInstance().getWeatherData(activity, at[0], at[1]);
    }

    private static String celsius(double fahrenheit) {
        long c = Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit));
        // Pads one-digit positive values, so 41°F gives 5 and then "05"; 0 and negatives get no
        // zero.
        return (c > 0 && c < 10 ? "0" : "") + c;
    }

    /** Scrolls the pager to the page as a swipe ends (a settling scroll), until it rests on the expected page. */
    private void swipeTo(int page, int restsOn) throws Exception {
        pager.setCurrentItem(page);
        assertTrue(TestSupport.pumpUntil(() -> {
            // Advances the settling scroll on each pump. Landing on an end copy makes the pager
            // jump to the real page, which is why restsOn can differ from page.
            pager.computeScroll();
            return pager.getCurrentItem() == restsOn;
        }));
    }

    /** The indicator's dot drawn filled, counted among the dots it draws. */
    private int filledDot() {
        // dots[0] counts circles drawn and dots[1] keeps the index of the last filled one; -1
        // means none was filled.
        final int[] dots = {0, -1};
        ((CirclePageIndicator) activity.findViewById(R.id.indicatorHome)).draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                if (paint.getStyle() == Paint.Style.FILL) {
                    dots[1] = dots[0];
                }
                dots[0]++;
            }
        });
        // There is one dot per address, not per pager item, so the end copies get no dot.
        assertEquals(((WeatherPagerAdapter) pager.getAdapter()).getAddressCount(), dots[0]);
        return dots[1];
    }

    @Test
    public void pagesShowEachPlaceInOrderAndWrapAround() throws Exception {
        launch("Berlin, Germany", "London, United Kingdom");
        // current place, the saved ones, the ad page; a copy of the last and the first at the ends
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Hanoi,Vietnam", TestSupport.title(activity));
        // Dots count real pages only, so pager item 1 is dot 0.
        assertEquals(0, filledDot());

        swipeTo(2, 2);
        assertTrue(TestSupport.pumpUntil(() -> text(R.id.tvHumidity).length() > 0));
        assertEquals("Berlin, Germany", TestSupport.title(activity));
        assertEquals(1, filledDot());
        WeatherEntity berlin = cached(BERLIN);
        assertEquals(celsius(berlin.getCurrently().getTemperature()), text(R.id.tvTemperature));
        DataDay today = berlin.getDaily().getData().get(0);
        // The max and min labels are rounded Celsius without the padding that celsius() adds.
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax()))), text(R.id.tvMaxTemperature));
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin()))), text(R.id.tvMinTemperature));
        // Humidity is a fraction shown as a rounded percent; for example, 0.634 is shown as 63%.
        assertEquals(Math.round(berlin.getCurrently().getHumidity() * 100) + "%", text(R.id.tvHumidity));
        assertEquals(String.valueOf(Math.round(berlin.getCurrently().getWindSpeed())), text(R.id.tvWindSpeed));
        assertEquals(berlin.getCurrently().getSummary(), text(R.id.tvSummary));
        for (int id : new int[]{R.id.tvWillHome, R.id.tvDewPoint, R.id.tvPressure, R.id.tvWind, R.id.tvPrecipitation,
                R.id.tvPreciProbability, R.id.tvUvIndex, R.id.tvCloudCover, R.id.tvDate, R.id.tvHour, R.id.tvSunrise, R.id.tvSunset}) {
            // The resource entry name is the failure message, so a failing assertion names the
            // empty view.
            assertFalse(activity.getResources().getResourceEntryName(id), text(id).isEmpty());
        }
        ImageView background = activity.findViewById(R.id.ivHome);
        // Compares the background's source resource ID with the one chosen for the current icon.
        assertEquals(WeatherUtils.getBackgroundResource(berlin.getCurrently().getIcon()),
                shadowOf(background.getDrawable()).getCreatedFromResId());

        // before the first page: the copy of the last page (the ad page), then its real page
        swipeTo(1, 1);
        // Item 0 copies the last page, the ad page at item 4, so the pager settles there and dot 3
        // is filled.
        swipeTo(0, 4);
        assertEquals(activity.getString(R.string.txt_advertisement), TestSupport.title(activity));
        assertEquals(3, filledDot());
        // past the last page: the copy of the first, then the first page itself
        swipeTo(5, 1);
        assertEquals("Hanoi,Vietnam", TestSupport.title(activity));
        assertEquals(0, filledDot());
    }

    @Test
    public void theOnlyPageTakesItsBannersWhenHomeComesBack() throws Exception {
        // After the first run the user turned the current place off and saved none: the ad page is the only page.
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, RuntimeEnvironment.getApplication());
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, RuntimeEnvironment.getApplication());
        TestSupport.useStandInServer();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        pager = home.get().findViewById(R.id.pager);
        TestSupport.pump(2000); // the pager is built 1 s and the ads load 1.5 s after the start
        // Only the ad page remains, and no end copies are added for a single page.
        assertEquals(1, pager.getAdapter().getCount());
        // Pausing and resuming mimics coming back to the home screen.
        home.pause().resume();
        View page = ((HomeWeatherFragment) ((WeatherPagerAdapter) pager.getAdapter()).getItem(0)).getView();
        // On resume the static top banner view is moved into the only page's native container.
        assertSame(page.findViewById(R.id.ll_native_home_page), WeatherConstants.topBannerView.getParent());
    }

    @Test
    public void pullToRefreshReloadsOnlyOldDataAndTellsWhenOffline() throws Exception {
        launch();
        SwipeRefreshLayout refresh = view(R.id.swipe_refresh_layout);
        // The pull gesture is not simulated; the private listener is fetched by reflection and
        // called directly. A renamed field in the support library would throw NoSuchFieldException
        // here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pulled = (SwipeRefreshLayout.OnRefreshListener) listener.get(refresh);

        // fresh data: nothing to load, the spinner stops at once
        WeatherEntity entity = cached(HANOI);
        // The data has just been loaded, so nothing is fetched and the spinner is already off on
        // return.
        pulled.onRefresh();
        assertFalse(refresh.isRefreshing());

        // data older than 15 minutes is loaded again
        long old = System.currentTimeMillis() - 20 * 60 * 1000;
        entity.setUpdatedTime(old);
        // The cache is re-saved with the older time because the refresh reads the entity's age
        // from the cache.
        ApplicationModules.getInstance().saveWeatherData(activity, HANOI[0], HANOI[1], entity);
        pulled.onRefresh();
        assertTrue(refresh.isRefreshing());
        assertTrue(TestSupport.pumpUntil(() -> !refresh.isRefreshing()));
        // An updated time more than 15 minutes after the old one shows that a new fetch was saved.
        assertTrue(cached(HANOI).getUpdatedTime() > old + 15 * 60 * 1000);

        // entity still holds the 20-minute-old time set above, so the cached entry is stale again
        // before going offline.
        ApplicationModules.getInstance().saveWeatherData(activity, HANOI[0], HANOI[1], entity);
        // With no active network the refresh stops at once and only shows the toast.
        shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pulled.onRefresh();
        assertFalse(refresh.isRefreshing());
        assertEquals(activity.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stripsAndChartsShowTheHoursAndDays() throws Exception {
        launch();
        WeatherEntity entity = cached(HANOI);
        int hours = entity.getHourly().getData().size();
        RecyclerView hourStrip = view(R.id.rvHour);
        assertEquals(hours, hourStrip.getAdapter().getItemCount());
        // The first hour's rain chance is its probability times 100, rounded, plus %.
        assertEquals(Math.round(entity.getHourly().getData().get(0).getPrecipProbability() * 100) + "%",
                ((TextView) hourStrip.getChildAt(0).findViewById(R.id.tvRainChanceValue)).getText().toString());
        LineChart line = view(R.id.line_chart_hourly);
        // The chart gets its data later than the strip, hence the wait.
        assertTrue(TestSupport.pumpUntil(() -> line.getData() != null));
        ILineDataSet temperatures = ((LineData) line.getData()).getDataSetByIndex(0);
        assertEquals(hours, temperatures.getEntryCount());
        // Chart entries hold rounded Celsius; hour 5 is checked against its own Fahrenheit value.
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(entity.getHourly().getData().get(5).getTemperature())),
                temperatures.getEntryForIndex(5).getY(), 0);

        int days = entity.getDaily().getData().size();
        RecyclerView dayStrip = view(R.id.rvDay);
        RecyclerView bars = view(R.id.rvChartDaily);
        assertEquals(days, dayStrip.getAdapter().getItemCount());
        assertEquals(days, bars.getAdapter().getItemCount());
        // the widest min/max range gets the full bar height; each bar is labelled with its max and min
        int widest = 0, widestRange = -1;
        for (int i = 0; i < days; i++) {
            DataDay day = entity.getDaily().getData().get(i);
            // The range uses truncating int casts, as the bar labels do, not rounding.
            int range = Math.abs((int) WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()) - (int) WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()));
            // A strict > keeps the first day on ties.
            if (range > widestRange) {
                widest = i;
                widestRange = range;
            }
        }
        View bar = bars.getLayoutManager().findViewByPosition(widest);
        // The widest range gets the full height of 165dp, converted to pixels.
        int full = UtilsLib.convertDPtoPixel(activity, 165);
        assertEquals(full, bar.findViewById(R.id.iv_chart_item_daily).getLayoutParams().height);
        DataDay day = entity.getDaily().getData().get(widest);
        assertEquals((int) WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()) + "\u1D52",
                ((TextView) bar.findViewById(R.id.tv_temp_max)).getText().toString());
    }

    @Test
    public void moreHoursAndMoreDaysOpenTheFullListsAndBackReturns() throws Exception {
        launch();
        WeatherEntity entity = cached(HANOI);
        // The full hourly list replaces the pager inside the same activity, and back removes it.
        view(R.id.llMoreHour).performClick();
        TestSupport.pump(200);
        ListView hours = activity.findViewById(R.id.lvHour);
        assertEquals(entity.getHourly().getData().size(), hours.getAdapter().getCount());
        assertEquals("Hanoi,Vietnam", ((TextView) activity.findViewById(R.id.tv_address_name)).getText().toString());
        activity.onBackPressed();
        TestSupport.pump(200);
        assertNull(activity.findViewById(R.id.lvHour));
        assertTrue(pager.isShown());

        view(R.id.llMoreDay).performClick();
        TestSupport.pump(200);
        ListView days = activity.findViewById(R.id.lvDay);
        assertEquals(entity.getDaily().getData().size(), days.getAdapter().getCount());
        // the list's up arrow
        android.support.v7.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar_daily);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The up arrow is found as the toolbar's ImageButton child and clicked.
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        TestSupport.pump(200);
        assertNull(activity.findViewById(R.id.lvDay));
        assertTrue(pager.isShown());
        assertEquals("Hanoi,Vietnam", TestSupport.title(activity));
    }

    @Test
    public void tappingADayShowsItsHoursFromTheServerThenFromTheCache() throws Exception {
        launch("Ho Chi Minh City");
        RecyclerView days = view(R.id.rvDay);
        // Tapping the third day loads its hours from the server and stores them under the place
        // and the day's start time.
        days.getChildAt(2).performClick();
        assertTrue(TestSupport.pumpUntil(() -> {
            ListView list = activity.findViewById(R.id.lvHour);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        }));
        long dayStart = cached(HANOI).getDaily().getData().get(2).getTime();
        WeatherEntity stored = ApplicationModules.getInstance().getHourlyWeatherData(activity, HANOI[0], HANOI[1], dayStart);
        assertNotNull(stored);
        ListView list = activity.findViewById(R.id.lvHour);
        // One day's list has 24 hours, and the first hour starts at the day's start time.
        assertEquals(24, list.getAdapter().getCount());
        assertEquals(dayStart, stored.getHourly().getData().get(0).getTime());
        activity.onBackPressed();
        TestSupport.pump(200);

        // the same day again, with the server gone: the hours come from the cache
        System.setProperty("weatherapi.url", "http://127.0.0.1:1/api.php");
        ((RecyclerView) view(R.id.rvDay)).getChildAt(2).performClick();
        TestSupport.pump(200);
        assertEquals(24, ((ListView) activity.findViewById(R.id.lvHour)).getAdapter().getCount());
        activity.onBackPressed();
        TestSupport.pump(200);

        // a second place in the same time zone, so the same day's time: its own hours
        TestSupport.useStandInServer();
        swipeTo(2, 2);
        assertTrue(TestSupport.pumpUntil(() -> cached(SAIGON) != null && text(R.id.tvHumidity).length() > 0));
        // Both places share this day's start time, so the hourly cache must be keyed by place as
        // well.
        assertEquals(dayStart, cached(SAIGON).getDaily().getData().get(2).getTime());
        ((RecyclerView) view(R.id.rvDay)).getChildAt(2).performClick();
        assertTrue(TestSupport.pumpUntil(() -> ApplicationModules.getInstance().getHourlyWeatherData(activity, SAIGON[0], SAIGON[1], dayStart) != null));
        TestSupport.pump(200);
        double shown = ((DataHour) ((ListView) activity.findViewById(R.id.lvHour)).getAdapter().getItem(0)).getHumidity();
        assertEquals(ApplicationModules.getInstance().getHourlyWeatherData(activity, SAIGON[0], SAIGON[1], dayStart).getHourly().getData().get(0).getHumidity(), shown, 0);
        // Differing humidity shows that Saigon's own hours are listed, not Hanoi's stored ones.
        assertTrue(shown != stored.getHourly().getData().get(0).getHumidity());
    }
}
