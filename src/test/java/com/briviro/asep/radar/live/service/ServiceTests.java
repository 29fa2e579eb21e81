/*
 * Helpers that the lock-screen and notification tests share. They save the one test place and
 * rewrite its cached forecast through a JSON tree, so any field can be changed by name. They also
 * read texts off views, collect and check the daily AlarmService alarms, and build a time zone in
 * which the wall clock shows a chosen time.
 */
package com.briviro.asep.radar.live.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.TestSupport;
import com.briviro.asep.radar.live.database.ApplicationModules;
import com.briviro.asep.radar.live.models.weather.WeatherEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the lock-screen and notification tests. */
final class ServiceTests {

    /**
     * Coordinates used both by savePlace and as the cache key in editCache; the two must agree, or
     * the edited cache would belong to a different place.
     */
    static final double LAT = 59.91, LNG = 10.75;

    private ServiceTests() {
    }

    /** The user's one saved place, Oslo, with the stand-in server answering for it. */
    static void savePlace(Context context) throws Exception {
        TestSupport.useStandInServer();
        TestSupport.savePlace(context, "Oslo, Norway", LAT, LNG);
    }

    /** Gives the app's cached forecast of the place known values (°F), stamped as just fetched. */
    static void editCache(Context context, Consumer<JsonObject> change) {
        Gson gson = new Gson();
        // The cached entity is turned into a JsonObject so the change can address fields by their
        // JSON names, and is then read back into a WeatherEntity.
        JsonObject json = gson.toJsonTree(ApplicationModules.getInstance().getWeatherData(context, LAT, LNG)).getAsJsonObject();
        change.accept(json);
        WeatherEntity edited = gson.fromJson(json, WeatherEntity.class);
        edited.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.getInstance().saveWeatherData(context, LAT, LNG, edited);
    }

    static void setTemperature(Context context, double fahrenheit) {
        // The value goes into currently.temperature and is in °F; the app converts it for display.
        editCache(context, json -> json.getAsJsonObject("currently").addProperty("temperature", fahrenheit));
    }

    /** The temperature on the home page in view. */
    static String shownTemperature(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page in view is the child whose left edge equals the pager's scroll offset.
            if (page.getLeft() == pager.getScrollX()) {
                return text(page, R.id.tvTemperature);
            }
        }
        // An empty string means no page is in view yet, which keeps pumpUntil callers waiting.
        return "";
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The scheduled daily alarms by hour, one each: every one starts AlarmService on its full hour
     * within the next day and repeats daily.
     */
    static Map<Integer, Intent> dailyAlarms(Context context) {
        // A TreeMap returns the hours in ascending order.
        Map<Integer, Intent> byHour = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmService.class.getName(), intent.getComponent().getClassName());
            Calendar trigger = Calendar.getInstance();
            trigger.setTimeInMillis(alarm.triggerAtTime);
            // The HOUR_OF_DAY extra must match the hour at which the alarm fires in the default
            // time zone.
            assertEquals(intent.getIntExtra("HOUR_OF_DAY", -1), trigger.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, trigger.get(Calendar.MINUTE));
            // Each first trigger must lie within the next 24 hours, strictly after now.
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            assertTrue(alarm.triggerAtTime < System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            // put returns null only for a new hour, so two alarms for the same hour fail the test.
            assertNull(byHour.put(trigger.get(Calendar.HOUR_OF_DAY), intent));
        }
        return byHour;
    }

    /** A default time zone in which the wall clock reads hour:minute right now. */
    static TimeZone zoneWhereNowIs(int hour, int minute) {
        long day = 24 * 3600 * 1000L;
        // Takes the target minute of the day minus the current UTC time of the day, modulo one
        // day. For example, with 08:30 wanted at 10:00 UTC the difference is -1.5 h, which
        // floorMod turns into 22.5 h.
        long offset = Math.floorMod((hour * 60 + minute) * 60000L - System.currentTimeMillis() % day, day);
        // An offset over half a day becomes negative (22.5 h gives -1.5 h), keeping the zone
        // offset within ±12 hours.
        return new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Test");
    }
}
