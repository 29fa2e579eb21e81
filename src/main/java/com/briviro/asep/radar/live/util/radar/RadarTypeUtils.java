/*
 * Holds radar sizes in mutable static fields shared across the app, and maps stored radar type
 * strings to localized titles.
 */
package com.briviro.asep.radar.live.util.radar;

import android.content.Context;

import com.briviro.asep.radar.live.R;

/**
 * Radar types, their titles and the radar sizes in dp.
 */
public class RadarTypeUtils {
    // Size of the small radar on the home screen, in dp.
    public static int widthDp, heightDp;
    // Size of the radar on the radar screen, in dp.
    public static int radarWidth, radarHeight;

    /**
     * The names are the stored radar type strings (RadarType.type and the saved radar type).
     */
    public enum RadarType2 {
        /**
         * Renaming a constant changes its stored string, so previously saved types would stop
         * matching and fall back to temperature.
         */
        TEMPERATURE, WIND, PRESSURE, CLOUDS, WAVES
    }

    /**
     * An empty or unknown type gets the title of the default type, TEMPERATURE.
     */
    public static String getRadarTitle(Context context, String type) {
        // Matching is a case-sensitive comparison with the enum names, so "wind" or null falls
        // through to the temperature title.
        if (RadarType2.WIND.toString().equals(type))
            return context.getString(R.string.radar_title_wind);
        if (RadarType2.PRESSURE.toString().equals(type))
            return context.getString(R.string.radar_title_pressure);
        if (RadarType2.CLOUDS.toString().equals(type))
            return context.getString(R.string.radar_title_clouds);
        if (RadarType2.WAVES.toString().equals(type))
            return context.getString(R.string.radar_title_waves);
        return context.getString(R.string.radar_title_temperature);
    }
}
