// Stand-in for the Dark Sky forecast API (api.forecast.io) behind the app's weather/geocode proxy, which these
// machines can't reach. No canned answers: every value comes from a small deterministic model of latitude,
// longitude and time (temperature from latitude, season and hour; clouds, rain and wind from a smooth hash
// of position and time), in Dark Sky's units: °F, mph, in/h, hPa, fractions 0-1, epoch seconds.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;

final class Forecast {
    private static final class Sample {
        long time;
        double tempF, apparentF, dewF, humidity, pressure, wind, cloud, precipProb, precipIntensity;
        double tempMin, tempMax;
        long sunrise, sunset;
        int bearing, uv;
        String precipType, icon;
    }

    /** Forecast request: currently = now, 48 hours from the current hour, 8 days from local midnight. */
    static JsonObject forecast(double lat, double lng, long now) {
        int off = offsetHours(lng);
        return build(lat, lng, off, now, now - now % 3600, 48, localMidnight(now, off), 8);
    }

    /** Time-machine request: the local day holding time, 24 hours from its midnight and 1 day. */
    static JsonObject timeMachine(double lat, double lng, long time) {
        int off = offsetHours(lng);
        long midnight = localMidnight(time, off);
        return build(lat, lng, off, time, midnight, 24, midnight, 1);
    }

    /**
     * The offset comes from longitude alone, e.g. lng 105.8 gives round(7.05) = 7; the real
     * service uses the place's civil time zone, daylight saving included.
     */
    static int offsetHours(double lng) {
        return (int) Math.round(lng / 15.0);
    }

    private static JsonObject build(double lat, double lng, int off, long now, long firstHour, int hours,
                                    long firstDay, int days) {
        JsonObject o = new JsonObject();
        o.addProperty("latitude", lat);
        o.addProperty("longitude", lng);
        // Etc/GMT names carry the reverse sign, so offset 7 gives "Etc/GMT-7" and -5 gives
        // "Etc/GMT+5"; the real service sends a regional zone name instead.
        o.addProperty("timezone", off == 0 ? "Etc/GMT" : "Etc/GMT" + (off > 0 ? "-" : "+") + Math.abs(off));
        o.addProperty("offset", off);
        o.add("currently", toJson(sample(lat, lng, off, now), false));
        JsonArray hourly = new JsonArray();
        for (int i = 0; i < hours; i++) hourly.add(toJson(sample(lat, lng, off, firstHour + i * 3600L), false));
        JsonArray daily = new JsonArray();
        for (int i = 0; i < days; i++) daily.add(toJson(day(lat, lng, off, firstDay + i * 86400L), true));
        o.add("hourly", wrap(hourly));
        o.add("daily", wrap(daily));
        return o;
    }

    /**
     * Real hourly and daily blocks also carry their own summary and icon beside data, and the
     * response has minutely and flags blocks; none of these are sent here.
     */
    private static JsonObject wrap(JsonArray data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static long localMidnight(long t, int off) {
        long local = t + off * 3600L;
        return local - Math.floorMod(local, 86400L) - off * 3600L;
    }

    private static int dayOfYear(long t, int off) {
        return LocalDate.ofEpochDay(Math.floorDiv(t + off * 3600L, 86400L)).getDayOfYear();
    }

    private static double declination(int doy) {
        return Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + doy) / 365.0);
    }

    /** Sunrise and sunset (epoch seconds) of the local day holding t. */
    private static long[] sun(double lat, double lng, int off, long t) {
        long midnight = localMidnight(t, off);
        double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(declination(dayOfYear(t, off)));
        double half = Math.acos(Math.max(-1, Math.min(1, cosH))) * 12 / Math.PI;
        double noon = 12 + off - lng / 15.0;
        return new long[]{midnight + (long) ((noon - half) * 3600), midnight + (long) ((noon + half) * 3600)};
    }

    private static Sample sample(double lat, double lng, int off, long t) {
        Sample s = new Sample();
        s.time = t;
        int doy = dayOfYear(t, off);
        double wet = 0.6 * noise(lat, lng, t, 24, 1) + 0.4 * noise(lat, lng, t, 6, 2);
        s.cloud = clamp(1.4 * wet - 0.2);
        s.precipProb = clamp(2.5 * (wet - 0.55));
        s.precipIntensity = s.precipProb > 0.5 ? (s.precipProb - 0.5) * 0.16 : 0;
        double hour = Math.floorMod(t + off * 3600L, 86400L) / 3600.0;
        double diurnal = Math.cos(2 * Math.PI * (hour - 15) / 24);
        double season = Math.cos(2 * Math.PI * (doy - 200) / 365.0) * (lat < 0 ? -1 : 1);
        double meanC = 28 - 0.45 * Math.max(0, Math.abs(lat) - 10);
        double tempC = meanC + 0.2 * Math.abs(lat) * season + (5 - 2.5 * s.cloud) * diurnal
                + (noise(lat, lng, t, 24, 3) - 0.5) * 6;
        s.tempF = tempC * 9 / 5 + 32;
        s.humidity = clamp(0.3 + 0.65 * wet - 0.1 * diurnal);
        double g = Math.log(Math.max(s.humidity, 0.01)) + 17.62 * tempC / (243.12 + tempC);
        s.dewF = 243.12 * g / (17.62 - g) * 9 / 5 + 32;
        s.pressure = 1030 - 35 * wet;
        double n = noise(lat, lng, t, 12, 4);
        s.wind = 2 + 22 * n * n;
        s.bearing = (int) (360 * noise(lat, lng, t, 24, 5)) % 360;
        s.apparentF = s.tempF > 80 ? s.tempF + 20 * (s.humidity - 0.4)
                : s.tempF < 50 && s.wind > 3 ? 35.74 + 0.6215 * s.tempF - 35.75 * Math.pow(s.wind, 0.16)
                + 0.4275 * s.tempF * Math.pow(s.wind, 0.16) : s.tempF;
        s.precipType = s.tempF <= 32 ? "snow" : s.tempF <= 36 ? "sleet" : "rain";
        long[] sun = sun(lat, lng, off, t);
        boolean day = t >= sun[0] && t < sun[1];
        if (day) {
            double height = Math.sin(Math.PI * (t - sun[0]) / (double) (sun[1] - sun[0]));
            double noonSun = Math.max(0, Math.cos(Math.toRadians(lat) - declination(doy)));
            s.uv = (int) Math.round(12 * noonSun * noonSun * height * (1 - 0.6 * s.cloud));
        }
        s.icon = icon(s.precipIntensity, s.precipType, s.wind, s.humidity, s.cloud, day);
        return s;
    }

    private static String icon(double intensity, String type, double wind, double humidity, double cloud,
                               boolean day) {
        if (intensity >= 0.01) return type;
        if (wind > 20) return "wind";
        if (humidity > 0.88 && wind < 5) return "fog";
        if (cloud > 0.8) return "cloudy";
        if (cloud > 0.3) return day ? "partly-cloudy-day" : "partly-cloudy-night";
        return day ? "clear-day" : "clear-night";
    }

    private static String summary(String icon, double intensity) {
        if (icon.equals("rain")) return intensity > 0.05 ? "Rain" : "Light Rain";
        if (icon.startsWith("partly")) return "Partly Cloudy";
        if (icon.startsWith("clear")) return "Clear";
        return icon.equals("cloudy") ? "Overcast" : icon.equals("fog") ? "Foggy" : icon.equals("wind") ? "Windy"
                : icon.equals("snow") ? "Snow" : "Sleet";
    }

    /** One day from its local midnight, summed up from its 24 hours. */
    private static Sample day(double lat, double lng, int off, long midnight) {
        Sample d = new Sample();
        d.time = midnight;
        d.tempMin = Double.MAX_VALUE;
        d.tempMax = d.apparentF = -Double.MAX_VALUE;
        Sample wettest = null;
        double maxWind = 0;
        for (int i = 0; i < 24; i++) {
            Sample s = sample(lat, lng, off, midnight + i * 3600L);
            d.tempMin = Math.min(d.tempMin, s.tempF);
            d.tempMax = Math.max(d.tempMax, s.tempF);
            d.apparentF = Math.max(d.apparentF, s.apparentF);
            d.precipProb = Math.max(d.precipProb, s.precipProb);
            d.uv = Math.max(d.uv, s.uv);
            maxWind = Math.max(maxWind, s.wind);
            d.dewF += s.dewF / 24;
            d.humidity += s.humidity / 24;
            d.pressure += s.pressure / 24;
            d.wind += s.wind / 24;
            d.cloud += s.cloud / 24;
            d.precipIntensity += s.precipIntensity / 24;
            if (wettest == null || s.precipIntensity > wettest.precipIntensity) wettest = s;
            if (i == 12) d.bearing = s.bearing;
        }
        d.precipType = wettest.precipType;
        d.icon = wettest.precipIntensity >= 0.01 ? wettest.precipType : icon(0, null, maxWind, 0, d.cloud, true);
        long[] sun = sun(lat, lng, off, midnight);
        d.sunrise = sun[0];
        d.sunset = sun[1];
        return d;
    }

    /**
     * Fields the real service also sends, such as visibility, ozone, windGust and moonPhase, are
     * left out of every data point here.
     */
    private static JsonObject toJson(Sample s, boolean day) {
        JsonObject o = new JsonObject();
        o.addProperty("time", s.time);
        o.addProperty("summary", summary(s.icon, s.precipIntensity));
        o.addProperty("icon", s.icon);
        if (day) {
            o.addProperty("sunriseTime", s.sunrise);
            o.addProperty("sunsetTime", s.sunset);
            o.addProperty("temperatureMin", r2(s.tempMin));
            o.addProperty("temperatureMax", r2(s.tempMax));
            o.addProperty("apparentTemperatureMax", r2(s.apparentF));
        } else {
            o.addProperty("temperature", r2(s.tempF));
            o.addProperty("apparentTemperature", r2(s.apparentF));
        }
        o.addProperty("dewPoint", r2(s.dewF));
        o.addProperty("humidity", r2(s.humidity));
        o.addProperty("pressure", r2(s.pressure));
        o.addProperty("windSpeed", r2(s.wind));
        o.addProperty("windBearing", s.bearing);
        o.addProperty("cloudCover", r2(s.cloud));
        o.addProperty("precipIntensity", Math.round(s.precipIntensity * 1000) / 1000.0);
        o.addProperty("precipProbability", r2(s.precipProb));
        // precipType is sent even when precipIntensity is 0, while the real service defines it
        // only for nonzero intensity.
        o.addProperty("precipType", s.precipType);
        o.addProperty("uvIndex", s.uv);
        return o;
    }

    private static double r2(double x) {
        return Math.round(x * 100) / 100.0;
    }

    private static double clamp(double x) {
        return Math.max(0, Math.min(1, x));
    }

    /** Smooth value in 0..1 for a place, varying over time with the given period (hours). */
    private static double noise(double lat, double lng, long t, int periodHours, int salt) {
        double x = t / (periodHours * 3600.0);
        long k = (long) Math.floor(x);
        double f = x - k;
        f = f * f * (3 - 2 * f);
        return hash(lat, lng, k, salt) * (1 - f) + hash(lat, lng, k + 1, salt) * f;
    }

    private static double hash(double lat, double lng, long k, int salt) {
        long h = Math.round(lat * 100) * 0x9E3779B97F4A7C15L ^ Math.round(lng * 100) * 0xC2B2AE3D27D4EB4FL
                ^ k * 0x165667B19E3779F9L ^ salt * 0x27D4EB2F165667C5L;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        h *= 0x94D049BB133111EBL;
        h ^= h >>> 32;
        return (h >>> 11) / (double) (1L << 53);
    }
}
