/*
 * Pairs a minimum and a maximum temperature as public integers that the constructor sets.
 */
package com.briviro.asep.radar.live.models.radar;

public class RadarModel {
    public int minTemperature;
    public int maxTemperature;

    public RadarModel(int minTemperature, int maxTemperature) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }
}
