/*
 * Robolectric tests that drive the radar screen's own navigation drawer the way a user reaches it.
 * The home screen is launched and its drawer opened through NavigationDrawerFragmentTest's
 * helpers. The intent started by the home drawer's radar row is then built into a RadarActivity,
 * whose menu button shows the fragment tagged TAG_NAVIGATION_MENU. Both activity controllers are
 * fields so that tearDown can take them down in reverse order of creation. The tests check three
 * things: choices made in this drawer reach the radar legend, the home drawer and the home pager;
 * they survive a new radar activity; and the drawer's rows start the same links, dialogs and
 * screens as the home drawer's.
 */
package com.briviro.asep.radar.live.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.briviro.asep.radar.live.MainActivity;
import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.TestSupport;
import com.briviro.asep.radar.live.activities.MyLocationActivity;
import com.briviro.asep.radar.live.activities.radar.RadarActivity;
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

/** The radar screen's drawer, opened from the home drawer's radar row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationDrawerFragment2Test {

    private ActivityController<MainActivity> home;
    private ActivityController<RadarActivity> radar;

    @After
    public void tearDown() {
        // The radar activity is torn down before the home activity it was started from. Both
        // fields are set by openRadarDrawer, so every test must call it first.
        radar.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    /** Home, then its drawer's radar row, then the radar screen's menu button. */
    private View openRadarDrawer() throws Exception {
        home = NavigationDrawerFragmentTest.launchAndOpenDrawer();
        // MainActivity.navigationDrawer is read through the class, not the activity instance, so
        // the home drawer's fragment is reached directly.
        MainActivity.navigationDrawer.getView().findViewById(R.id.llWeatherRadar).performClick();
        // Robolectric records the started intent instead of launching it, so it is taken from the
        // shadow and built by hand, keeping whatever the radar row put on it.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(RadarActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through creation to a resumed, visible state, so its menu
        // button can be clicked at once.
        radar = Robolectric.buildActivity(RadarActivity.class, intent).setup();
        radar.get().findViewById(R.id.btn_menu_radar).performClick();
        // The drawer is looked up by the tag it is added under, and its view is returned so
        // callers can click its rows.
        return radar.get().getSupportFragmentManager().findFragmentByTag("TAG_NAVIGATION_MENU").getView();
    }

    @Test
    public void radarDrawerUnitsReachLegendHomeDrawerAndPages() throws Exception {
        // The radar type is saved before launch, so the radar screen opens on the temperature
        // layer, whose legend shows the unit.
        PreferenceHelper.setRadarType(RuntimeEnvironment.getApplication(), "TEMPERATURE");
        View drawer = openRadarDrawer();
        TextView legend = radar.get().findViewById(R.id.tv_type_temperate_radar);
        assertEquals("° C", legend.getText().toString());

        drawer.findViewById(R.id.tgTemperature).performClick();
        drawer.findViewById(R.id.tgDistance).performClick();

        legend = radar.get().findViewById(R.id.tv_type_temperate_radar);
        assertEquals("° F", legend.getText().toString());
        // One pair of clicks in the radar drawer reaches the home screen too: both of its drawer's
        // toggles are checked, and the visible pager page now reads F and km/h.
        View homeDrawer = MainActivity.navigationDrawer.getView();
        assertTrue(((ToggleButton) homeDrawer.findViewById(R.id.tgTemperature)).isChecked());
        assertTrue(((ToggleButton) homeDrawer.findViewById(R.id.tgDistance)).isChecked());
        ViewPager pager = home.get().findViewById(R.id.pager);
        assertEquals("F", NavigationDrawerFragmentTest.shown(pager, R.id.tvTypeTemperature).getText().toString());
        assertEquals("km/h", NavigationDrawerFragmentTest.shown(pager, R.id.tvSpeed).getText().toString());

        // A radar drawer created again shows the saved choice.
        radar.pause().stop().destroy();
        // This activity is built without the home intent, so its checked toggles can only show
        // that the clicks were saved, not that the intent carried them.
        radar = Robolectric.buildActivity(RadarActivity.class).setup();
        drawer = radar.get().getSupportFragmentManager().findFragmentByTag("TAG_NAVIGATION_MENU").getView();
        assertTrue(((ToggleButton) drawer.findViewById(R.id.tgTemperature)).isChecked());
        assertTrue(((ToggleButton) drawer.findViewById(R.id.tgDistance)).isChecked());
    }

    @Test
    public void bothDrawersShowTheSavedAlertsAndStillAskBeforeTheLockGoesOffAfterAnUnlock() throws Exception {
        // Both alerts are saved as on before any screen opens. The daily notification is saved as
        // a string and the lock screen as a boolean, each in the form its key is read back.
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", RuntimeEnvironment.getApplication());
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, RuntimeEnvironment.getApplication());
        View drawer = openRadarDrawer();
        // The lock screen tells the drawers it closed; their toggles already show the saved state.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.briviro.asep.radar.live.unlock"));
        // The pump lets the unlock broadcast reach its receivers before the toggles are read.
        TestSupport.pump(100);
        // The same checks run first on the home drawer and then on the radar drawer.
        for (View menu : new View[]{MainActivity.navigationDrawer.getView(), drawer}) {
            assertTrue(((ToggleButton) menu.findViewById(R.id.tg_alarm)).isChecked());
            ToggleButton lock = menu.findViewById(R.id.tg_lock_screen);
            assertTrue(lock.isChecked());
            // The dialog count is read just before the click, so the check proves that this click
            // showed a new dialog. Dismissing it at the end of each round keeps the next round's
            // count clean.
            int dialogs = ShadowDialog.getShownDialogs().size();
            lock.performClick();
            assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void radarDrawerRowsStartTheirLinksAndScreens() throws Exception {
        View drawer = openRadarDrawer();
        RadarActivity activity = radar.get();
        ShadowActivity shadow = shadowOf(activity);

        // Share opens a chooser; feedback and problem reports both open mail intents, told apart
        // only by their subject prefix.
        drawer.findViewById(R.id.llShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());
        drawer.findViewById(R.id.llfeedback).performClick();
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback on Radar Live"));
        drawer.findViewById(R.id.llReportProblem).performClick();
        assertTrue(shadow.getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Problem report"));

        // Confirming the pro dialog does two things: it saves GET_PRO_APP_VERSION_DISABLE so the
        // dialog stops asking, and it opens the store page for the package name with .pro
        // appended.
        drawer.findViewById(R.id.llRemoveAds).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(SharedPreference.getBoolean(activity, "GET_PRO_APP_VERSION_DISABLE", false));
        assertEquals("market://details?id=" + activity.getPackageName() + ".pro", shadow.getNextStartedActivity().getDataString());

        // The location row starts MyLocationActivity, while the home row finishes the radar
        // activity itself.
        drawer.findViewById(R.id.llLocation).performClick();
        assertEquals(MyLocationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        drawer.findViewById(R.id.llHome).performClick();
        assertTrue(activity.isFinishing());
    }
}
