/*
 * Exercises SearchLocationActivity. Typed text is first matched against famous cities stored
 * locally, then falls back to the server's geocode answer, and the screen says so when nothing
 * matches. Adding a result saves it, and that result travels back through the saved-places list to
 * home. setUp seeds Berlin and loads Famous_Cities from the assets through AddressStore before
 * each test. rows reads the list's adapter, so it needs no layout. clickRow lays the list out by
 * hand so that a row view exists to click.
 */
package com.briviro.asep.radar.live.activities;

import android.app.Activity;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briviro.asep.radar.live.MainActivity;
import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.TestSupport;
import com.briviro.asep.radar.live.database.Preference;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.util.AddressStore;
import com.briviro.asep.radar.live.util.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, job 3: searching for a place and adding it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class SearchLocationActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.useStandInServer();
        app = RuntimeEnvironment.getApplication();
        // A later run with auto-detection off and Berlin saved
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, app);
        TestSupport.savePlace(app, "Berlin, Berlin, Germany", 52.52, 13.405);
        // The famous cities, as the app's first start stores them
        AddressStore.saveFamousCities(app, WeatherUtils.loadJsonFromAsset(app, "Famous_Cities"));
    }

    @Test
    public void searchAndAddShowsThePlaceAtHome() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.pumpUntil(() -> "Berlin, Berlin, Germany".equals(TestSupport.title(home))));
        home.findViewById(R.id.llTitleToolbar).performClick();
        ShadowActivity.IntentForResult toList = shadowOf(home).getNextStartedActivityForResult();
        MyLocationActivity list = Robolectric.buildActivity(MyLocationActivity.class, toList.intent).setup().get();
        list.findViewById(R.id.ll_add_location).performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(list).getNextStartedActivityForResult();
        // The list uses request code 115 for the search screen.
        assertEquals(115, toSearch.requestCode);
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, toSearch.intent).setup().get();

        // Local answer first: the famous cities
        type(search, "ber");
        assertTrue(TestSupport.pumpUntil(() -> rows(search).equals("Berlin, Berlin, Germany")));
        // The online-search link shows alongside the local results.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_recent_address_searched).getVisibility());
        // Nothing local for this text, so the proxy's geocode answers
        type(search, "tokyo japan");
        assertTrue(TestSupport.pumpUntil(() -> rows(search).equals("Tokyo, Tokyo, Japan")));
        clickRow(search, 0);
        assertTrue(search.isFinishing());
        // Adding Tokyo saves it next to Berlin and finishes the search screen.
        assertEquals(2, Preference.getAddressList(app).size());

        shadowOf(list).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Once the search result is delivered, the list shows both places.
        assertEquals(2, ((android.support.v7.widget.RecyclerView) list.findViewById(R.id.rv_my_location)).getAdapter().getItemCount());
        list.onBackPressed();
        shadowOf(home).receiveResult(toList.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        // Berlin, Tokyo and the ad page, with the wrap-around copies: pages 0 to 4, the first three built
        ViewPager pager = home.findViewById(R.id.pager);
        // Five adapter pages but only three children: the pager builds the current page and its
        // neighbours.
        assertTrue(TestSupport.pumpUntil(() -> pager.getAdapter().getCount() == 5 && pager.getChildCount() == 3));
        // Index 2 is Tokyo, the second saved place after the copy at 0.
        pager.setCurrentItem(2);
        assertTrue(TestSupport.pumpUntil(() -> "Tokyo, Tokyo, Japan".equals(TestSupport.title(home))));
    }

    @Test
    public void noMatchSaysSo() throws Exception {
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        type(search, "qqxz");
        assertTrue(TestSupport.pumpUntil(() -> app.getString(R.string.lbl_no_result_found).equals(ShadowToast.getTextOfLatestToast())));
        // No rows remain, even though the field still holds the typed text.
        assertEquals("", rows(search));
        TextView close = search.findViewById(R.id.iv_close);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        // Close clears the search field.
        assertEquals("", ((TextView) search.findViewById(R.id.et_search_location)).getText().toString());
    }

    @Test
    public void trailingSpaceStillShowsTheServerResults() throws Exception {
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        type(search, "new y ");
        // The local match works despite the trailing space.
        assertTrue(TestSupport.pumpUntil(() -> rows(search).equals("New York, New York, United States")));
        // "Search online" sends the trimmed text; its answer (New York and Sydney, New South Wales)
        // shows although the input still ends in a space
        search.findViewById(R.id.tv_recent_address_searched).performClick();
        // Two lines mean the server's two results replaced the single local one.
        assertTrue(TestSupport.pumpUntil(() -> rows(search).split("\n").length == 2));
        assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aSavedPlaceIsNotAddedTwice() throws Exception {
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        type(search, "BERLIN");
        assertTrue(TestSupport.pumpUntil(() -> rows(search).equals("Berlin, Berlin, Germany")));
        clickRow(search, 0);
        assertTrue(search.isFinishing());
        // Berlin is already saved, so choosing it cancels and stores nothing new.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        assertEquals(1, Preference.getAddressList(app).size());
    }

    private static void type(SearchLocationActivity search, String text) {
        EditText input = search.findViewById(R.id.et_search_location);
        // Sets the text in one step without key events, so anything watching the field sees a
        // single change.
        input.setText(text);
    }

    private static String rows(SearchLocationActivity search) {
        ListView list = search.findViewById(R.id.lv_search_location);
        StringBuilder text = new StringBuilder();
        // The adapter check in the loop condition yields "" before any search has filled the list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            text.append(i == 0 ? "" : "\n").append(((Address) list.getAdapter().getItem(i)).getFormatted_address());
        }
        return text.toString();
    }

    private static void clickRow(SearchLocationActivity search, int position) {
        ListView list = search.findViewById(R.id.lv_search_location);
        // ListView only creates row views after measure and layout. A 1000 by 2000 area fits the
        // few rows these tests use.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // getChildAt indexes the rows on screen, which matches the adapter position only while the
        // list is scrolled to its top.
        list.getChildAt(position).findViewById(R.id.ll_item_search).performClick();
    }
}
