/*
 * Robolectric tests for the weather lock screen. ServiceLockScreen watches for the screen turning
 * on and starts LockScreen, which adds an overlay window showing the saved place's weather and an
 * unlock bar. The tests turn the lock screen on from the home icon after the overlay-permission
 * round trip. They find the overlay among the window manager's views, close it by dragging or
 * swiping with synthesized touch events, and toggle it and the daily notification from its
 * settings dialog. Helpers pump the main looper or draw into a bitmap until views settle, and each
 * test restores the default time zone it may have shifted.
 */
package com.briviro.asep.radar.live.service;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.briviro.asep.radar.live.MainActivity;
import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.TestSupport;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.weather.WeatherConstants;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.TimeZone;

import static com.briviro.asep.radar.live.service.ServiceTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9 job 1: the weather lock screen, from the home lock icon to the overlay and back. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreClock() {
        // Undoes any zoneWhereNowIs shift so later tests see the device's clock.
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void lockIconTurnsItOnScreenOnShowsWeatherSlideClosesTurningOffStopsIt() throws Exception {
        TestSupport.useStandInServer();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.pager);
        // Home must show the place's weather first, because the overlay's values are compared with
        // the home page's later.
        assertTrue(TestSupport.pumpUntil(() -> ServiceTests.shownTemperature(pager).length() > 0));

        // No overlay permission yet: the app asks for it and turns the lock screen on when granted.
        home.findViewById(R.id.ll_lock_home).performClick();
        // The permission request is only recorded, not run, so canDrawOverlays stays false until
        // ShadowSettings grants it.
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(1102, ask.requestCode);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        // The permission is granted and then a RESULT_CANCELED result is delivered. The lock
        // screen still turns on, so the app goes by the granted permission, not by the result
        // code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        // started drains the started-service queue, so later calls see only services started after
        // this point.
        assertNotNull(started(ServiceLockScreen.class));
        CompoundButton drawerToggle = home.findViewById(R.id.tg_lock_screen);
        assertTrue(drawerToggle.isChecked());

        // The screen turns on: the watcher's receiver starts the overlay with the place's weather.
        ServiceController<ServiceLockScreen> watcher = Robolectric.buildService(ServiceLockScreen.class).create();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The window count is kept so the close can be shown to remove every window the overlay
        // added.
        int windowsBefore = windows.getViews().size();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // After the broadcast is delivered, the LockScreen start intent it produced is fed to a
        // real service instance so its windows are created.
        View overlay = overlay(Robolectric.buildService(LockScreen.class, started(LockScreen.class)).create().get());
        View bar = overlay.findViewById(R.id.iv_unlock);
        // The wait covers both the temperature and a laid-out unlock bar, because the drag below
        // needs the bar's width.
        assertTrue(TestSupport.pumpUntil(() -> text(overlay, R.id.tv_temperature_lock).length() > 0 && bar.getWidth() > 0));
        assertEquals(ServiceTests.shownTemperature(pager), text(overlay, R.id.tv_temperature_lock));
        assertEquals(text(home.getWindow().getDecorView(), R.id.tvTitle), text(overlay, R.id.tv_address_lock));
        assertTrue(((RecyclerView) overlay.findViewById(R.id.rv_hour_weather)).getAdapter().getItemCount() > 0);
        assertEquals(8, ((RecyclerView) overlay.findViewById(R.id.rv_day_lock_details)).getAdapter().getItemCount());

        // Sliding the unlock bar to its end closes the overlay.
        int[] at = new int[2];
        // The drag starts 5 px inside the bar's left edge at its vertical middle and ends at its
        // right edge, in window coordinates. For a bar at x 40 that is 600 px wide, that means
        // from 45 to 640.
        bar.getLocationInWindow(at);
        drag(overlay, at[0] + 5, at[1] + bar.getHeight() / 2f, at[0] + bar.getWidth());
        assertTrue(TestSupport.pumpUntil(() -> !overlay.isAttachedToWindow()));
        // Both of its windows are gone, the full screen and the small one beside it.
        assertEquals(windowsBefore, windows.getViews().size());

        // Turning it off (confirmed) stops the watcher, and the watcher's end stops the overlay.
        home.findViewById(R.id.ll_lock_home).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling delivers the confirmed switch-off before the preference and the stopped services
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertFalse(drawerToggle.isChecked());
        // The stops are read in order: the watcher first, then the overlay service, which is
        // stopped only once the watcher is destroyed.
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        watcher.destroy();
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // A later screen-on starts no overlay, because the watcher is gone.
        assertNull(started(LockScreen.class));

        // The home drawer's toggle turns it on again.
        drawerToggle.performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertNotNull(started(ServiceLockScreen.class));

        // After a reboot the manifest's receiver starts the watcher again, for the later screen-ons.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The earlier started call drained the queue, so any start found now came from the boot
        // broadcast alone.
        assertNotNull(started(ServiceLockScreen.class));
    }

    @Test
    public void swipingAsideClosesFromEitherPage() throws Exception {
        ServiceTests.savePlace(app);
        for (int page = 0; page < 2; page++) {
            // Each page gets a freshly shown overlay, because the previous one is closed by the
            // end of its round.
            View overlay = showLockScreen();
            ((ViewPager) overlay.findViewById(R.id.viewpager_lock_screen)).setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Page 0 opens from the left edge (drag right), page 1 from the right edge (drag left).
            int edge = page == 0 ? 20 : overlay.getWidth() - 20;
            drag(overlay, edge, 300, overlay.getWidth() - edge);
            // The surface settles open frame by frame; Robolectric draws no windows, so the frames are drawn here.
            Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
            assertTrue("page " + page, TestSupport.pumpUntil(() -> {
                overlay.draw(frame);
                return !overlay.isAttachedToWindow();
            }));
        }
    }

    @Test
    public void settingsDialogTogglesLockScreenAndDailyNotification() throws Exception {
        ServiceTests.savePlace(app);
        View overlay = showLockScreen();
        // The flag is saved as on, so the lock toggle in the settings dialog starts checked and
        // the click below turns it off.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        overlay.findViewById(R.id.iv_setting_lock).performClick();
        // 14:30: the 06:00 and 12:00 slots are past today, so they start tomorrow.
        TimeZone.setDefault(ServiceTests.zoneWhereNowIs(14, 30));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The notification toggle flips the string key and adds or cancels all three alarms
        // together, so two clicks end with none scheduled.
        dialog.findViewById(R.id.tg_notifi_screen_menu).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        assertEquals("[6, 12, 18]", ServiceTests.dailyAlarms(app).keySet().toString());
        dialog.findViewById(R.id.tg_notifi_screen_menu).performClick();
        assertEquals("false", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        assertTrue(ServiceTests.dailyAlarms(app).isEmpty());

        // Turning the lock screen off here stops the watcher service. Done then closes the dialog,
        // after which the overlay also detaches.
        dialog.findViewById(R.id.tg_lock_screen_menu).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        dialog.findViewById(R.id.tvDoneLock).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(TestSupport.pumpUntil(() -> !overlay.isAttachedToWindow()));
    }

    @Test
    public void pagesShowTheChosenTemperatureUnit() throws Exception {
        ServiceTests.savePlace(app);
        // This first showing only loads the weather so editCache has data to change; the overlay
        // is shown again after the edit.
        showLockScreen();
        // Known values (°F): now 50, dew point 41, today 32..68, first hour 59.
        ServiceTests.editCache(app, json -> {
            json.getAsJsonObject("currently").addProperty("temperature", 50);
            json.getAsJsonObject("currently").addProperty("dewPoint", 41);
            JsonObject today = json.getAsJsonObject("daily").getAsJsonArray("data").get(0).getAsJsonObject();
            today.addProperty("temperatureMin", 32);
            today.addProperty("temperatureMax", 68);
            json.getAsJsonObject("hourly").getAsJsonArray("data").get(0).getAsJsonObject().addProperty("temperature", 59);
        });

        // {°F chosen, now, page 0 max, page 0 min, first hour, dew point, today's max, today's min in the list}
        String[][] units = {{"false", "10", "Max 20", "Min 0", "15", "5", "20", "00"},
                {"true", "50", "Max 68", "Min 32", "59", "41", "68", "32"}};
        View overlay = showLockScreen();
        // The Celsius round runs first, so the second round proves the shown pages switch to °F
        // without the overlay being shown again.
        for (String[] unit : units) {
            // As the drawers' toggle does it: the shown pages follow at once.
            PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", unit[0], app);
            WeatherConstants.TemperatureSetting.notifyChanged();
            RecyclerView hours = overlay.findViewById(R.id.rv_hour_weather);
            RecyclerView days = overlay.findViewById(R.id.rv_day_lock_details);
            // The wait lasts until both lists have bound a child, because the first hour and first
            // day are read from their first child views.
            assertTrue(TestSupport.pumpUntil(() -> hours.getChildCount() > 0 && days.getChildCount() > 0));
            assertEquals(unit[1], text(overlay, R.id.tv_temperature_lock));
            assertEquals(unit[2], text(overlay, R.id.tv_temperature_max_lock));
            assertEquals(unit[3], text(overlay, R.id.tv_temperature_min_lock));
            assertEquals(unit[4], text(hours.getChildAt(0), R.id.tvTemperature));
            // The details page repeats the current temperature, so unit[1] is checked a second
            // time.
            assertEquals(unit[1], text(overlay, R.id.tv_temperature_lock_details));
            assertEquals(unit[5], text(overlay, R.id.tvDewPointLock));
            assertEquals(unit[6], text(overlay, R.id.tv_temperature_max_lock_details));
            assertEquals(unit[6], text(days.getChildAt(0), R.id.tvMaxTemperature));
            assertEquals(unit[7], text(days.getChildAt(0), R.id.tvMinTemperature));
        }
    }

    /** Shows the lock screen (overlay allowed) and waits for its weather. */
    private View showLockScreen() throws Exception {
        // Overlay permission is granted first, then LockScreen is created directly, without the
        // watcher.
        ShadowSettings.setCanDrawOverlays(true);
        View overlay = overlay(Robolectric.buildService(LockScreen.class).create().get());
        assertTrue(TestSupport.pumpUntil(() -> text(overlay, R.id.tv_temperature_lock).length() > 0 && overlay.getWidth() > 0));
        return overlay;
    }

    private Intent started(Class<?> service) {
        Intent found = null;
        // The whole started-service queue is drained and the last match kept, so a second call
        // sees only services started after the first. It returns null when none matched.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(service.getName())) {
                found = next;
            }
        }
        return found;
    }

    /** The lock screen's full-screen window (the latest one added). */
    private static View overlay(Context service) {
        View found = null;
        // Every window is scanned and the last one that holds view_main_lock_screen wins; the
        // result is null if none does.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.view_main_lock_screen) != null) {
                found = view;
            }
        }
        return found;
    }

    /** A quick finger drag across the window, as the user's touch arrives. */
    private static void drag(View window, float fromX, float y, float toX) {
        // All events share the down time t: ten moves 16 ms apart, then an up at 176 ms. Each move
        // covers a tenth of the way, so dragging from 45 to 645 adds 60 px per step.
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
