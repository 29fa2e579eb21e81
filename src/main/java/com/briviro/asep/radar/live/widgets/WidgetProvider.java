/*
 * Subclasses change only the layout and the service, through getLayoutId and getServiceClass;
 * everything else, item clicks included, is shared. onUpdate first gives each widget its adapter
 * and click template, then starts the service once per saved place.
 */
package com.briviro.asep.radar.live.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.briviro.asep.radar.live.MainActivity;
import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.database.ApplicationModules;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.service.WidgetService;

/**
 * The home-screen weather widget: a flipper over the current and saved places (items from
 * WidgetFlipperService). Each update starts WidgetService for every place, which loads its
 * weather and redraws the widget. Tapping a place opens MainActivity on it.
 */
public class WidgetProvider extends AppWidgetProvider {

    protected int getLayoutId() {
        return R.layout.widget_weather;
    }

    protected Class<?> getServiceClass() {
        return WidgetService.class;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Widgets are drawn before any refresh, so items built now show the loading or no-data
            // state.
            appWidgetManager.updateAppWidget(appWidgetId, buildViews(context, appWidgetId));
        }
        // One start per place, not per widget: two widgets and three places still mean three
        // starts. With no places nothing starts, and the flipper shows tv_widget_empty.
        for (Address address : ApplicationModules.getAddressList(context)) {
            Intent intent = new Intent(context, getServiceClass());
            intent.putExtra("WIDGET_REFRESH", true);
            intent.putExtra("ADDRESS_ENTITY", address);
            context.startService(intent);
        }
    }

    /**
     * The last widget of this kind was removed: its service is no longer needed.
     */
    @Override
    public void onDisabled(Context context) {
        // Stops the service named by getServiceClass, so the plain and transparent widgets each
        // stop only their own.
        context.stopService(new Intent(context, getServiceClass()));
    }

    private RemoteViews buildViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());

        Intent adapterIntent = new Intent(context, WidgetFlipperService.class);
        adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // A distinct data URI per widget keeps the system from sharing one factory between them.
        adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.adapter_view_flipper, adapterIntent);
        views.setEmptyView(R.id.adapter_view_flipper, R.id.tv_widget_empty);

        // Each item adds KEY_LOCATION_WIDGET and KEY_HAS_WIDGET through its fill-in intent.
        Intent openIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK also
        // clears the task the activity starts in.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The widget id as request code keeps each widget's PendingIntent separate;
        // FLAG_UPDATE_CURRENT replaces an earlier one's extras.
        PendingIntent template = PendingIntent.getActivity(context, appWidgetId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.adapter_view_flipper, template);
        return views;
    }
}
