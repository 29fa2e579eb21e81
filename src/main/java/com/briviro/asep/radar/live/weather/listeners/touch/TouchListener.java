package com.briviro.asep.radar.live.weather.listeners.touch;

/**
 * Hears the temperature unit setting (WeatherConstants.TemperatureSetting).
 */
public interface TouchListener {

    /**
     * The temperature unit (°C/°F) was changed.
     */
    void onLocationChanged();
}
