/*
 * Robolectric tests that run the app's WeatherLoader and LocationFinder against the server chosen
 * by TestSupport.useStandInServer and read what they report through RequestCallback2. A shared
 * recorder turns each callback into one line in the answers list, such as "ok WEATHER_REQUEST
 * 52.52,13.405 " followed by the response, or "error" followed by the type, code and message.
 * awaitAnswer pumps until a line arrives, checks its prefix and returns the rest. The tests cover
 * a parsed forecast, an IP location and error answers that reach onError.
 */
package com.briviro.asep.radar.live.network;

import android.content.Context;

import com.briviro.asep.radar.live.TestSupport;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.models.LocationNetwork;
import com.briviro.asep.radar.live.models.weather.WeatherEntity;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's own UrlBuilder, NetworkRequester, WeatherLoader and LocationFinder against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StandInRequestsTest {

    /**
     * Answers are kept in arrival order, and awaitAnswer removes from the front, so each test
     * reads them first in, first out.
     */
    private final List<String> answers = new ArrayList<>();
    private final RequestCallback2 recorder = new RequestCallback2() {
        @Override
        public void onError(RequestType type, int code, String message) {
            answers.add("error " + type + " " + code + " " + message);
        }

        @Override
        public void onSuccess(RequestType type, String response, String key) {
            answers.add("ok " + type + " " + key + " " + response);
        }
    };
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.useStandInServer();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The assert carries the whole answer as its message, so a failure shows what actually
     * arrived. For "ok WEATHER_REQUEST 52.52,13.405 " plus a body, it returns just the body.
     */
    private String awaitAnswer(String prefix) throws Exception {
        assertTrue(TestSupport.pumpUntil(() -> !answers.isEmpty()));
        String answer = answers.remove(0);
        assertTrue(answer, answer.startsWith(prefix));
        return answer.substring(prefix.length());
    }

    @Test
    public void forecastAndIpLocationArriveParsed() throws Exception {
        WeatherLoader loader = new WeatherLoader(recorder);
        // The request key set here comes back as the key argument of onSuccess, which the expected
        // prefix checks.
        loader.setRequestKey("52.52,13.405");
        loader.fetchWeatherIfStale(52.52, 13.405, 0L);
        WeatherEntity weather = WeatherUtils.parseWeatherEntity(awaitAnswer("ok WEATHER_REQUEST 52.52,13.405 "));
        assertEquals("1", weather.getOffset());
        assertEquals(48, weather.getHourly().getData().size());
        assertEquals(8, weather.getDaily().getData().size());
        assertNotNull(weather.getCurrently().getIcon());

        // First an API key is fetched and kept, then the IP location is asked with it
        new LocationFinder(recorder).detectLocation(context);
        // The two spaces after the type mark where the key goes in the recorder's format, so this
        // answer carries no key text before its body.
        LocationNetwork place = new Gson().fromJson(awaitAnswer("ok CURRENT_LOCATION_IP  "), LocationNetwork.class);
        assertFalse(PreferenceHelper.getApiKeyFindLocation(context).isEmpty());
        assertFalse(place.getCity().isEmpty());
        assertTrue(place.getLatitude() != 0 && place.getLongitude() != 0);
    }

    @Test
    public void errorAnswersReachOnError() throws Exception {
        // The weather URL is read from a system property, so pointing it at an unknown path makes
        // the request fail. The finally block restores it for later tests.
        String apiUrl = System.getProperty("weatherapi.url");
        System.setProperty("weatherapi.url", apiUrl.replace("/api.php", "/unknown.php"));
        try {
            WeatherLoader loader = new WeatherLoader(recorder);
            loader.setRequestKey("1.5,2.5");
            loader.fetchWeatherIfStale(1.5, 2.5, 0L);
            awaitAnswer("error WEATHER_REQUEST -101 1.5,2.5");
        } finally {
            System.setProperty("weatherapi.url", apiUrl);
        }

        // A key the server never issued is refused
        PreferenceHelper.saveApiKeyFindLocation(context, "not-issued");
        new LocationFinder(recorder).detectLocation(context);
        // Only the prefix is checked, so any message text after -101 is accepted.
        awaitAnswer("error CURRENT_LOCATION_IP -101");
    }
}
