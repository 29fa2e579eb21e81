/*
 * Keeps place names found for coordinates in one Gson map keyed "lat,lng", and stores the country
 * and the famous-cities JSON as plain strings, all through PreferenceHelper. Each saveGeoPlace
 * reads the whole map, changes one entry and writes it all back.
 */
package com.briviro.asep.radar.live.util;

import android.content.Context;

import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.models.GeoPlace;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Place names found for coordinates, the country of the IP location and the famous-cities list.
 */
public class AddressStore {

    private static final String KEY_GEO_PLACES = "KEY_GEO_PLACES";
    public static final String KEY_COUNTRY = "KEY_COUNTRY";
    public static final String KEY_FAMOUS_CITIES = "KEY_FAMOUS_CITIES";

    private static HashMap<String, GeoPlace> getGeoPlaces(Context context) {
        HashMap<String, GeoPlace> places = PreferenceHelper.getObjectSPR(KEY_GEO_PLACES,
                new TypeToken<HashMap<String, GeoPlace>>() {
                }.getType(), context);
        // Never null, so saving and lookup work even before anything was stored.
        return places == null ? new HashMap<String, GeoPlace>() : places;
    }

    /**
     * Caches the place under its latitude and longitude strings, replacing an earlier one there.
     */
    public static void saveGeoPlace(Context context, GeoPlace place) {
        HashMap<String, GeoPlace> places = getGeoPlaces(context);
        // The key is the two values joined as text, e.g. "48.85,2.35"; getGeoPlace must be given
        // exactly that text, so "48.850" would miss.
        places.put(place.latitude + "," + place.longitude, place);
        // The map only grows; nothing here removes an entry.
        PreferenceHelper.saveObjectSPR(places, KEY_GEO_PLACES, context);
    }

    /**
     * The place cached for exactly these latitude and longitude strings, or null.
     */
    public static GeoPlace getGeoPlace(Context context, String latitude, String longitude) {
        return getGeoPlaces(context).get(latitude + "," + longitude);
    }

    public static void saveCountry(Context context, String country) {
        // Stored as plain text rather than JSON, so it is read back with getStringKey, not
        // getObjectSPR.
        PreferenceHelper.saveStringSPR(KEY_COUNTRY, country, context);
    }

    /**
     * Stores the famous-cities JSON list as given; ApplicationModules.getFamousCities parses it.
     */
    public static void saveFamousCities(Context context, String json) {
        PreferenceHelper.saveStringSPR(KEY_FAMOUS_CITIES, json, context);
    }
}
