/*
 * Builds a fresh list on each call, computing every row's bounds arithmetically from its index.
 */
package com.briviro.asep.radar.live.util.radar;

import com.briviro.asep.radar.live.models.radar.RadarModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the temperature legend, in °C, hottest first: 31 rows of 3 degrees from 45..48 down to
 * -45..-42. TemperatureChartAdapter colours rows by position 0-30.
 */
public class RadarModelLoader {

    public static List<RadarModel> load() {
        List<RadarModel> models = new ArrayList<>();
        for (int i = 0; i < 31; i++) {
            // i = 0 gives 45..48 and i = 30 gives -45..-42; each row's upper bound equals the
            // lower bound of the row above it.
            int min = 45 - i * 3;
            models.add(new RadarModel(min, min + 3));
        }
        return models;
    }
}
