/*
 * Holds the no-data key set that the flipper factory reads, and one static entry point that makes
 * every instance of both widget kinds reload its items.
 */
package com.briviro.asep.radar.live.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.network.BaseApplication;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Shared state of the widget collections. pendingKeys holds the place keys ("lat,lng") whose
 * weather failed to load with nothing cached; the flipper shows them as having no data.
 */
public class WidgetUpdater {

    /**
     * The synchronized wrapper keeps single add, contains and remove calls from different threads
     * from corrupting the set; iterating it would still need a lock on the set.
     */
    public static final Set<String> pendingKeys = Collections.synchronizedSet(new HashSet<String>());

    /**
     * The weather of the place with this key changed: both widgets' flippers reload their items.
     */
    public static void notifyUpdate(String key) {
        Context context = BaseApplication.getInstance();
        // With no application instance there is nothing to notify.
        if (context == null) {
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Triggers onDataSetChanged in each widget's factory, which reloads every place, not only
        // this key's.
        manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)), R.id.adapter_view_flipper);
        manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(new ComponentName(context, WidgetProviderTrans.class)), R.id.adapter_view_flipper);
    }
}
