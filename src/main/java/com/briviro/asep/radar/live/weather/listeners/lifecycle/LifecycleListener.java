package com.briviro.asep.radar.live.weather.listeners.lifecycle;

/**
 * Hears the time format setting and the minute clock tick (WeatherConstants.TimeFormatSetting).
 */
public interface LifecycleListener {

    /**
     * The time format (12/24 h) was changed.
     */
    void onRefreshed();

    /**
     * A minute has passed; clocks are redrawn.
     */
    void onDataRemoved();
}
