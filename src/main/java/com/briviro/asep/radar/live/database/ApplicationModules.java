/*
 * Reads and writes the app's stored place, weather and search data through PreferenceHelper, each
 * entry a Gson string under its own key. The place list joins the stored current address with the
 * saved list from Preference. Forecasts are cached per place under KEY_WEATHER_ plus a "lat,lng"
 * key, and per day under KEY_HOURLY_WEATHER_ plus that key and a time. searchLocal runs findLocal
 * on a new thread, matching the text against AddressStore's famous cities and earlier server
 * results kept by saveAddressSearched, then posts the merged list to the main thread.
 */
package com.briviro.asep.radar.live.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briviro.asep.radar.live.models.FamousCity;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.models.location.Geometry;
import com.briviro.asep.radar.live.models.location.Location;
import com.briviro.asep.radar.live.models.search.SearchAddress;
import com.briviro.asep.radar.live.models.search.SearchAddressEntity;
import com.briviro.asep.radar.live.models.weather.WeatherEntity;
import com.briviro.asep.radar.live.util.AddressStore;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The address list shown by the app, the weather caches, and the local place search.
 */
public class ApplicationModules {

    /**
     * The place key is appended, e.g. "KEY_WEATHER_40.0,-74.5".
     */
    private static final String KEY_WEATHER = "KEY_WEATHER_";
    /**
     * Followed by the place key and the day's time, e.g.
     * "KEY_HOURLY_WEATHER_40.0,-74.5_1700000000".
     */
    private static final String KEY_HOURLY_WEATHER = "KEY_HOURLY_WEATHER_";
    /**
     * Holds one Gson list of SearchAddress, newest first.
     */
    private static final String KEY_ADDRESS_SEARCHED = "KEY_ADDRESS_SEARCHED";
    /**
     * Limit on findLocal's merged list; starts-with matches fill it first.
     */
    private static final int MAX_LOCAL_RESULTS = 50;

    /**
     * Holds no fields, so every instance method reads the preferences anew.
     */
    private static ApplicationModules instance;

    public interface SearchLocalListener {
        void onSuccess(String searchKey, List<Address> results);
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized ApplicationModules getInstance() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    /**
     * The current place first while current location is on and one is stored, then the saved
     * places. Never null.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> addresses = new ArrayList<>();
        // The flag reads false until written, so in that case only saved places are returned.
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            // Before the first fix the current place has no text and no coordinates; the screens
            // label it and start a location lookup for it.
            Address currentAddress = getCurrentAddress(context);
            if (currentAddress == null) {
                currentAddress = new Address();
                currentAddress.isCurrentAddress = true;
            }
            // Always at index 0, so while the flag is on, indices here are one ahead of those in
            // Preference.getAddressList.
            addresses.add(currentAddress);
        }
        List<Address> saved = Preference.getAddressList(context);
        if (saved != null) {
            addresses.addAll(saved);
        }
        return addresses;
    }

    /**
     * The stored current place, flagged as such, or null.
     */
    public static Address getCurrentAddress(Context context) {
        Address address = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
        }.getType(), context);
        if (address != null) {
            // The flag is set on every read, so the returned object is marked whatever the stored
            // JSON holds.
            address.isCurrentAddress = true;
        }
        return address;
    }

    // One cache entry per place: "lat,lng" with both numbers written by String.valueOf
    private static String locationKey(String lat, String lng) {
        return lat + "," + lng;
    }

    public WeatherEntity getWeatherData(Context context, double lat, double lng) {
        // String.valueOf gives forms such as "40.0" and "-74.5"; the string overloads reach the
        // same entry only when given text in exactly that form.
        return getWeatherData(context, locationKey(String.valueOf(lat), String.valueOf(lng)));
    }

    public WeatherEntity getWeatherData(Context context, String lat, String lng) {
        return getWeatherData(context, locationKey(lat, lng));
    }

    public WeatherEntity getWeatherData(Context context, String key) {
        // Null when nothing was cached for the key.
        return PreferenceHelper.getObjectSPR(KEY_WEATHER + key, new TypeToken<WeatherEntity>() {
        }.getType(), context);
    }

    public void saveWeatherData(Context context, double lat, double lng, WeatherEntity weatherEntity) {
        saveWeatherData(context, locationKey(String.valueOf(lat), String.valueOf(lng)), weatherEntity);
    }

    public void saveWeatherData(Context context, String lat, String lng, WeatherEntity weatherEntity) {
        saveWeatherData(context, locationKey(lat, lng), weatherEntity);
    }

    public void saveWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        // Replaces any earlier forecast for the same key; nothing here ever removes an entry.
        PreferenceHelper.saveObjectSPR(weatherEntity, KEY_WEATHER + key, context);
    }

    // One day-detail entry per place and day: the place's key, then the day's time in epoch seconds
    private static String hourlyKey(double lat, double lng, long time) {
        // For 40.0, -74.5 and time 1700000000 this gives "40.0,-74.5_1700000000".
        return locationKey(String.valueOf(lat), String.valueOf(lng)) + "_" + time;
    }

    /**
     * The day-detail forecast cached for the place and the day's time in epoch seconds, or null.
     */
    public WeatherEntity getHourlyWeatherData(Context context, double lat, double lng, long time) {
        return PreferenceHelper.getObjectSPR(KEY_HOURLY_WEATHER + hourlyKey(lat, lng, time), new TypeToken<WeatherEntity>() {
        }.getType(), context);
    }

    public void saveHourlyWeatherData(Context context, double lat, double lng, long time, WeatherEntity weatherEntity) {
        PreferenceHelper.saveObjectSPR(weatherEntity, KEY_HOURLY_WEATHER + hourlyKey(lat, lng, time), context);
    }

    /**
     * The list stored by AddressStore.saveFamousCities, or null when none is stored.
     */
    public List<FamousCity> getFamousCities(Context context) {
        // The text from saveFamousCities is parsed only here, so malformed JSON surfaces as a Gson
        // exception on this read.
        return PreferenceHelper.getObjectSPR(AddressStore.KEY_FAMOUS_CITIES, new TypeToken<List<FamousCity>>() {
        }.getType(), context);
    }

    private List<SearchAddress> getAddressesSearched(Context context) {
        List<SearchAddress> list = PreferenceHelper.getObjectSPR(KEY_ADDRESS_SEARCHED, new TypeToken<List<SearchAddress>>() {
        }.getType(), context);
        // Never null, so callers can iterate over it and add to it directly.
        return list == null ? new ArrayList<SearchAddress>() : list;
    }

    /**
     * Keeps a server search result; it replaces an earlier one with the same key and comes first.
     */
    public void saveAddressSearched(Context context, SearchAddress searchAddress) {
        List<SearchAddress> list = getAddressesSearched(context);
        // Walks backwards so that removing an element doesn't shift the ones still to be checked;
        // every match is removed, not just the first.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).key != null && list.get(i).key.equals(searchAddress.key)) {
                list.remove(i);
            }
        }
        // Newest first; the list has no size limit here.
        list.add(0, searchAddress);
        PreferenceHelper.saveObjectSPR(list, KEY_ADDRESS_SEARCHED, context);
    }

    /**
     * Searches the famous cities and earlier server results in the background and answers on the
     * main thread with the key exactly as given.
     */
    public void searchLocal(final Context context, final String key, final SearchLocalListener listener) {
        // Reading and parsing the preferences happens off the main thread; the context is held
        // until the search ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Address> results = findLocal(context, key);
                // The listener always runs on the main thread, and because the key comes back
                // unchanged, a caller can compare it with the current text.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(key, results);
                    }
                });
            }
        }).start();
    }

    // Names starting with the text come before names that only contain it; at most 50, no name twice
    private List<Address> findLocal(Context context, String key) {
        // A blank key gives "", which every name contains and starts with, so everything found is
        // returned, up to the limit.
        String text = key.trim().toLowerCase(Locale.ROOT);
        // The toSearchKey form is used only for the exact comparison with stored search keys.
        String searchKey = WeatherUtils.toSearchKey(key);
        List<Address> starts = new ArrayList<>();
        List<Address> contains = new ArrayList<>();
        // Lowercased names already added; the first one wins, so a famous city shadows a searched
        // result with the same name.
        Set<String> names = new HashSet<>();

        List<FamousCity> cities = getFamousCities(context);
        if (cities != null) {
            for (FamousCity city : cities) {
                String name = lower(city.search_name);
                String label = lower(city.address_name);
                if (name.contains(text) || label.contains(text)) {
                    // For the text "san", "San Jose" goes to starts and "Lausanne" goes to
                    // contains.
                    addResult(name.startsWith(text) || label.startsWith(text) ? starts : contains, names,
                            city.address_name, city.latitude, city.longitude);
                }
            }
        }
        for (SearchAddress searched : getAddressesSearched(context)) {
            if (searched.results == null) {
                continue;
            }
            // An earlier search for this text, or one it begins, brings all of its results
            boolean keyMatches = (searched.key != null && searched.key.equals(searchKey)) || lower(searched.key).startsWith(text);
            for (SearchAddressEntity entity : searched.results) {
                String name = lower(entity.address_name);
                if (keyMatches || name.contains(text)) {
                    addResult(keyMatches || name.startsWith(text) ? starts : contains, names,
                            entity.address_name, entity.latitude, entity.longitude);
                }
            }
        }
        // Starts-with matches come first, then contains matches, each group in the order it was
        // found.
        starts.addAll(contains);
        // A copy, not a view, e.g. 60 matches give a new list holding the first 50.
        return starts.size() > MAX_LOCAL_RESULTS ? new ArrayList<>(starts.subList(0, MAX_LOCAL_RESULTS)) : starts;
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    private void addResult(List<Address> results, Set<String> names, String name, double lat, double lng) {
        // Set.add returns false for a name already present, so a duplicate returns before any
        // Address is built.
        if (name == null || !names.add(name.toLowerCase(Locale.ROOT))) {
            return;
        }
        Address address = new Address();
        // Only the name and coordinates are filled in; the other Address fields keep their
        // defaults.
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        results.add(address);
    }
}
