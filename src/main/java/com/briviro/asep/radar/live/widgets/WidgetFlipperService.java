/*
 * Feeds the widgets' flipper. The system asks onGetViewFactory for a factory, calls
 * onDataSetChanged to fill it, and calls getViewAt to build each item. The factory keeps two
 * parallel lists, places and weathers, where one index holds a place and its cached weather, which
 * may be null. Each item shows the address, time, temperature, summary and icon, or a placeholder
 * when weather is missing. Each item also carries a fill-in intent that completes WidgetProvider's
 * click template.
 */
package com.briviro.asep.radar.live.widgets;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.database.ApplicationModules;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.models.weather.Currently;
import com.briviro.asep.radar.live.models.weather.WeatherEntity;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of the widgets' adapter_view_flipper: one per place, with its cached weather.
 */
public class WidgetFlipperService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Application context, so the factory holds no reference to this service instance.
        return new FlipperFactory(getApplicationContext());
    }

    static class FlipperFactory implements RemoteViewsFactory {

        private final Context context;
        private final List<Address> places = new ArrayList<>();
        /**
         * A null entry means no cached weather, or no coordinates, for that place.
         */
        private final List<WeatherEntity> weathers = new ArrayList<>();

        FlipperFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        /**
         * Reloads the places and their cached weather; called on every widget redraw.
         */
        @Override
        public void onDataSetChanged() {
            // Both lists are cleared and refilled together, so their sizes stay equal and
            // getViewAt can index both with one position.
            places.clear();
            weathers.clear();
            for (Address address : ApplicationModules.getAddressList(context)) {
                // Places without geometry or location get no lookup, but they are still listed
                // with null weather and so still get an item.
                WeatherEntity weather = null;
                if (address.getGeometry() != null && address.getGeometry().getLocation() != null) {
                    weather = ApplicationModules.getInstance().getWeatherData(context,
                            address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
                }
                places.add(address);
                weathers.add(weather);
            }
        }

        @Override
        public void onDestroy() {
            places.clear();
            weathers.clear();
        }

        @Override
        public int getCount() {
            return places.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_flipper_item);
            Address address = places.get(position);
            WeatherEntity weather = weathers.get(position);

            views.setTextViewText(R.id.tv_widget_address, address.getFormatted_address());
            // Stored as a string; parseBoolean is true only for "true" in any case, so a missing
            // or other value picks 24-hour "HH:mm".
            boolean is12H = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            // The time is read when the item is built, so it is only as fresh as the last rebuild.
            views.setTextViewText(R.id.tv_widget_time, UtilsLib.getDateTime(System.currentTimeMillis(), is12H ? "hh:mm a" : "HH:mm"));

            if (weather != null && weather.getCurrently() != null) {
                Currently currently = weather.getCurrently();
                // Same string-to-boolean rule: anything but "true" shows Celsius.
                boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
                if (isFahrenheit) {
                    views.setTextViewText(R.id.tv_widget_temperature, Math.round(currently.getTemperature()) + "°F");
                } else {
                    // The cached value is in Fahrenheit: 68.4 shows as "68°F", or (68.4 − 32) ×
                    // 5/9 = 20.2, rounded to "20°C".
                    views.setTextViewText(R.id.tv_widget_temperature, Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "°C");
                }
                views.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateSummary(currently.getSummary(), context));
                views.setImageViewResource(R.id.iv_widget_icon, WeatherUtils.getWeatherIconResource(currently.getIcon()));
            } else {
                // Still loading, or the load failed with nothing cached (pendingKeys).
                boolean failed = address.getGeometry() != null && address.getGeometry().getLocation() != null
                        && WidgetUpdater.pendingKeys.contains(WeatherUtils.getLocationKey(
                        address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()));
                // The placeholder sets text only; the icon keeps the layout's default.
                views.setTextViewText(R.id.tv_widget_temperature, "--");
                views.setTextViewText(R.id.tv_widget_summary, context.getString(failed ? R.string.widget_no_data : R.string.widget_loading));
            }

            Intent fillInIntent = new Intent();
            // MainActivity is told the place by its formatted address, not by coordinates.
            fillInIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            fillInIntent.putExtra("KEY_HAS_WIDGET", true);
            // Merged into the PendingIntent template from WidgetProvider.buildViews, so a tap
            // opens MainActivity with these extras.
            views.setOnClickFillInIntent(R.id.ll_widget_item, fillInIntent);
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null lets the system show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Every item uses the single widget_flipper_item layout.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions and not stable, since both lists are rebuilt in full on every data
            // change.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
