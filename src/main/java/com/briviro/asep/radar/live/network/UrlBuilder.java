/*
 * Builds the request URLs that the network classes send. Except for the direct IP lookup, each
 * method builds a query string with a version, a type, an app id and the upstream request. It
 * passes that string through WeatherUtils.encodeRequest and appends the result as the only param
 * value on the base URL from apiUrl. Both base URLs can be replaced through system properties and
 * fall back to built-in defaults otherwise.
 */
package com.briviro.asep.radar.live.network;

import com.briviro.asep.radar.live.util.WeatherUtils;
import com.utility.DebugLog;

public class UrlBuilder {
    /**
     * Reads the base URL from the weatherapi.url system property, else uses the built-in default.
     */
    private static String apiUrl() {
        return System.getProperty("weatherapi.url", "http://weatherapi.example/api.php");
    }

    /**
     * Unlike the other builders, this one goes straight to the IP lookup endpoint, read from the
     * ipfind.url property, with the key appended unencoded as the auth value.
     */
    public static String buildIpFindUrl(String apiKey) {
        return System.getProperty("ipfind.url", "https://ipfind.co/me") + "?auth=" + apiKey;
    }

    public static String buildApiKeyUrl() {
        StringBuilder api = new StringBuilder();
        api.append("version=1&");
        api.append("type=1");
        api.append("&app_id=").append("YOUR_APP_ID");
        api.append("&request=https://ipfind.co/me?auth=TOH_KEY");
        String content = WeatherUtils.encodeRequest(api.toString());
        // Logs the string before encoding, so the log shows the readable parameters.
        DebugLog.loge("URL: " + api.toString());
        String url = apiUrl() + "?param=" + content;
        // trim only strips leading and trailing whitespace; the encoded content is left as it is.
        url = url.trim();
        return  url;
    }

    public static String buildReverseGeocodeUrl(double lat, double lng) {
        StringBuilder api = new StringBuilder();
        api.append("version=1&");
        // The type is the enum position plus one: LOCATION_REQUEST has ordinal 3, so type=4;
        // reordering RequestType changes the value sent.
        api.append("type=").append(RequestType.LOCATION_REQUEST.ordinal()+1);
        api.append("&app_id=").append("YOUR_APP_ID");
        api.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");
        // Coordinates use Java's default double text, so 21.0 and 105.8 give latlng=21.0,105.8.
        api.append("latlng=").append(lat).append(",").append(lng);
        api.append("&key=TOH_KEY");
        String content = WeatherUtils.encodeRequest(api.toString());
        DebugLog.loge("URL: " + api.toString());
        String url = apiUrl() + "?param=" + content;
        url = url.trim();
        return  url;
    }

    public static String buildGeocodeUrl(String address) {
        StringBuilder api = new StringBuilder();
        api.append("version=1&");
        api.append("type=").append(RequestType.LOCATION_REQUEST.ordinal()+1);
        api.append("&app_id=").append("YOUR_APP_ID");
        api.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");
        // The address goes through encodeRequest on its own and then again as part of the whole
        // string, so it is encoded twice in the final param.
        api.append("address=").append(WeatherUtils.encodeRequest(address));
        api.append("&key=TOH_KEY");
        String content = WeatherUtils.encodeRequest(api.toString());
        DebugLog.loge("URL: " + api.toString());
        String url = apiUrl() + "?param=" + content;
        url = url.trim();
        return  url;
    }

    public static String buildForecastUrl(double lat, double lng) {
        StringBuilder api = new StringBuilder();
        api.append("version=1&");
        // WEATHER_REQUEST has ordinal 1, which gives type=2.
        api.append("type=").append(RequestType.WEATHER_REQUEST.ordinal()+1);
        api.append("&app_id=").append("YOUR_APP_ID");
        api.append("&request=https://api.forecast.io/forecast/TOH_KEY/");
        api.append(lat).append(",").append(lng);
        String content = WeatherUtils.encodeRequest(api.toString());
        DebugLog.loge("URL: " + api.toString());
        String url = apiUrl() + "?param=" + content;
        url = url.trim();
        return  url;
    }

    public static String buildTimeMachineUrl(double lat, double lng, long timestamp) {
        StringBuilder api = new StringBuilder();
        api.append("version=1&");
        api.append("type=5");
        api.append("&app_id=").append("YOUR_APP_ID");
        api.append("&request=https://api.forecast.io/forecast/TOH_KEY/");
        api.append(lat).append(",").append(lng);
        // The timestamp follows the coordinates as a third comma-separated value:
        // lat,lng,timestamp.
        api.append(",").append(timestamp);
        String content = WeatherUtils.encodeRequest(api.toString());
        DebugLog.loge("URL: " + api.toString());
        String url = apiUrl() + "?param=" + content;
        url = url.trim();
        return  url;
    }
}
