/*
 * Robolectric tests for the daily weather notification. A toggle schedules alarms for hours 6, 12
 * and 18, and AlarmService posts notification 1100 with the saved place's weather.
 * ServiceTests.zoneWhereNowIs fakes the wall clock by switching the default time zone to one where
 * the current time reads as the given hour and minute, so restoreClock puts back the device's zone
 * after each test. The checks cover scheduling from the home toggle, posting only in the first
 * minutes of the alarm's hour, the chosen temperature unit, and removal of the notification once
 * no place is left.
 */
package com.briviro.asep.radar.live.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.briviro.asep.radar.live.MainActivity;
import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.TestSupport;
import com.briviro.asep.radar.live.database.Preference;
import com.briviro.asep.radar.live.database.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9 job 2: the daily weather notification at 06:00, 12:00 and 18:00. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The zone is captured at construction so restoreClock can undo zoneWhereNowIs. Without it, a
     * later test would run with a shifted clock.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @After
    public void restoreClock() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void drawerToggleSchedulesThreeAlarmsAndTheNoonOnePostsThePlacesWeather() throws Exception {
        TestSupport.useStandInServer();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.pager);
        // The test waits for the first page's temperature, so the place and its weather are loaded
        // before the alarm is turned on.
        assertTrue(TestSupport.pumpUntil(() -> ServiceTests.shownTemperature(pager).length() > 0));

        // 14:30: the 06:00 and 12:00 slots are past today, so they start tomorrow.
        TimeZone.setDefault(ServiceTests.zoneWhereNowIs(14, 30));
        // Clicked at 14:30, the schedule still yields one alarm per hour; the test expects exactly
        // 6, 12 and 18 as keys, in that order.
        home.findViewById(R.id.tg_alarm).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        Map<Integer, Intent> alarms = ServiceTests.dailyAlarms(app);
        assertEquals("[6, 12, 18]", alarms.keySet().toString());
        Intent noon = alarms.get(12);

        // 12:02: the alarm's service posts the place's current weather.
        TimeZone.setDefault(ServiceTests.zoneWhereNowIs(12, 2));
        // The noon alarm's own intent is fed to the service, so the hour it carries matches the
        // faked 12:02.
        Robolectric.buildService(AlarmService.class, noon).create().startCommand(0, 1);
        assertTrue(TestSupport.pumpUntil(() -> notifications.getNotification(1100) != null));
        // The title must match the place title on the home screen, and the text must begin with
        // the page's temperature in Celsius.
        assertEquals(ServiceTests.text(home.getWindow().getDecorView(), R.id.tvTitle),
                notifications.getNotification(1100).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(text().startsWith(ServiceTests.shownTemperature(pager) + "°C ("));
    }

    @Test
    public void postsOnlyInTheFirstMinutesOfTheAlarmsHourInTheChosenUnit() throws Exception {
        ServiceTests.savePlace(app);
        // This intent is built directly with HOUR_OF_DAY 12, the extra an alarm intent carries.
        Intent noon = new Intent(app, AlarmService.class).putExtra("HOUR_OF_DAY", 12);

        // No weather stored yet: it is fetched, then posted.
        TimeZone.setDefault(ServiceTests.zoneWhereNowIs(12, 5));
        AlarmService service = Robolectric.buildService(AlarmService.class, noon).create().get();
        // onHandleIntent is called directly instead of through startCommand, so the same service
        // instance can be fed several intents in turn.
        service.onHandleIntent(noon);
        assertTrue(TestSupport.pumpUntil(() -> notifications.getNotification(1100) != null));
        // A stored temperature of 68 °F reads as 20 in Celsius, since (68 − 32) × 5 / 9 = 20; both
        // readings are checked below.
        ServiceTests.setTemperature(app, 68);

        // {hour, minute, intent}: too late in the hour, another hour, no hour given.
        Object[][] quiet = {{12, 6, noon}, {13, 2, noon}, {12, 2, new Intent(app, AlarmService.class)}};
        // Each case cancels every notification first, so a null afterwards means this call posted
        // nothing: minute 6 is past the posting window, hour 13 is not the alarm's hour, and an
        // intent without the hour is ignored.
        for (Object[] at : quiet) {
            manager.cancelAll();
            TimeZone.setDefault(ServiceTests.zoneWhereNowIs((Integer) at[0], (Integer) at[1]));
            service.onHandleIntent((Intent) at[2]);
            assertNull(at[0] + ":" + at[1], notifications.getNotification(1100));
        }

        // At 12:00 the stored value posts as 20°C. After the Fahrenheit key is saved, the same
        // call posts 68°F, so the unit is read again on every call.
        TimeZone.setDefault(ServiceTests.zoneWhereNowIs(12, 0));
        service.onHandleIntent(noon);
        assertTrue(text().startsWith("20°C ("));
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        service.onHandleIntent(noon);
        assertTrue(text().startsWith("68°F ("));

        // With no place left, the earlier notification is taken away.
        Preference.removeDataBase(app, 0);
        service.onHandleIntent(noon);
        assertNull(notifications.getNotification(1100));
    }

    /**
     * Reads the text of notification 1100. It throws if nothing is posted, so callers use it only
     * after a post.
     */
    private String text() {
        return notifications.getNotification(1100).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
