package com.briviro.asep.radar.live.weather.listeners;

/**
 * Hears the time format setting and the minute clock tick (WeatherConstants.TimeFormatSetting).
 */
public interface TimeFormatListener {

    /**
     * The time format (12/24 h) was changed.
     */
    void onTimeFormatChanged();

    /**
     * A minute has passed; clocks are redrawn.
     */
    void onMinuteTick();
}
