package com.briviro.asep.radar.live.weather.listeners.visibility;

/**
 * Hears the distance unit setting (WeatherConstants.DistanceSetting).
 */
public interface VisibilityListener {

    /**
     * The distance unit (mph or km/h) was changed.
     */
    void onTimeFormatChanged();
}
