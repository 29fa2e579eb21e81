/*
 * Robolectric tests for ApplicationModules' weather cache, the saved-place list and local place
 * search. The cache test writes one entry with string coordinates, reads it back through three key
 * shapes, then drives WeatherLoader's half-hour and quarter-hour staleness checks against the
 * entry's age. The search helper runs searchLocal, waits for its listener on the main looper and
 * returns the formatted names found.
 */
package com.briviro.asep.radar.live.database;

import android.content.Context;
import android.os.Looper;

import com.briviro.asep.radar.live.TestSupport;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.models.search.SearchAddress;
import com.briviro.asep.radar.live.models.search.SearchAddressEntity;
import com.briviro.asep.radar.live.models.weather.WeatherEntity;
import com.briviro.asep.radar.live.network.RequestCallback2;
import com.briviro.asep.radar.live.network.RequestType;
import com.briviro.asep.radar.live.network.WeatherLoader;
import com.briviro.asep.radar.live.util.AddressStore;
import com.briviro.asep.radar.live.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationModulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ApplicationModules modules = ApplicationModules.getInstance();

    @Test
    public void oneCacheEntryForEveryKeyShapeAndItsFreshness() throws Exception {
        TestSupport.useStandInServer();
        // A minimal entity: a time zone and offset, a current temperature of 50.5, and empty
        // hourly and daily lists.
        WeatherEntity saved = WeatherUtils.parseWeatherEntity("{\"timezone\":\"Etc/GMT-1\",\"offset\":1,"
                + "\"currently\":{\"temperature\":50.5},\"hourly\":{\"data\":[]},\"daily\":{\"data\":[]}}");
        // 20 minutes is 1,200,000 ms before now.
        long twentyMinutesAgo = System.currentTimeMillis() - 20 * 60 * 1000;
        saved.setUpdatedTime(twentyMinutesAgo);
        // Written as HomeWeatherFragment does, read as the services, the widgets and the radar do
        modules.saveWeatherData(context, "-33.8688", "151.2093", saved);
        // The three reads use double coordinates, getLocationKey, and the string
        // "-33.8688,151.2093". All must hit the same entry and keep its updated time.
        for (WeatherEntity read : new WeatherEntity[]{modules.getWeatherData(context, -33.8688, 151.2093),
                modules.getWeatherData(context, WeatherUtils.getLocationKey(-33.8688, 151.2093)),
                modules.getWeatherData(context, -33.8688 + "," + 151.2093)}) {
            assertEquals(50.5, read.getCurrently().getTemperature(), 0);
            assertEquals(twentyMinutesAgo, read.getUpdatedTime());
        }
        // Only the latitude's sign differs, yet nothing is found: lookups match the key exactly.
        assertNull(modules.getWeatherData(context, 33.8688, 151.2093));

        // A 20-minute-old entry is fresh for the half-hour rule, stale for the quarter-hour rule
        final List<String> answers = new ArrayList<>();
        // Records each outcome as its kind plus the request key, in call order.
        WeatherLoader loader = new WeatherLoader(new RequestCallback2() {
            @Override
            public void onError(RequestType type, int code, String key) {
                answers.add("error " + key);
            }

            @Override
            public void onSuccess(RequestType type, String response, String key) {
                answers.add("ok " + key);
            }
        });
        loader.setRequestKey(WeatherUtils.getLocationKey(-33.8688, 151.2093));
        long updated = modules.getWeatherData(context, -33.8688, 151.2093).getUpdatedTime();
        // 20 minutes is under the half-hour limit, so no fetch happens. The loader reports onError
        // with the key before the call returns, with no pumping needed.
        loader.fetchWeatherIfStaleHalfHour(-33.8688, 151.2093, updated);
        assertEquals(Collections.singletonList("error -33.8688,151.2093"), answers);
        answers.clear();
        // 20 minutes is over the quarter-hour limit, so a request is sent and its answer arrives
        // later, hence pumpUntil.
        loader.fetchWeatherIfStale(-33.8688, 151.2093, updated);
        assertTrue(TestSupport.pumpUntil(() -> !answers.isEmpty()));
        assertEquals("ok -33.8688,151.2093", answers.get(0));
    }

    @Test
    public void savedPlaceRemovalByIndexAndByName() {
        // A through D take indexes 0 to 3.
        for (String name : new String[]{"A", "B", "C", "D"}) {
            Preference.addDataBase(context, new Address(name, false));
        }
        // Index 1 removes B, then removal by name drops D, which leaves A and C.
        Preference.removeDataBase(context, 1);
        Preference.removeAddressInDB(context, "D");
        assertEquals("[A, C]", names(Preference.getAddressList(context)));

        // With current location on, the current place (a placeholder before the first fix) comes first
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        // Unlike Preference.getAddressList, this list puts the current place first when
        // KEY_CURRENT_LOCATION is on. Before a fix that entry has no name or geometry, so names()
        // prints null.
        List<Address> shown = ApplicationModules.getAddressList(context);
        assertTrue(shown.get(0).isCurrentAddress);
        assertNull(shown.get(0).getGeometry());
        assertEquals("[null, A, C]", names(shown));
    }

    @Test
    public void localSearchMatchesFamousCitiesAndEarlierResults() throws Exception {
        // Fills the local store from the Famous_Cities asset before searching it.
        AddressStore.saveFamousCities(context, WeatherUtils.loadJsonFromAsset(context, "Famous_Cities"));
        SearchAddress earlier = new SearchAddress();
        // The earlier result is stored under the search key derived from "Saigon".
        earlier.key = WeatherUtils.toSearchKey("Saigon");
        SearchAddressEntity result = new SearchAddressEntity();
        result.address_name = "Ho Chi Minh City, Ho Chi Minh City, Vietnam";
        result.latitude = 10.8231;
        result.longitude = 106.6297;
        earlier.results = Collections.singletonList(result);
        modules.saveAddressSearched(context, earlier);

        // The test expects a leading space and a different case in the typed key still to match
        // the stored names.
        assertEquals("[Berlin, Berlin, Germany]", search(" Ber"));
        assertEquals("[Ho Chi Minh City, Ho Chi Minh City, Vietnam]", search("saig"));
        assertTrue(search("lo").startsWith("[London, England, United Kingdom, Los Angeles"));
        // With no match the listener still fires with an empty list, or search() would time out.
        assertEquals("[]", search("zzqx"));
    }

    private String search(final String key) throws Exception {
        final List<Address> found = new ArrayList<>();
        final String[] answeredKey = new String[1];
        modules.searchLocal(context, key, new ApplicationModules.SearchLocalListener() {
            @Override
            public void onSuccess(String searchKey, List<Address> results) {
                // Results must be delivered on the main thread.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                answeredKey[0] = searchKey;
                found.addAll(results);
            }
        });
        assertTrue(TestSupport.pumpUntil(() -> answeredKey[0] != null));
        // The key echoed back must be the text as typed, untrimmed, as with " Ber".
        assertEquals(key, answeredKey[0]);
        return names(found);
    }

    private static String names(List<Address> addresses) {
        List<String> names = new ArrayList<>();
        for (Address address : addresses) {
            names.add(address.getFormatted_address());
        }
        return names.toString();
    }
}
