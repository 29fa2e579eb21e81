/*
 * Fetches forecast data through UrlBuilder and NetworkRequester and reports it to one
 * RequestCallback2 listener, labelled with a RequestType. Two independent tracks run. The main
 * forecast is guarded by isLoading, its own tag and a 10-second timeoutTask. The time-machine
 * hourly request is guarded by isHourlyLoading, hourlyTag and hourlyTimeoutTask. A response counts
 * as success only if its text contains both "timezone" and "hourly"; every other outcome,
 * including stale-check and busy refusals, reaches the listener as onError with code -101.
 */
package com.briviro.asep.radar.live.network;

import android.os.Handler;
import android.util.Log;

import com.briviro.asep.radar.live.util.WeatherUtils;
import com.utility.DebugLog;

public class WeatherLoader {

    /**
     * Created on first use in requestWeather or requestHourlyWeather, so the timeouts run on the
     * thread of that first call, which must have a Looper.
     */
    private Handler handler, hourlyHandler;
    private RequestCallback2 listener;
    /**
     * Reported with every main-forecast result; the second constructor replaces it, and its name
     * also becomes part of the request tag.
     */
    private RequestType weatherType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyWeatherType = RequestType.WEATHER_REQUEST_HOURLY;
    private boolean isLoading = false;
    private boolean isHourlyLoading = false;
    /**
     * Returned to the listener with main-forecast results so a caller can tell which request
     * answered; it stays empty until setRequestKey is called.
     */
    private String requestKey = "";
    // Volley cancels by tag identity, so the timeouts cancel with the very tag objects last sent.
    private String tag, hourlyTag;

    /**
     * Fires 10 seconds after requestWeather. If the forecast is still loading, it cancels requests
     * with that tag and reports an error carrying the current requestKey, which may differ from
     * the key captured when the request was sent.
     */
    Runnable timeoutTask = new Runnable() {
        public void run() {
            if (isLoading) {
                DebugLog.loge("Cancel get weather data");
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
                if (listener != null)
                    listener.onError(weatherType, -101, requestKey);
            }
        }
    };

    /**
     * Same for the hourly track; its errors always carry an empty key.
     */
    Runnable hourlyTimeoutTask = new Runnable() {
        public void run() {
            if (isHourlyLoading) {
                DebugLog.loge("Cancel get weather data hourly");
                BaseApplication.getInstance().getRequestQueue().cancelAll(hourlyTag);
                if (listener != null)
                    listener.onError(hourlyWeatherType, -101, "");
            }
        }
    };

    // constructors

    public WeatherLoader(RequestCallback2 listener) {
        this.listener = listener;
    }

    public WeatherLoader(RequestType weatherType, RequestCallback2 listener) {
        this.listener = listener;
        this.weatherType = weatherType;
    }

    // setters

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    /**
     * Sets the busy flag directly; timeoutTask checks it, so setting it false before the timeout
     * fires makes that timeout do nothing.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    // requester

    /**
     * Loads new content from the Internet unless the last update is less than 15 minutes old.
     */
    public void fetchWeatherIfStale(double lat, double lng, long lastUpdatedTime) {
        DebugLog.loge("getWeatherData");
        long currentTime = System.currentTimeMillis();
        // With lastUpdatedTime 10 minutes ago, the gap is 600000 ms, under 900000, so no request
        // is made and the listener gets onError; a lastUpdatedTime of 0 or less always goes on to
        // requestWeather.
        if (lastUpdatedTime > 0 && (currentTime - lastUpdatedTime) < (15 * 60 * 1000)) {
            Log.d(getClass().getSimpleName(),
                    "\nRETURN WHEN request lower 15 minutes:: "
                            + "\nCurrent Time: " + WeatherUtils.formatTime(currentTime, "HH:mm:ss")
                            + "\nUpdated Time: " + WeatherUtils.formatTime(lastUpdatedTime, "HH:mm:ss"));
            if (listener != null)
                listener.onError(weatherType, -101, requestKey);
            return;
        }

        requestWeather(lat, lng);
    }

    /**
     * Loads new content from the Internet unless the last update is less than 30 minutes old.
     */
    public void fetchWeatherIfStaleHalfHour(double lat, double lng, long lastUpdatedTime) {
        long currentTime = System.currentTimeMillis();
        // Same test with a 30 * 60 * 1000 = 1800000 ms window: data 20 minutes old is refused,
        // data 31 minutes old is fetched.
        if (lastUpdatedTime > 0 && (currentTime - lastUpdatedTime) < (30 * 60 * 1000)) {
            Log.e(getClass().getSimpleName(),
                    "\nRETURN WHEN request lower 30 minutes:: "
                            + "\nCurrent Time: " + WeatherUtils.formatTime(currentTime, "HH:mm:ss")
                            + "\nUpdated Time: " + WeatherUtils.formatTime(lastUpdatedTime, "HH:mm:ss"));
            if (listener != null)
                listener.onError(weatherType, -101, requestKey);
            return;
        }

        requestWeather(lat, lng);
    }

    private void requestWeather(double lat, double lng) {
        // Refuses while an hourly request is in flight and reports an error with the current key.
        if (isHourlyLoading) {
            if (listener != null)
                listener.onError(weatherType, -101, requestKey);
            return;
        }
        isLoading = true;

        String url = UrlBuilder.buildForecastUrl(lat, lng);
        // The tag is the prefix plus the enum name, for example GET_WEATHER_DATAWEATHER_REQUEST;
        // it is stored so timeoutTask cancels the same tag.
        tag = "GET_WEATHER_DATA" + weatherType.toString();
        // The key is taken now: the loader may be handed another key before this one answers.
        final String key = requestKey;

        NetworkRequester networkRequester = new NetworkRequester();
        networkRequester.getWithCallback(url, tag, true, new RequestCallback() {
            @Override
            public void onResult(boolean isSuccess, Object data) {
                // Cleared first so every outcome ends the loading state, which also makes a
                // still-pending timeoutTask do nothing.
                isLoading = false;
                if (isSuccess) {
                    String result = String.valueOf(data);
                    // Success needs non-empty text containing both "timezone" and "hourly"; a
                    // successful call with any other text falls through to onError.
                    if (result != null
                            && !result.isEmpty()
                            && result.contains("timezone")
                            && result.contains("hourly")) {
                        if (listener != null)
                            listener.onSuccess(weatherType, result, key);
                        return;
                    }
                }
                if (listener != null)
                    listener.onError(weatherType, -101, key);
            }
        });

        if (handler == null)
            handler = new Handler();
        // Any earlier pending timeout is removed, so only the newest request is timed.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 10 * 1000);
    }

    public void requestHourlyWeather(double lat, double lng, long timestamp) {
        // Only one hourly request runs at a time; a second call while one is busy is refused with
        // an empty key.
        if (isHourlyLoading) {
            if (listener != null)
                listener.onError(hourlyWeatherType, -101, "");
            return;
        }
        isHourlyLoading = true;

        String url = UrlBuilder.buildTimeMachineUrl(lat, lng, timestamp);
        hourlyTag = "GET_WEATHER_DATA" + hourlyWeatherType.toString();

        NetworkRequester networkRequester = new NetworkRequester();
        networkRequester.getWithCallback(url, hourlyTag, true, new RequestCallback() {
            @Override
            public void onResult(boolean isSuccess, Object data) {
                isHourlyLoading = false;
                if (isSuccess) {
                    String result = String.valueOf(data);
                    if (result != null
                            && !result.isEmpty()
                            && result.contains("timezone")
                            && result.contains("hourly")) {
                        if (listener != null)
                            listener.onSuccess(hourlyWeatherType, result, String.valueOf(timestamp));
                        return;
                    }
                }
                if (listener != null)
                    listener.onError(hourlyWeatherType, -101, "");
            }
        });

        if (hourlyHandler == null)
            hourlyHandler = new Handler();
        // Restarts the hourly timeout so only the newest hourly request is timed.
        hourlyHandler.removeCallbacks(hourlyTimeoutTask);
        hourlyHandler.postDelayed(hourlyTimeoutTask, 10 * 1000);
    }
}
