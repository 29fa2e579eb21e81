/*
 * Robolectric tests for the home screen's navigation drawer, plus the static helpers other tests
 * reuse to reach it. launch builds MainActivity from the launcher intent and waits until the
 * visible pager page shows a temperature. launchAndOpenDrawer then clicks the toolbar's menu
 * button, and settleDrawer draws frames until the drawer's slide has finished. shown picks a view
 * from the page the user sees. The tests check that unit toggles save their preference keys and
 * redraw the open page, that a newly created drawer shows the saved units, and that each row
 * starts its link, screen or pro-version dialog.
 */
package com.briviro.asep.radar.live.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.briviro.asep.radar.live.MainActivity;
import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.TestSupport;
import com.briviro.asep.radar.live.activities.MyLocationActivity;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The home drawer as a user reaches it: unit toggles, links and the pro-version dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationDrawerFragmentTest {

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Every test assigns controller through launchAndOpenDrawer before this runs.
        controller.pause().stop().destroy();
    }

    /** Launches the app as the launcher does, against the stand-in server, until the first page shows its weather. */
    public static ActivityController<MainActivity> launch() throws Exception {
        // The server is switched before the activity is built, so the requests made during launch
        // go to it.
        TestSupport.useStandInServer();
        Context app = RuntimeEnvironment.getApplication();
        // Building from the package's launch intent gives the activity the same intent the
        // launcher would, rather than an empty one.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        // The label is null-checked before its text is read, because shown returns null while no
        // page sits at the pager's scroll offset. pumpUntil's result is asserted so that a launch
        // that never loads fails here rather than in a later check.
        assertTrue(TestSupport.pumpUntil(() -> shown(pager, R.id.tvTemperature) != null
                && shown(pager, R.id.tvTemperature).getText().length() > 0));
        return controller;
    }

    /** Launches the app and opens the drawer with the toolbar's menu button. */
    public static ActivityController<MainActivity> launchAndOpenDrawer() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's menu button is found by type: every ImageButton child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The click only starts the drawer's slide; settleDrawer must finish it before callers
        // check the drawer.
        assertTrue(settleDrawer(activity, true));
        return controller;
    }

    /** Draws the screen as the display would (the drawer slides on draws) until it is opened or closed. */
    public static boolean settleDrawer(MainActivity activity, boolean open) throws Exception {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View screen = activity.getWindow().getDecorView();
        // The canvas is sized to the decor view and made once, outside the loop, so every pump
        // draws onto the same bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        return TestSupport.pumpUntil(() -> {
            screen.draw(canvas);
            // When open is true, the drawer must report both open and visible; when false,
            // neither. A drawer still mid-slide is visible but not yet open, so the loop keeps
            // going. The second term is visible == open written with a negation: for open true and
            // visible true, !true is false, which differs from true, so the term holds.
            return drawer.isDrawerOpen(GravityCompat.START) == open && !drawer.isDrawerVisible(GravityCompat.START) != open;
        });
    }

    /** The view with this id on the pager page the user sees. */
    public static TextView shown(ViewPager pager, int id) {
        // A ViewPager keeps neighbouring pages as children too, and the page whose left edge
        // equals the scroll offset is the one on screen. For example, with 1080 px pages and item
        // 1 current, the scroll is 1080 and the page laid out at left 1080 is chosen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(id);
            }
        }
        // The result is null when no child lines up with the scroll offset, for example
        // mid-scroll.
        return null;
    }

    /**
     * Reads a preference key in the string form the drawer saves it in, such as "true".
     */
    private static String pref(String key) {
        return PreferenceHelper.getStringKey(key, RuntimeEnvironment.getApplication());
    }

    @Test
    public void unitTogglesSaveAndRedrawTheOpenPage() throws Exception {
        controller = launchAndOpenDrawer();
        MainActivity activity = controller.get();
        View drawer = MainActivity.navigationDrawer.getView();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The defaults before any click are Celsius, mph and 24-hour times, so a sunrise such as
        // 06:12 has no AM/PM suffix.
        assertEquals("C", shown(pager, R.id.tvTypeTemperature).getText().toString());
        assertEquals("mph", shown(pager, R.id.tvSpeed).getText().toString());
        assertFalse(shown(pager, R.id.tvSunrise).getText().toString().endsWith("M"));

        // Each toggle click both saves its key and redraws the current page without a swipe, as
        // the checks right after show.
        drawer.findViewById(R.id.tgTemperature).performClick();
        drawer.findViewById(R.id.tgDistance).performClick();
        drawer.findViewById(R.id.tg_time_format_menu).performClick();

        assertEquals("F", shown(pager, R.id.tvTypeTemperature).getText().toString());
        assertEquals("km/h", shown(pager, R.id.tvSpeed).getText().toString());
        // In 12-hour format the sunrise reads like 06:12 AM: two digits, a colon, two digits, a
        // space, then AM or PM.
        assertTrue(shown(pager, R.id.tvSunrise).getText().toString().matches("\\d\\d:\\d\\d [AP]M"));
        assertEquals("true", pref("KEY_FAHRENHEIT_TEMPERATURE"));
        assertEquals("true", pref("KEY_KM_DISTANCE"));
        assertEquals("true", pref("KEY_FORMAT_TIME_12H"));
    }

    @Test
    public void togglesShowTheSavedUnitsWhenTheDrawerIsCreatedAgain() throws Exception {
        // The values are saved before launch, so the drawer is created from them. Distance is
        // saved as "false" so the test shows that a saved off is kept.
        Context app = RuntimeEnvironment.getApplication();
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "false", app);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", app);
        controller = launchAndOpenDrawer();
        MainActivity activity = controller.get();
        View drawer = MainActivity.navigationDrawer.getView();
        ToggleButton temperature = drawer.findViewById(R.id.tgTemperature);
        assertTrue(temperature.isChecked());
        // When checked, the temperature toggle's own label reads °F.
        assertEquals("°F", temperature.getText().toString());
        assertFalse(((ToggleButton) drawer.findViewById(R.id.tgDistance)).isChecked());
        assertTrue(((ToggleButton) drawer.findViewById(R.id.tg_time_format_menu)).isChecked());
        // Shown the saved state, the page keeps the same units.
        assertEquals("F", shown(activity.findViewById(R.id.pager), R.id.tvTypeTemperature).getText().toString());
    }

    @Test
    public void drawerRowsStartTheirLinksAndRemoveAdsAsksForPro() throws Exception {
        controller = launchAndOpenDrawer();
        MainActivity activity = controller.get();
        View drawer = MainActivity.navigationDrawer.getView();
        ShadowActivity shadow = shadowOf(activity);
        // Drains every intent the launch started, so each getNextStartedActivity below returns
        // exactly the one its click started.
        while (shadow.getNextStartedActivity() != null) {
            // drops what the launch started
        }
        String pkg = activity.getPackageName();
        assertEquals("Version 1.0", ((TextView) drawer.findViewById(R.id.tv_version)).getText().toString());

        drawer.findViewById(R.id.llShare).performClick();
        // Share wraps its ACTION_SEND intent in a chooser, so the inner intent is taken from
        // EXTRA_INTENT.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + pkg));
        drawer.findViewById(R.id.llRate).performClick();
        assertEquals("market://details?id=" + pkg, shadow.getNextStartedActivity().getDataString());
        drawer.findViewById(R.id.llMoreApp).performClick();
        assertEquals("market://search?q=pub:Briviro", shadow.getNextStartedActivity().getDataString());
        drawer.findViewById(R.id.llfeedback).performClick();
        Intent feedback = shadow.getNextStartedActivity();
        // Feedback is a mailto intent that carries the address, subject and body as extras.
        assertEquals("mailto:", feedback.getDataString());
        assertEquals("feedback@example.com", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback on Radar Live"));
        assertEquals("Write your feedback here.", feedback.getStringExtra(Intent.EXTRA_TEXT));
        drawer.findViewById(R.id.llReportProblem).performClick();
        assertTrue(shadow.getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Problem report"));

        ViewPager pager = activity.findViewById(R.id.pager);
        // With the pager moved to item 2, the home row brings it back to item 1, not to item 0.
        pager.setCurrentItem(2);
        drawer.findViewById(R.id.llHome).performClick();
        assertEquals(1, pager.getCurrentItem());
        drawer.findViewById(R.id.llLocation).performClick();
        assertEquals(MyLocationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // "Later" keeps asking, "No thanks" stops asking, "OK" stops and opens the pro page.
        drawer.findViewById(R.id.llRemoveAds).performClick();
        // The click shows the dialog without returning it, so the dialog is taken from
        // ShadowDialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Get the pro version without ads?", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        // The negative button only dismisses the dialog: the flag stays false, so the next click
        // asks again.
        assertFalse(SharedPreference.getBoolean(activity, "GET_PRO_APP_VERSION_DISABLE", false));
        drawer.findViewById(R.id.llRemoveAds).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(SharedPreference.getBoolean(activity, "GET_PRO_APP_VERSION_DISABLE", false));
        // The neutral button saves the flag but starts no activity, unlike the positive button
        // below.
        assertNull(shadow.getNextStartedActivity());
        drawer.findViewById(R.id.llRemoveAds).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(SharedPreference.getBoolean(activity, "GET_PRO_APP_VERSION_DISABLE", false));
        assertEquals("market://details?id=" + pkg + ".pro", shadow.getNextStartedActivity().getDataString());
    }
}
