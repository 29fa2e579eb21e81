/*
 * Composes a radar page address from only the scheme and authority of the configured API address,
 * then appends the type, the coordinates and the settings' unit choices as query parameters.
 * buildRadarTypes lists the five types in enum order, each with its title and its normal and
 * active icons.
 */
package com.briviro.asep.radar.live.util.radar;

import android.content.Context;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.models.AppSettings;
import com.briviro.asep.radar.live.models.radar.RadarType;
import com.briviro.asep.radar.live.util.radar.RadarTypeUtils.RadarType2;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the radar page address on the weather proxy's host, and the list of radar types.
 */
public class RadarUrlBuilder {
    // false: buildUrl returns a page address, not HTML markup.
    public static final boolean useHtmlContent = false;

    /**
     * An empty type gives the default type, TEMPERATURE. Example with the default proxy setting:
     * http://weatherapi.example/radar?type=WIND&lat=48.8566&lng=2.3522&temperature=C&wind=Kmh
     */
    public static String buildUrl(String type, double lat, double lng, AppSettings settings) {
        // type must not be null, since isEmpty is called on it; only the empty string takes the
        // default.
        if (type.isEmpty())
            type = RadarType2.TEMPERATURE.toString();
        // Reads the JVM system property weatherapi.url, with a built-in fallback; only the scheme
        // and authority are kept, so any path is replaced by /radar.
        URI api = URI.create(System.getProperty("weatherapi.url", "http://weatherapi.example/api.php"));
        // Values are appended without URL encoding. Doubles print through Double.toString, such as
        // 48.8566, and the units are the string form of the AppSettings fields.
        return api.getScheme() + "://" + api.getAuthority() + "/radar?type=" + type
                + "&lat=" + lat + "&lng=" + lng
                + "&temperature=" + settings.temperature + "&wind=" + settings.windSpeed;
    }

    /**
     * The first type is the default one.
     */
    public static List<RadarType> buildRadarTypes(Context context) {
        List<RadarType> types = new ArrayList<>();
        // Titles come from getRadarTitle, so list labels match the titles shown elsewhere.
        types.add(new RadarType(RadarTypeUtils.getRadarTitle(context, RadarType2.TEMPERATURE.toString()), RadarType2.TEMPERATURE.toString(),
                R.drawable.ic_radar_temperature, R.drawable.ic_radar_temperature_active));
        types.add(new RadarType(RadarTypeUtils.getRadarTitle(context, RadarType2.WIND.toString()), RadarType2.WIND.toString(),
                R.drawable.ic_radar_wind, R.drawable.ic_radar_wind_active));
        types.add(new RadarType(RadarTypeUtils.getRadarTitle(context, RadarType2.PRESSURE.toString()), RadarType2.PRESSURE.toString(),
                R.drawable.ic_radar_pressure, R.drawable.ic_radar_pressure_active));
        types.add(new RadarType(RadarTypeUtils.getRadarTitle(context, RadarType2.CLOUDS.toString()), RadarType2.CLOUDS.toString(),
                R.drawable.ic_radar_clouds, R.drawable.ic_radar_clouds_active));
        types.add(new RadarType(RadarTypeUtils.getRadarTitle(context, RadarType2.WAVES.toString()), RadarType2.WAVES.toString(),
                R.drawable.ic_radar_waves, R.drawable.ic_radar_waves_active));
        return types;
    }
}
