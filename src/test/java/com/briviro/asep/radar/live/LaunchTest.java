/*
 * Checks that starting the app through its launcher intent ends on a pager page showing the title,
 * location label and a temperature that matches the weather data. The test points the app at the
 * local StubServer and resolves the launch activity from the package manager. It builds that
 * activity with Robolectric and pumps the main looper until the current page has temperature and
 * humidity text. It then compares the shown temperature with a value it derives itself and checks
 * that the page's scroll view sits at its top.
 */
package com.briviro.asep.radar.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briviro.asep.radar.live.adapter.WeatherPagerAdapter;
import com.briviro.asep.radar.live.database.ApplicationModules;
import com.briviro.asep.radar.live.models.weather.WeatherEntity;
import com.briviro.asep.radar.live.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 5, job 1: the app started as a launcher starts it shows the current place's weather. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class LaunchTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherIntentShowsTheCurrentPlaceAndItsTemperatureAtTheTop() throws Exception {
        // Must run before the activity is built, because the system properties it sets decide
        // where the app's first requests go.
        TestSupport.useStandInServer();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // Loads whatever class the launch intent names instead of using MainActivity directly, so
        // the check covers the launcher's path and not just one activity.
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        TextView title = activity.findViewById(R.id.tvTitle);
        // pumpUntil gives up after 20 s and returns false. text returns "" while page is still
        // null, so the condition can be evaluated before the adapter has created its fragment
        // views.
        assertTrue(TestSupport.pumpUntil(() -> pager.getAdapter() != null
                && text(page(pager), R.id.tvTemperature).length() > 0 && text(page(pager), R.id.tvHumidity).length() > 0));

        assertEquals("Hanoi,Vietnam", title.getText().toString());
        assertEquals("Detect", text(activity.getWindow().getDecorView(), R.id.ivLocation));
        // Asks for the weather at these coordinates again to learn the raw temperature the server
        // reported, which WeatherUtils then converts from Fahrenheit.
        WeatherEntity shown = ApplicationModules.getInstance().getWeatherData(app, 21.0285, 105.8542);
        long celsius = Math.round(WeatherUtils.fahrenheitToCelsius(shown.getCurrently().getTemperature()));
        // The expected text zero-pads only one-digit positive values. A conversion rounding to 7
        // expects "07", while 0, negatives such as -3 and values from 10 up are expected unpadded.
        assertEquals((celsius > 0 && celsius < 10 ? "0" : "") + celsius, text(page(pager), R.id.tvTemperature));
        // The page opens at its top, where the temperature is, not scrolled down to a strip
        TestSupport.pump(500);
        // A scrollY of 0 means the scroll view has no vertical offset after the half second of
        // settling.
        assertEquals(0, ((ScrollView) page(pager).findViewById(R.id.scrollWeather)).getScrollY());
    }

    private static View page(ViewPager pager) {
        // Takes the fragment at the pager's current index. Its getView is null until that
        // fragment's view exists, and text handles that case.
        return ((WeatherPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static String text(View page, int id) {
        return page == null ? "" : ((TextView) page.findViewById(id)).getText().toString();
    }
}
