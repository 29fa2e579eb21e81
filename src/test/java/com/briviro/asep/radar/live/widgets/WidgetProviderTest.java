/*
 * Checks the app's home-screen widgets, both the plain and the transparent provider, as a launcher
 * would host them. Each widget is bound in Robolectric's widget manager and sent APPWIDGET_UPDATE,
 * and the widget services that this starts are then run. The flipper's factory from
 * WidgetFlipperService is loaded into a plain adapter. A recording shadow notes every redraw the
 * app requests for the flipper, so that helpers can reload the items exactly when the app asks.
 * The tests cover the place order and tapping an item, the 12-hour toggle, a failed weather load,
 * an unreadable location answer, and the timed redraws.
 */
package com.briviro.asep.radar.live.widgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.briviro.asep.radar.live.MainActivity;
import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.TestSupport;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.network.BaseApplication;
import com.briviro.asep.radar.live.network.RequestType;
import com.briviro.asep.radar.live.service.WidgetService;
import com.briviro.asep.radar.live.service.WidgetTransService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config replaces Robolectric's widget manager shadow with RecordingWidgetManager for every
 * test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetProviderTest.RecordingWidgetManager.class)
public class WidgetProviderTest {

    /** Robolectric's widget manager, plus a record of the flipper redraws the app asks for. */
    @Implements(AppWidgetManager.class)
    public static class RecordingWidgetManager extends ShadowAppWidgetManager {
        /**
         * The list is static, so it is shared by all tests; tests clear it or remove their own id
         * before counting redraws.
         */
        static final List<Integer> redrawn = Collections.synchronizedList(new ArrayList<Integer>());

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] ids, int viewId) {
            for (int id : ids) {
                if (viewId == R.id.adapter_view_flipper) redrawn.add(id);
            }
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds the controller of the last widget service that was run, so that further intents for
     * the same service type reach the same instance.
     */
    private ServiceController<? extends Service> service;
    /**
     * Counts up across start commands, so each call gets a new start id.
     */
    private int startId;
    /**
     * JUnit builds a new instance for each test, so widget ids start at 1 in every test.
     */
    private int lastWidgetId;

    @Test
    public void placedWidgetsFlipThroughThePlacesWeatherAndOpenTheTappedPlace() throws Exception {
        TestSupport.useStandInServer();
        // The current place is on but not found yet; two places are saved.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        TestSupport.savePlace(app, "Paris, France", 48.85, 2.35);
        TestSupport.savePlace(app, "Tokyo, Japan", 35.68, 139.69);

        for (WidgetProvider provider : new WidgetProvider[]{new WidgetProvider(), new WidgetProviderTrans()}) {
            int id = placeWidget(provider);
            AdapterViewFlipper flipper = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.adapter_view_flipper);
            RemoteViewsFactory items = bindFlipper(flipper);
            // The widget services must run after the flipper is bound, because redrawnWithWeather
            // only reloads on redraws recorded for this id.
            runStartedServices();
            // Waits until there are three items and each shows a whole Celsius temperature.
            assertTrue(TestSupport.pumpUntil(() -> redrawnWithWeather(id, flipper, items, 3)));
            assertEquals("Hanoi,Vietnam", text(flipper, 0, R.id.tv_widget_address));
            assertEquals("Paris, France", text(flipper, 1, R.id.tv_widget_address));
            assertEquals("Tokyo, Japan", text(flipper, 2, R.id.tv_widget_address));

            // The flipper turns to Tokyo; tapping it opens the app on Tokyo's page.
            flipper.showNext();
            // Two turns from item 0 reach item 2, which is Tokyo.
            flipper.showNext();
            TextView shown = flipper.getCurrentView().findViewById(R.id.tv_widget_address);
            assertEquals("Tokyo, Japan", shown.getText().toString());
            // The position and the id are both 2, matching the item ids that the factory reports.
            flipper.performItemClick(flipper.getCurrentView(), 2, 2);
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
            TextView title = activity.findViewById(R.id.tvTitle);
            // The opened activity has to load its pages before its title shows the tapped place,
            // hence pumpUntil.
            assertTrue(TestSupport.pumpUntil(() -> "Tokyo, Japan".equals(title.getText().toString())));

            // The drawer's 12-hour toggle redraws the widget in the new time format.
            RecordingWidgetManager.redrawn.clear();
            // The toggle must ask for a flipper redraw of this widget; only after the reload does
            // the item show the new format, such as 07:05 PM.
            activity.findViewById(R.id.tg_time_format_menu).performClick();
            assertTrue(RecordingWidgetManager.redrawn.contains(id));
            reload(flipper, items);
            assertTrue(text(flipper, 0, R.id.tv_widget_time).matches("\\d\\d:\\d\\d [AP]M"));
            // Toggling back restores the 24-hour format before the loop moves on to the next
            // provider.
            activity.findViewById(R.id.tg_time_format_menu).performClick();
            activity.finish();
        }
    }

    @Test
    public void aPlaceWhoseWeatherFailsToLoadShowsNoData() throws Exception {
        String url = System.getProperty("weatherapi.url");
        // Port 1 on the local host refuses connections, so every weather request fails.
        System.setProperty("weatherapi.url", "http://127.0.0.1:1/api.php"); // nothing listens there
        try {
            TestSupport.savePlace(app, "Paris, France", 48.85, 2.35);
            int id = placeWidget(new WidgetProvider());
            AdapterViewFlipper flipper = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.adapter_view_flipper);
            RemoteViewsFactory items = bindFlipper(flipper);
            // Before any service has run, the item shows the loading text.
            assertEquals("Loading weather…", text(flipper, 0, R.id.tv_widget_summary));
            runStartedServices();
            // The failure is marked under the place's own key, so its item stops loading.
            assertTrue(TestSupport.pumpUntil(() -> {
                // After each redraw for this widget the items are reloaded, until the item's
                // summary reads the no-data text.
                if (RecordingWidgetManager.redrawn.remove(Integer.valueOf(id))) reload(flipper, items);
                return "No weather data".equals(text(flipper, 0, R.id.tv_widget_summary));
            }));
        } finally {
            // The old value is restored even if an assertion fails. A missing value has to be
            // cleared, because System.setProperty rejects null.
            if (url == null) System.clearProperty("weatherapi.url");
            else System.setProperty("weatherapi.url", url);
        }
    }

    @Test
    public void anUnreadableLocationAnswerStartsNoNewLookup() throws Exception {
        List<String> queued = new ArrayList<>();
        RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
        // Records the URL of every request queued on the app's request queue while the listener is
        // attached.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.add(request.getUrl());
        };
        queue.addRequestEventListener(listener);
        try {
            // Both widget services get a location answer whose body is not readable data; neither
            // may queue any request as a result.
            Robolectric.buildService(WidgetService.class).create().get().onSuccess(RequestType.CURRENT_LOCATION_IP, "Service Unavailable", "");
            Robolectric.buildService(WidgetTransService.class).create().get().onSuccess(RequestType.CURRENT_LOCATION_IP, "Service Unavailable", "");
            assertEquals(Collections.<String>emptyList(), queued);
        } finally {
            // Removing the listener in finally stops it from recording after this test, even after
            // a failure.
            queue.removeRequestEventListener(listener);
        }
    }

    @Test
    public void theServicesRedrawTheirWidgetOnTheClockTickAndEveryHalfHour() throws Exception {
        for (WidgetProvider provider : new WidgetProvider[]{new WidgetProvider(), new WidgetProviderTrans()}) {
            int id = placeWidget(provider);
            // Only the service that matches the provider is created; it alone must keep that
            // widget redrawn.
            if (provider instanceof WidgetProviderTrans) Robolectric.buildService(WidgetTransService.class).create();
            else Robolectric.buildService(WidgetService.class).create();
            RecordingWidgetManager.redrawn.clear();
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            // The broadcast reaches receivers only when the main looper runs, so it is idled
            // before the check.
            ShadowLooper.idleMainLooper();
            assertTrue(RecordingWidgetManager.redrawn.contains(id));
            // Two steps of 30 minutes, each followed by a redraw, show that the half-hourly redraw
            // repeats rather than firing once.
            for (int times = 0; times < 2; times++) {
                RecordingWidgetManager.redrawn.clear();
                ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
                assertTrue(RecordingWidgetManager.redrawn.contains(id));
            }
        }
    }

    // ---- the user's and the system's steps ----

    /** Binds a new widget of the provider and sends it APPWIDGET_UPDATE, as the launcher and system do. */
    private int placeWidget(WidgetProvider provider) {
        int id = ++lastWidgetId;
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, provider.getClass()));
        // The provider is called directly with the new id in EXTRA_APPWIDGET_IDS, the same
        // broadcast the system sends when a widget is placed.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        return id;
    }

    /** Runs the widget services the provider started, as the system does with their intents. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        Intent started;
        // Drains every service start recorded so far, including starts made by the services being
        // run.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            // Only classes whose simple name starts with Widget are run; other started services
            // are skipped.
            if (!type.getSimpleName().startsWith("Widget")) continue;
            // A new controller is built only when the service type changes; otherwise the same
            // instance gets the next command.
            if (service == null || service.get().getClass() != type) service = Robolectric.buildService(type, started).create();
            service.withIntent(started).startCommand(0, ++startId);
        }
    }

    /**
     * The host binds the flipper's RemoteViewsService and loads its factory (onDataSetChanged on
     * the first bind), showing the factory's items in the flipper.
     */
    private static RemoteViewsFactory bindFlipper(AdapterViewFlipper flipper) {
        // The flipper's adapter is the host side of the RemoteViews collection, and it carries the
        // intent that names WidgetFlipperService.
        Intent intent = ((RemoteViewsAdapter) flipper.getAdapter()).getRemoteViewsServiceIntent();
        RemoteViewsFactory factory = Robolectric.buildService(WidgetFlipperService.class, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        // The first reload stands in for the onDataSetChanged that the host calls on the first
        // bind.
        reload(flipper, factory);
        return factory;
    }

    /** The factory reloads its items (onDataSetChanged) and the flipper shows them afresh as collection items. */
    private static void reload(AdapterViewFlipper flipper, final RemoteViewsFactory factory) {
        factory.onDataSetChanged();
        // The adapter is replaced with a BaseAdapter that builds each item straight from the
        // factory, so the flipper shows whatever the factory holds after this reload.
        flipper.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return factory.getItemId(position); }
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews views = factory.getViewAt(position);
                // The collection-child flag is added before apply, as the host does for items of a
                // collection.
                views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return views.apply(parent.getContext(), parent);
            }
        });
    }

    /** The host reloads the items on each redraw the app asks for; true once every item has weather. */
    private static boolean redrawnWithWeather(int id, AdapterViewFlipper flipper, RemoteViewsFactory items, int count) {
        // At most one recorded redraw is consumed per call; each one leads to a reload of the
        // items.
        if (RecordingWidgetManager.redrawn.remove(Integer.valueOf(id))) reload(flipper, items);
        if (flipper.getAdapter().getCount() != count) return false;
        for (int i = 0; i < count; i++) {
            // A temperature such as -3°C or 21°C passes; any other text, such as a loading state,
            // returns false so pumpUntil keeps waiting.
            if (!text(flipper, i, R.id.tv_widget_temperature).matches("-?\\d+°C")) return false;
        }
        return true;
    }

    private static String text(AdapterViewFlipper flipper, int position, int id) {
        // A new view is built with no convertView, so the text always comes from the factory's
        // current item.
        View item = flipper.getAdapter().getView(position, null, flipper);
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
