/*
 * Holds one day's forecast values as private fields with getters only, and is read from the daily
 * list of a WeatherEntity. Unlike DataHour, it carries a maximum and minimum temperature and
 * sunrise and sunset times instead of one temperature.
 */
package com.briviro.asep.radar.live.models.weather;

import java.io.Serializable;

/**
 * One day of the daily block, in the same units as {@link Currently}; time, sunriseTime and
 * sunsetTime in epoch seconds.
 */
public class DataDay implements Serializable {
    /**
     * A day's time in epoch seconds is the last part of the day-detail cache key in
     * ApplicationModules.
     */
    private long time;
    /**
     * Multiply by 1000 to compare with millisecond clocks, e.g. 1700000000 seconds becomes
     * 1700000000000 ms.
     */
    private long sunriseTime;
    private long sunsetTime;
    private String icon;
    private double temperatureMax;
    private double temperatureMin;
    private double apparentTemperatureMax;
    private double dewPoint;
    /**
     * A fraction, e.g. 0.65 means 65%.
     */
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double precipIntensity;
    /**
     * A fraction like humidity, e.g. 0.3 means a 30% chance.
     */
    private double precipProbability;
    private String precipType;
    private int uvIndex;

    /**
     * Numbers missing from the parsed data stay 0 and strings stay null.
     */
    public DataDay() {
    }

    public long getTime() {
        return time;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public int getUvIndex() {
        return uvIndex;
    }
}
