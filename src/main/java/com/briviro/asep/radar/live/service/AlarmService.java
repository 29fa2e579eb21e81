/*
 * Posts a weather notification for the user's chosen place when a scheduled intent arrives during
 * its target hour. onHandleIntent checks the hour; loadWeather picks the address, shows any cached
 * weather at once, and, if that data is older than 15 minutes and a network is up, asks
 * WeatherLoader for fresh data. The reply arrives in onSuccess, which updates the same
 * notification and saves the data for the next run. selectedAddress and weatherEntity are shared
 * between loadWeather and onSuccess, and onSuccess relies on loadWeather having set the address.
 */
package com.briviro.asep.radar.live.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briviro.asep.radar.live.MainActivity;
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

public class AlarmService extends IntentService implements Response.ErrorListener, RequestCallback2 {

    private Address selectedAddress = new Address();
    private String formattedAddress;
    /**
     * Most recent weather for the selected address, from the database or from a network reply;
     * showWeatherNotification reads it.
     */
    private WeatherEntity weatherEntity;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
            // The hour the alarm was scheduled for, compared against the device's current local
            // hour below.
            int alarmHour = intent.getExtras().getInt("HOUR_OF_DAY");
            int hour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
            int minute = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));

            DebugLog.loge("hour: " + alarmHour);
            DebugLog.loge("currentHour: " + hour);
            DebugLog.loge("currentMinutes: " + minute);

            // Only act within the first minutes of the scheduled hour
            if (alarmHour == hour && minute <= 5) {
                // For example, with an alarm hour of 7 this runs from 07:00 to 07:05, but not at
                // 07:06 or 08:00, so late or repeated deliveries do not post again.
                loadWeather();
            }
        }
    }

    /**
     * Does nothing when no weather data is loaded. Otherwise it posts or replaces the notification
     * that opens MainActivity when tapped.
     */
    private void showWeatherNotification() {
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();

            // The stored temperature is in Fahrenheit and is converted and rounded for the default
            // text; for example, 68.0 °F gives "20°C".
            String celsiusText = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "°C" + " (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            // Boolean.parseBoolean gives false for a missing (null) or non-"true" preference, so
            // Celsius is the default.
            String temperatureText = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this)) ? Math.round(currently.getTemperature()) + "°F" + " (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")" : celsiusText;

            int icon = WeatherUtils.getWeatherIconResource(currently.getIcon());
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Uses a fixed id of 1100, so each post replaces the previous notification, and the
            // cancel in loadWeather removes it.
            nm.notify(1100, new NotificationCompat.Builder(this)
                    .setContentIntent(PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(formattedAddress)
                    .setContentText(temperatureText)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setSmallIcon(icon)
                    .build());
        }
    }

    private void loadWeather() {
        // When current location is on, the last saved location address is used; otherwise the
        // first entry of the saved address list is used, if there is one.
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type addressType = new TypeToken<Address>() {
        }.getType();
        selectedAddress = null;
        if (isCurrentLocation) {
            selectedAddress = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType, this);
        } else {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0)
                selectedAddress = Preference.getAddressList(this).get(0);
        }

        if (selectedAddress == null) {
            NotificationManagerCompat nm = NotificationManagerCompat.from(this);
            // With no address to report on, any earlier weather notification is removed rather
            // than left showing an old place.
            nm.cancel(1100);
        }

        // Stops here when the address has no coordinates, because the latitude and longitude below
        // are required.
        if (selectedAddress == null || selectedAddress.getGeometry() == null || selectedAddress.getGeometry().getLocation() == null)
            return;

        formattedAddress = selectedAddress.getFormatted_address();
        Double latitude = selectedAddress.getGeometry().getLocation().getLat();
        Double longitude = selectedAddress.getGeometry().getLocation().getLng();

        weatherEntity = ApplicationModules.getInstance().getWeatherData(this, latitude, longitude);

        // Posts the cached data before the freshness check, so the user sees something even when a
        // network refresh follows or fails.
        showWeatherNotification();

        // Cached data younger than 15 minutes is used as is
        if (weatherEntity != null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 15 * 60 * 1000) {
            // The limit is 900000 ms; for example, data saved 10 minutes ago is used, and no
            // request is made.
            DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            return;
        }

        if (!WeatherUtils.isNetworkAvailable(this))
            return;

        WeatherLoader weatherLoader = new WeatherLoader(RequestType.NOTIFI_WEATHER, this);
        // The response comes back asynchronously through onSuccess, since this service is
        // registered as the callback.
        weatherLoader.fetchWeatherIfStale(latitude, longitude, 0L);
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String id) {
        // Ignores replies for any other request type, since only NOTIFI_WEATHER is issued here.
        if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
            weatherEntity = WeatherUtils.parseWeatherEntity(response);
            showWeatherNotification();

            if (weatherEntity != null) {
                // Stamping the time here means a run within the next 15 minutes takes the cached
                // path in loadWeather.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (selectedAddress != null) {
                    weatherEntity.setAddressFormatted(selectedAddress.getFormatted_address());
                    String lat = String.valueOf(selectedAddress.getGeometry().getLocation().getLat());
                    String lng = String.valueOf(selectedAddress.getGeometry().getLocation().getLng());
                    // Coordinates are saved as String.valueOf of the doubles, which is the key
                    // getWeatherData is given as Double values in loadWeather.
                    ApplicationModules.getInstance().saveWeatherData(this, lat, lng, weatherEntity);
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int code, String error) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
