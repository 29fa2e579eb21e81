/*
 * Drives the ongoing temperature notification from the user's toggle down to the posted
 * notification, under Robolectric. The first test turns the drawer toggle on and checks the
 * preference, the half-hour repeating alarm and the immediate service start. It then runs that
 * started intent and compares the notification with the temperature and place shown on the home
 * page, and turns the toggle off again to check that everything is removed. The second test
 * rewrites the cached temperature case by case and checks the notification's icon level, icon and
 * text for both units.
 */
package com.briviro.asep.radar.live.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.briviro.asep.radar.live.MainActivity;
import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.TestSupport;
import com.briviro.asep.radar.live.database.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static com.briviro.asep.radar.live.service.ServiceTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9 job 3: the ongoing notification with the current temperature. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /**
     * Both fields come from the same Robolectric application, so the notification shadow sees
     * whatever NotificationService posts in the same test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void drawerToggleShowsTemperatureEveryHalfHourAndOffRemovesIt() throws Exception {
        // The home page must show a temperature before the toggle is used; pumpUntil keeps running
        // queued work until shownTemperature returns non-empty text.
        TestSupport.useStandInServer();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.pager);
        assertTrue(TestSupport.pumpUntil(() -> ServiceTests.shownTemperature(pager).length() > 0));
        // parseInt only works because the home page shows the bare number, without a unit.
        int temperature = Integer.parseInt(ServiceTests.shownTemperature(pager));
        // Earlier starts, such as those made while the activity was set up, are dropped so that
        // the next started service is the one the toggle starts.
        shadowOf(app).clearStartedServices();

        // Turning the toggle on must schedule exactly one repeating alarm every half hour that
        // starts NotificationService, and must also start the service at once.
        home.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, scheduled.get(0).interval);
        assertEquals(NotificationService.class.getName(), shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());

        // Runs the very intent the toggle started, so the notification comes from the app's own
        // start path.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        assertTrue(TestSupport.pumpUntil(() -> notifications.getNotification(1122) != null));
        Notification shown = notifications.getNotification(1122);
        // Masking keeps only the two bits under test, so other flags set on the notification don't
        // fail the check.
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR,
                shown.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
        // Negative Celsius values are placed after the positive ones: for example -5°C gives level
        // 60 + 5 = 65, while 20°C gives 20.
        assertEquals(temperature < 0 ? 60 - temperature : temperature, shown.iconLevel);
        assertEquals(R.layout.custom_layout_notification, shown.contentView.getLayoutId());
        View content = shown.contentView.apply(app, new FrameLayout(app));
        assertTrue(text(content, R.id.tv_temperature_second).startsWith(temperature + "°C ("));
        // The notification's address line must equal the title of the home page for the same
        // place.
        assertEquals(text(home.getWindow().getDecorView(), R.id.tvTitle), text(content, R.id.tv_address_second));

        // A second click turns the feature off, which must cancel notification 1122 and remove
        // every scheduled alarm.
        home.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
        assertNull(notifications.getNotification(1122));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void iconLevelIsTheTemperatureWithNegativesAfterThePositiveOnes() throws Exception {
        ServiceTests.savePlace(app);
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        // The service is created once and its onHandleIntent is called directly, so every case
        // reuses the same instance.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onHandleIntent(new Intent(app, NotificationService.class));
        // The first pass may have to fetch the weather, so it is pumped until the notification
        // appears.
        assertTrue(TestSupport.pumpUntil(() -> notifications.getNotification(1122) != null));

        // {°F chosen, temperature in °F, shown text, icon level}
        Object[][] cases = {{"false", 68.0, "20°C", 20}, {"false", 23.0, "-5°C", 65}, {"false", -76.0, "-60°C", 120},
                {"true", 68.0, "68°F", 68}, {"true", -5.0, "-5°F", 145}, {"true", -130.0, "-130°F", 270}};
        // Each case is read right after onHandleIntent returns, with no pumping, so the
        // notification must already reflect the cache that setTemperature just edited. Celsius
        // cases are converted from the stored °F value: 23°F becomes -5°C and level 65. In °F,
        // negatives start after 140: -5°F gives 145 and -130°F gives 270.
        for (Object[] at : cases) {
            // The unit preference is stored as the string "true" or "false", not as a boolean.
            PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", (String) at[0], app);
            ServiceTests.setTemperature(app, (Double) at[1]);
            service.onHandleIntent(new Intent(app, NotificationService.class));
            Notification shown = notifications.getNotification(1122);
            // The expected text is passed as the assertion message, so a failure names the case
            // that broke.
            assertEquals(at[2] + "", at[3], shown.iconLevel);
            assertTrue(text(shown.contentView.apply(app, new FrameLayout(app)), R.id.tv_temperature_second).startsWith(at[2] + " ("));
            // The small icon changes with the unit as well as with the level.
            assertEquals("true".equals(at[0]) ? R.drawable.temp_image_f : R.drawable.temp_image_c, shown.icon);
        }
    }
}
