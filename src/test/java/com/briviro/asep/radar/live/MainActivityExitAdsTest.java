/*
 * Runs MainActivity through NavigationDrawerFragmentTest.launch and checks three flows: the
 * back-button exit dialog, ad views that stay GONE when loads never fill, and the pro-version
 * prompt. The exit dialog's "never show again" box is stored in a private shared preferences file.
 * The prompt is timed by a launch counter in SharedPreference. exitDialog and exitRemembered read
 * back what the app left behind, and each test destroys its controller before the next launch.
 * Stored flags and counters carry over between launches within one test, and the second half of
 * each test relies on that.
 */
package com.briviro.asep.radar.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.briviro.asep.radar.live.fragments.NavigationDrawerFragmentTest;
import com.briviro.asep.radar.live.weather.WeatherConstants;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity's exit flow, its ads against the never-filling stand-in, and the pro-version prompt on launch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityExitAdsTest {

    /**
     * Returns null when the latest dialog is hidden or not an AlertDialog, so
     * assertNull(exitDialog()) means no exit dialog is up. Callers that dereference the result
     * assume one is showing.
     */
    private static AlertDialog exitDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /**
     * Reads the file and key directly, and falls back to false when the key was never written.
     */
    private static boolean exitRemembered() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.briviro.asep.radar.live.EXIT_APP_PREF",
                Context.MODE_PRIVATE).getBoolean("EXIT_APP_SEL", false);
    }

    @Test
    public void backAsksToExitAndNeverShowAgainSkipsTheDialog() throws Exception {
        ActivityController<MainActivity> controller = NavigationDrawerFragmentTest.launch();
        MainActivity activity = controller.get();
        activity.onBackPressed();
        AlertDialog dialog = exitDialog();
        assertEquals("Exit the app?", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.findViewById(R.id.cb_never_show_again).performClick();
        // Ticking the box writes the flag at once, before either button is pressed.
        assertTrue(exitRemembered());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing may be posted rather than immediate, so the looper is pumped until it happens.
        assertTrue(TestSupport.pumpUntil(activity::isFinishing));
        controller.pause().stop().destroy();

        // A second launch in the same test: the stored flag now makes back finish without asking.
        controller = NavigationDrawerFragmentTest.launch();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        // The latest dialog is still the first one, which proves that no new dialog was created.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        controller.pause().stop().destroy();
    }

    @Test
    public void backClosesTheDrawerFirstAndNoKeepsTheAppAsking() throws Exception {
        ActivityController<MainActivity> controller = NavigationDrawerFragmentTest.launchAndOpenDrawer();
        MainActivity activity = controller.get();
        activity.onBackPressed();
        // The first back goes to the open drawer, so it must close the drawer and show no dialog.
        assertTrue(NavigationDrawerFragmentTest.settleDrawer(activity, false));
        assertNull(exitDialog());

        activity.onBackPressed();
        AlertDialog dialog = exitDialog();
        CheckBox never = dialog.findViewById(R.id.cb_never_show_again);
        // Two clicks tick and then untick the box, checking that the flag is cleared again and not
        // only set.
        never.performClick();
        never.performClick();
        assertFalse(exitRemembered());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dismissal run before its result is checked.
        TestSupport.pump(300);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Every back press builds a new dialog instance instead of reusing the dismissed one.
        assertNotSame(dialog, exitDialog());
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void adsThatNeverFillStayHiddenAndScreensStillWork() throws Exception {
        ActivityController<MainActivity> controller = NavigationDrawerFragmentTest.launch();
        MainActivity activity = controller.get();
        // The ads load 1.5 s after the start; the stand-in answers each load with "no fill".
        assertTrue(TestSupport.pumpUntil(() -> WeatherConstants.exitBannerView != null
                && WeatherConstants.exitBannerView.getVisibility() == View.GONE));
        // The top and bottom banners also stay hidden because their loads fail in the same way.
        assertEquals(View.GONE, WeatherConstants.topBannerView.getVisibility());
        assertEquals(View.GONE, WeatherConstants.bottomBannerView.getVisibility());
        View gift = activity.findViewById(R.id.iv_gift_home);
        assertEquals(View.GONE, gift.getVisibility());
        // Clicking the hidden gift icon must not reveal it.
        gift.performClick();
        TestSupport.pump(500);
        assertEquals(View.GONE, gift.getVisibility());

        // The day list opens with its banner slot empty, and back (the interstitial's turn) returns to the pages.
        ViewPager pager = activity.findViewById(R.id.pager);
        NavigationDrawerFragmentTest.shown(pager, R.id.llMoreDay).performClick();
        TestSupport.pump(300);
        // Opening the day list pushes one back-stack entry, which back then pops instead of asking
        // to exit.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        TestSupport.pump(300);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, pager.getVisibility());

        // The exit dialog holds the hidden exit banner.
        activity.onBackPressed();
        ViewGroup container = exitDialog().findViewById(R.id.ll_ads_container_exit);
        // The dialog's container holds the very view kept in WeatherConstants, still GONE.
        assertSame(WeatherConstants.exitBannerView, container.getChildAt(0));
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
        controller.pause().stop().destroy();
    }

    /**
     * Launches once more; if the pro-version prompt came up, answers it and returns what that
     * started (an empty intent when nothing), else null.
     */
    private static Intent launchAndAnswerProPrompt(DialogAction answer) throws Exception {
        // Each call is a separate launch, so it advances the app's launch counter once.
        ActivityController<MainActivity> controller = NavigationDrawerFragmentTest.launch();
        // Gives the launch 700 ms of app time for the prompt to appear.
        TestSupport.pump(700);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Intent started = null;
        // Matches on the prompt's content text, so no other dialog is taken for it.
        if (dialog instanceof MaterialDialog && dialog.isShowing()
                && "Get the pro version without ads?".equals(((MaterialDialog) dialog).getContentView().getText().toString())) {
            // Drains anything the launch itself started, so that the read after the click sees
            // only what the answer caused.
            while (shadowOf(controller.get()).getNextStartedActivity() != null) {
                // drops what the launch started
            }
            ((MaterialDialog) dialog).getActionButton(answer).performClick();
            started = shadowOf(controller.get()).getNextStartedActivity();
            // An empty Intent tells "prompt shown, nothing started" apart from null, which means
            // no prompt.
            started = started == null ? new Intent() : started;
        }
        controller.pause().stop().destroy();
        return started;
    }

    @Test
    public void proPromptComesOnThirdLaunchThenEveryFifthUntilAnswered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertNull(launchAndAnswerProPrompt(DialogAction.NEGATIVE));
        assertNull(launchAndAnswerProPrompt(DialogAction.NEGATIVE));
        // The third launch must show the prompt, or getData would be called on null and throw.
        // Answering negative starts nothing with data.
        assertNull(launchAndAnswerProPrompt(DialogAction.NEGATIVE).getData());
        assertEquals(5, SharedPreference.getInt(app, "GET_PRO_APP_VERSION", 0));

        // "Later" asks again: launches 4 to 7 count 6 to 9, the 8th counts 10.
        SharedPreference.setInt(app, "GET_PRO_APP_VERSION", 8);
        assertNull(launchAndAnswerProPrompt(DialogAction.POSITIVE));
        assertEquals("market://details?id=" + app.getPackageName() + ".pro",
                launchAndAnswerProPrompt(DialogAction.POSITIVE).getDataString());

        SharedPreference.setInt(app, "GET_PRO_APP_VERSION", 14);
        assertNull(launchAndAnswerProPrompt(DialogAction.POSITIVE));
        // With the prompt already answered positively, a launch neither prompts nor moves the
        // counter from 14.
        assertEquals(14, SharedPreference.getInt(app, "GET_PRO_APP_VERSION", 0));
    }
}
