/*
 * Gives weather fragments shared plumbing: onCreate registers the fragment with the temperature,
 * distance and time-format settings, and onDestroy unregisters it, so unit-change callbacks can
 * only arrive between those two calls. The network success and error callbacks, the unit-change
 * callbacks and onMinuteTick are empty hooks for subclasses to override. The three unit getters
 * read string preferences and parse them as booleans. Each context lookup goes through the
 * overridden getContext, which returns whatever activity ActivityContextProvider reports as
 * current.
 */
package com.briviro.asep.radar.live.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briviro.asep.radar.live.MainActivity;
import com.briviro.asep.radar.live.activities.ActivityContextProvider;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.network.RequestCallback2;
import com.briviro.asep.radar.live.network.RequestType;
import com.briviro.asep.radar.live.weather.WeatherConstants;
import com.briviro.asep.radar.live.weather.WeatherController;
import com.briviro.asep.radar.live.weather.listeners.TemperatureUnitListener;
import com.briviro.asep.radar.live.weather.listeners.DistanceUnitListener;
import com.briviro.asep.radar.live.weather.listeners.TimeFormatListener;

public class BaseWeatherFragment extends Fragment implements Response.ErrorListener, RequestCallback2, TemperatureUnitListener,
        DistanceUnitListener, TimeFormatListener {
    private WeatherController weatherController;
    public MainActivity mainActivity = MainActivity.getInstance();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherController = new WeatherController(this);
        // Each register call here is paired with an unregister in onDestroy; adding a setting
        // means adding both.
        WeatherConstants.TemperatureSetting.register(this);
        WeatherConstants.DistanceSetting.register(this);
        WeatherConstants.TimeFormatSetting.register(this);
    }

    @Override
    public void onDestroy() {
        WeatherConstants.TemperatureSetting.unregister(this);
        WeatherConstants.DistanceSetting.unregister(this);
        WeatherConstants.TimeFormatSetting.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSuccess(RequestType requestType, String result, String url) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onError(RequestType requestType, int code, String url) {

    }

    /**
     * Overriding getContext changes every getContext() call in this class and its subclasses: they
     * get the activity ActivityContextProvider reports, which need not be the activity this
     * fragment is attached to.
     */
    @Override
    public Context getContext() {
        return ActivityContextProvider.getCurrentActivity();
    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onTimeFormatChanged() {

    }

    @Override
    public void onDistanceUnitChanged() {

    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case; a missing key (null),
     * an empty string or any other value gives false, so false is the default for all three
     * getters.
     */
    public boolean is12HourFormat(){
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H",getContext()));
    }
    public boolean isFahrenheit(){
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE",getContext()));
    }
    public boolean isKmDistance(){
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE",getContext()));
    }

    /**
     * The ""+message concatenation turns a null message into the text "null"; the toast uses the
     * MainActivity singleton rather than getContext().
     */
    public void showToast(String message) {
        Toast.makeText(MainActivity.getInstance(), ""+message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onMinuteTick() {

    }
}
