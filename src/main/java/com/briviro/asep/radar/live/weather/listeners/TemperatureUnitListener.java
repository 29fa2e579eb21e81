package com.briviro.asep.radar.live.weather.listeners;

/**
 * Hears the temperature unit setting (WeatherConstants.TemperatureSetting).
 */
public interface TemperatureUnitListener {

    /**
     * The temperature unit (°C/°F) was changed.
     */
    void onTemperatureUnitChanged();
}
