/*
 * Holds the temperature and wind-speed unit codes, which start as "C" and "Kmh" unless the
 * two-argument constructor sets them.
 */
package com.briviro.asep.radar.live.models;

public class AppSettings {
    public String temperature = "C";
    public String windSpeed = "Kmh";

    public AppSettings() {
    }

    public AppSettings(String temperature, String windSpeed) {
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
