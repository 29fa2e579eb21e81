/*
 * Holds one hour's forecast values with getters only; Currently extends it, so any field added
 * here also appears in the current-conditions block.
 */
package com.briviro.asep.radar.live.models.weather;

import java.io.Serializable;

/**
 * One hour of the hourly block: °F, mph, in/h, hPa, fractions 0..1, time in epoch seconds.
 */
public class DataHour implements Serializable {
    /**
     * Already a long, so multiplying by 1000 for milliseconds cannot overflow an int.
     */
    private long time;
    private String icon;
    private double temperature;
    /**
     * Kept separate from the measured temperature; both use the same unit.
     */
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    /**
     * 0 when nothing falls, and also when the field is missing.
     */
    private double precipIntensity;
    private double precipProbability;
    private String precipType;
    private int uvIndex;

    public long getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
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
