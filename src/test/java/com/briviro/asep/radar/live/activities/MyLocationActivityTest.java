/*
 * Exercises the saved-places screen with MainActivity: tapping a row returns home on that place's
 * page, and the delete icon and multi-select delete remove places from Preference. It also checks
 * that the auto-detect toggle adds and removes the current place, and that back is refused while
 * there is neither a saved place nor auto-detection. Activities are chained by hand: the intent
 * home started for a result builds the list, and the list's result code and intent go back through
 * receiveResult. row and confirm pump the looper so that clicks land on laid-out rows and
 * confirmations finish.
 */
package com.briviro.asep.radar.live.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briviro.asep.radar.live.MainActivity;
import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.TestSupport;
import com.briviro.asep.radar.live.database.Preference;
import com.briviro.asep.radar.live.database.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, job 4: the saved places. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MyLocationActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.useStandInServer();
        app = RuntimeEnvironment.getApplication();
        // A later run with auto-detection off and two saved places
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, app);
        // Berlin is saved first and becomes row 0; Paris is row 1.
        TestSupport.savePlace(app, "Berlin, Berlin, Germany", 52.52, 13.405);
        TestSupport.savePlace(app, "Paris, Ile-de-France, France", 48.8566, 2.3522);
    }

    @Test
    public void tappingAPlaceReturnsHomeOnItsPage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Berlin is the first saved place and auto-detection is off, so the title settles on it.
        assertTrue(TestSupport.pumpUntil(() -> "Berlin, Berlin, Germany".equals(TestSupport.title(home))));
        // With auto-detection off no network dialog shows while online
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog instanceof android.support.v7.app.AlertDialog);
        }

        home.findViewById(R.id.llTitleToolbar).performClick();
        ShadowActivity.IntentForResult toList = shadowOf(home).getNextStartedActivityForResult();
        // Home routes the list's result by request code 110.
        assertEquals(110, toList.requestCode);
        MyLocationActivity list = Robolectric.buildActivity(MyLocationActivity.class, toList.intent).setup().get();
        assertEquals("Paris, Ile-de-France, France", ((TextView) row(list, 1).findViewById(R.id.tvInfoLocation)).getText().toString());
        row(list, 1).performClick();
        assertTrue(list.isFinishing());

        // Delivers the list's result to home as the system would after it finishes.
        shadowOf(home).receiveResult(toList.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(TestSupport.pumpUntil(() -> "Paris, Ile-de-France, France".equals(TestSupport.title(home))));
        // Index 2 rather than 1, because the pager keeps a wrap-around copy at 0 (see the
        // five-page count in SearchLocationActivityTest). Berlin is at 1 and Paris at 2.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void deleteIconAsksThenDeletes() throws Exception {
        MyLocationActivity list = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        assertEquals("Delete", ((TextView) row(list, 0).findViewById(R.id.ivDelete)).getText().toString());
        row(list, 0).findViewById(R.id.ivDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog only asks, so both places are still stored until Delete is confirmed.
        assertEquals(2, Preference.getAddressList(app).size());

        confirm();
        // Row 0 was Berlin, so Paris moves up to the first place.
        assertEquals("Paris, Ile-de-France, France", Preference.getAddressList(app).get(0).getFormatted_address());
        assertEquals(1, Preference.getAddressList(app).size());
        assertEquals(1, recycler(list).getAdapter().getItemCount());
    }

    @Test
    public void multiSelectDeleteRemovesTheChosenPlaces() throws Exception {
        // Tokyo is saved third, so the rows are Berlin 0, Paris 1 and Tokyo 2.
        TestSupport.savePlace(app, "Tokyo, Tokyo, Japan", 35.6762, 139.6503);
        MyLocationActivity list = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        View edit = list.findViewById(R.id.iv_edit_location);
        View delete = list.findViewById(R.id.iv_delete_location);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals("Edit", ((TextView) edit).getText().toString());
        assertEquals("Delete", ((TextView) delete).getText().toString());

        edit.performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Selecting rows 0 and 2 marks Berlin and Tokyo, leaving only Paris after the delete.
        row(list, 0).performClick();
        row(list, 2).performClick();
        delete.performClick();
        confirm();
        assertEquals(1, Preference.getAddressList(app).size());
        assertEquals("Paris, Ile-de-France, France", Preference.getAddressList(app).get(0).getFormatted_address());
        assertEquals(1, recycler(list).getAdapter().getItemCount());

        // Delete with nothing chosen leaves the selection mode
        delete.performClick();
        // Leaving selection mode hides Delete and shows Edit again.
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(View.VISIBLE, edit.getVisibility());
    }

    @Test
    public void autoDetectToggleTurnsTheCurrentPlaceOnAndOff() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.pumpUntil(() -> "Berlin, Berlin, Germany".equals(TestSupport.title(home))));
        home.findViewById(R.id.llTitleToolbar).performClick();
        ShadowActivity.IntentForResult toList = shadowOf(home).getNextStartedActivityForResult();
        MyLocationActivity list = Robolectric.buildActivity(MyLocationActivity.class, toList.intent).setup().get();

        list.findViewById(R.id.tg_current_location).performClick();
        // The toggle writes its flag as soon as it is tapped.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", app));
        list.onBackPressed();
        shadowOf(home).receiveResult(toList.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The current place (found by IP here) comes first
        assertTrue(TestSupport.pumpUntil(() -> "Hanoi,Vietnam".equals(TestSupport.title(home))));
        // The current place takes page 1, ahead of Berlin.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());

        // A fresh list reads the stored toggle as on, so one tap switches it off.
        MyLocationActivity again = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        again.findViewById(R.id.tg_current_location).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", app));
    }

    @Test
    public void backNeedsASavedPlaceOrAutoDetection() throws Exception {
        MyLocationActivity list = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        // Row 0 is deleted twice, which empties the list. Each confirm waits for its dialog to
        // close.
        row(list, 0).findViewById(R.id.ivDelete).performClick();
        confirm();
        row(list, 0).findViewById(R.id.ivDelete).performClick();
        confirm();
        assertEquals(0, Preference.getAddressList(app).size());

        list.onBackPressed();
        assertFalse(list.isFinishing());
        // Back is refused while there is no saved place and no auto-detection, and a toast gives
        // the reason.
        assertEquals(app.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());
        // Turning auto-detection on satisfies the rule, so back now finishes with RESULT_OK.
        list.findViewById(R.id.tg_current_location).performClick();
        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    // Taps Delete in the confirmation; the dialog runs its button's listener from the main looper
    private static void confirm() throws Exception {
        // The latest dialog is the one opened by the click just before.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.pumpUntil(() -> !dialog.isShowing());
    }

    /**
     * The list is read through the RecyclerView's adapter, whose item count follows deletions.
     */
    private static RecyclerView recycler(MyLocationActivity list) {
        return list.findViewById(R.id.rv_my_location);
    }

    // The row once the list has laid out its latest change, so its listeners know their positions
    private static View row(MyLocationActivity list, int position) throws Exception {
        // hasPendingAdapterUpdates false means the latest change is laid out.
        // findViewHolderForAdapterPosition stays null for a row not on screen, and after a 20 s
        // timeout the return line would throw.
        TestSupport.pumpUntil(() -> !recycler(list).hasPendingAdapterUpdates()
                && recycler(list).findViewHolderForAdapterPosition(position) != null);
        return recycler(list).findViewHolderForAdapterPosition(position).itemView;
    }
}
