package com.briviro.asep.radar.live.weather.listeners;

/**
 * Hears the distance unit setting (WeatherConstants.DistanceSetting).
 */
public interface DistanceUnitListener {

    /**
     * The distance unit (mph or km/h) was changed.
     */
    void onDistanceUnitChanged();
}
