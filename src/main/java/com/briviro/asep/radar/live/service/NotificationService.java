/*
 * Keeps one ongoing status-bar notification, id 1122, showing the current temperature, weather
 * summary, place name and time for a chosen place. An intent calls updateWeather, which picks the
 * place and loads cached weather. If a cache entry exists it is shown at once, and the method
 * stops when that entry is under 15 minutes old. Otherwise, when the network is up, it asks a
 * WeatherLoader for fresh data. The result comes back through onSuccess, which shows the
 * notification and saves the data. The weather, address and formattedAddress fields carry state
 * between these steps, and showNotification reads weather and formattedAddress as they stand when
 * it runs.
 */
package com.briviro.asep.radar.live.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briviro.asep.radar.live.MainActivity;
import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.database.ApplicationModules;
import com.briviro.asep.radar.live.database.Preference;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.models.weather.Currently;
import com.briviro.asep.radar.live.models.weather.WeatherEntity;
import com.briviro.asep.radar.live.network.WeatherLoader;
import com.briviro.asep.radar.live.network.RequestCallback2;
import com.briviro.asep.radar.live.network.RequestType;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

/**
 * A {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 * Helper methods are available to show notification.
 */
public class NotificationService extends IntentService implements Response.ErrorListener, RequestCallback2 {

    /**
     * Last weather shown or fetched. Both updateWeather and onSuccess set it before calling
     * showNotification, which reads only this field.
     */
    private WeatherEntity weather;
    /**
     * Address chosen by the latest updateWeather call. onSuccess reads its coordinates to store
     * the fetched weather.
     */
    private Address address = new Address();
    /**
     * Place text drawn into the notification layout. It is set only when a usable address is
     * found, so a later draw reuses the last value.
     */
    private String formattedAddress;

    /**
     * The string passed to the superclass names the IntentService worker thread.
     */
    public NotificationService() {
        super("NotificationService");
    }

    /**
     * Each delivered intent causes one refresh; the intent's contents are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // fetch weather to notification
        updateWeather();
    }

    /**
     * Picks an address, shows any cached weather, and fetches new weather when the cache is
     * missing or stale.
     */
    public void updateWeather() {
        // True means the stored current-location object is used; false means the first saved
        // address is used.
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // The anonymous TypeToken subclass keeps the Address type, so the stored object can be
        // read back as an Address.
        Type customType = new TypeToken<Address>() {
        }.getType();
        // Cleared first so that only the address found in this call counts; without it, the
        // field's initial empty Address would pass the null check below.
        address = null;
        if (isCurrentLocation)
            address = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", customType, this);
        else {
            // An empty or null saved list leaves address null.
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() > 0)
                address = Preference.getAddressList(this).get(0);
        }

        // With no place to show, the notification with the id used by showNotification is removed.
        if(address == null){
            NotificationManagerCompat.from(this).cancel(1122);
        }

        // An address without geometry or location is skipped entirely, so neither the cached
        // weather nor a fetch is used for it.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();
            double latitude = address.getGeometry().getLocation().getLat();
            double longitude = address.getGeometry().getLocation().getLng();
            // The cache lookup uses the same coordinates under which onSuccess stores results.
            weather = ApplicationModules.getInstance().getWeatherData(this, latitude, longitude);

            if (weather != null) {
                // The cached data is shown before the age check, so even stale data is displayed
                // while a fetch is pending.
                showNotification();

                // 900000 ms is 15 minutes. For example, data updated 600000 ms ago passes this
                // check and no request is made, while data updated 1000000 ms ago falls through to
                // the fetch.
                if ((System.currentTimeMillis() - weather.getUpdatedTime()) < 900000L) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    return;
                }
            }

            if (WeatherUtils.isNetworkAvailable(this)) {
                // The loader is given the NOTIFI_TEMP_WEATHER type and this service as its
                // callback, and onSuccess acts only on that type.
                WeatherLoader wr = new WeatherLoader(RequestType.NOTIFI_TEMP_WEATHER, this);
                wr.fetchWeatherIfStale(latitude, longitude, -1L);
            }
        }
    }

    /**
     * Builds and posts the notification from the weather field, or removes it when the
     * ongoing-notification preference is off. It does nothing when weather is null and the
     * preference is on.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification() {
        // A false or missing preference cancels id 1122 and returns before any building.
        boolean showNotification = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        if (!showNotification) {
            NotificationManagerCompat.from(this).cancel(1122);
            return;
        }

        if (weather != null) {
            // The temperature in this model is treated as Fahrenheit, since the Celsius branch
            // converts it.
            Currently currently = weather.getCurrently();

            // Label text such as "72°F (summary)".
            String temp = "";
            // Whole-degree value passed as the small-icon level.
            int temp_notification = 0;

            // The flag is stored as a string. Boolean.parseBoolean yields false for null or any
            // text other than "true", so Celsius is the default.
            boolean isFTemp = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
            if (isFTemp) {
                // Rounded to the nearest degree; for example, 71.6 becomes 72.
                temp_notification = (int) Math.round(currently.getTemperature());
                temp += temp_notification + "°F (" + WeatherUtils.translateSummary(currently.getSummary(),this) + ")";

                // Negative Fahrenheit values from -130 to -1 are moved to the levels 141 to 270.
                // For example, -5 becomes 140 - (-5) = 145, and -130 becomes 270.
                if (-130 <= temp_notification && temp_notification <= -1) {
                    temp_notification = 140 - temp_notification;
                }
            } else {
                // For example, 50°F converts to 10°C; the label shows the rounded Celsius value.
                temp_notification = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
                temp += temp_notification + "°C (" + WeatherUtils.translateSummary(currently.getSummary(),this) + ")";

                // Negative Celsius values from -60 to -1 are moved to the levels 61 to 120. For
                // example, -3 becomes 63, so they do not share a level with positive temperatures.
                if (-60 <= temp_notification && temp_notification <= -1) {
                    temp_notification = 60 - temp_notification;
                }
            }

            // create pending intent on start application
            RemoteViews remoteViewsSecond = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);
            // Tapping the notification opens MainActivity. NEW_TASK is needed because a service
            // starts it, and CLEAR_TOP reuses an existing instance instead of stacking a new one.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with flags 0 means every call asks the system for the same
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, intent,
                    0);

            // The second argument to setSmallIcon is the level, which picks the matching drawable
            // from the chosen icon resource.
            Notification.Builder mBuilder = new Notification.Builder(this);
            if (isFTemp)
                mBuilder.setSmallIcon(R.drawable.temp_image_f, temp_notification);
            else
                mBuilder.setSmallIcon(R.drawable.temp_image_c, temp_notification);

            // Auto-cancel is set, yet the ongoing flag and FLAG_NO_CLEAR below keep the
            // notification from being swiped away.
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setContent(remoteViewsSecond);
            mBuilder.setOngoing(true);

            // The time shown is when the notification was drawn, not when the weather was updated.
            String temp_time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            // Switches to the 12-hour pattern, for example "03:45 PM", when that preference is
            // "true".
            if (is12HourFormat())
                temp_time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");

            // set texts and image resources
            remoteViewsSecond.setTextViewText(R.id.tv_temperature_second, temp);
            // This can be null if no address has been resolved yet in this service instance.
            remoteViewsSecond.setTextViewText(R.id.tv_address_second, formattedAddress);
            // The large and small image views both get the same icon, which comes from the
            // weather's icon code.
            remoteViewsSecond.setImageViewResource(R.id.iv_large_weather, WeatherUtils.getWeatherIconResource(currently.getIcon()));
            remoteViewsSecond.setImageViewResource(R.id.iv_small_weather, WeatherUtils.getWeatherIconResource(currently.getIcon()));
            remoteViewsSecond.setTextViewText(R.id.tv_time_system, temp_time);

            // The RemoteViews are filled before build, so the built notification carries these
            // texts.
            Notification notification = mBuilder.build();
            // Added to the builder's flags, so the notification stays ongoing as well.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            // using the same tag and Id causes the new notification to replace an existing one
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Reusing id 1122 replaces the earlier notification rather than adding a second one.
            mNotificationManager.notify(1122, notification);
        }
    }

    /**
     * Reads the 12-hour preference, which is stored as a string; null or any text other than
     * "true" gives false.
     */
    public boolean is12HourFormat() {
        return Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    /**
     * Volley errors change nothing; the last shown notification stays.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Handles results from the loader created in updateWeather. Other request types are ignored.
     */
    @Override
    public void onSuccess(RequestType requestType, String data, String key) {
        if (requestType.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            // The parsed data replaces the cached copy in the field even when parsing fails and
            // returns null.
            weather = WeatherUtils.parseWeatherEntity(data);
            // Called before the null check below. With null weather, showNotification only acts
            // when the preference is off, in which case it cancels.
            showNotification();
            if (weather != null) {
                // This timestamp is what the 15-minute check in updateWeather compares against on
                // the next run.
                weather.setUpdatedTime(System.currentTimeMillis());
                // Save data to database
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    // Coordinates are passed as strings here, while updateWeather reads the cache
                    // with doubles.
                    String latitude = String.valueOf(address.getGeometry().getLocation().getLat());
                    String longitude = String.valueOf(address.getGeometry().getLocation().getLng());
                    ApplicationModules.getInstance().saveWeatherData(this, latitude, longitude, weather);
                }
            }
        }
    }

    /**
     * Failed requests are ignored, so any cached notification stays on screen.
     */
    @Override
    public void onError(RequestType requestType, int responseCode, String key) {

    }
}
