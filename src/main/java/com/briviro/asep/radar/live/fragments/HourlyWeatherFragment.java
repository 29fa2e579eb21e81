/*
 * Shows the hourly forecast for one place and moment. newInstance packs the place, time zone,
 * coordinates and time into arguments, and onCreate unpacks them and creates the loader only when
 * an address name is present. onCreateView then inflates the layout, binds the views and calls
 * loadWeather, which either shows a cached entity or starts a network request. onSuccess parses
 * the reply and, when it has a current block, shows it and caches it under the same coordinates
 * and time. showWeather turns the hour offset into milliseconds, appends the date to the title
 * once, and rebuilds the list adapter.
 */
package com.briviro.asep.radar.live.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.adapter.WeatherDetailsAdapter;
import com.briviro.asep.radar.live.util.AdUtils;
import com.briviro.asep.radar.live.util.TimeFormatter;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.database.ApplicationModules;
import com.briviro.asep.radar.live.models.weather.DataHour;
import com.briviro.asep.radar.live.models.weather.WeatherEntity;
import com.briviro.asep.radar.live.network.RequestType;
import com.briviro.asep.radar.live.network.WeatherLoader;
import com.briviro.asep.radar.live.weather.WeatherConstants;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyWeatherFragment extends BaseWeatherFragment {

    private ListView hourlyList;
    private LinearLayout bannerLayout;
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    /**
     * Treated as seconds: showWeather multiplies it by 1000 before formatting, and the same value
     * keys the cache lookup and the save.
     */
    private long time;
    private String addressName;
    private String timeZone;
    private double latitude;
    private double longitude;
    private WeatherDetailsAdapter adapter;
    private View progressBar;
    private TextView addressText;
    private TextView timeText;
    private Toolbar toolbar;
    /**
     * Starts at 0 and keeps its last value if a later offset fails to parse.
     */
    private int offsetMillis = 0;
    /**
     * Reset in initViews so that each new title view gets the date appended exactly once.
     */
    private boolean titleSet = false;
    private WeatherLoader weatherRequest;

    /**
     * These keys must match the ones read in onCreate; "address_name" in particular gates the
     * whole setup.
     */
    public static HourlyWeatherFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyWeatherFragment fragment = new HourlyWeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Without "address_name" none of the fields are set and weatherRequest stays null;
            // onCreateView relies on the same check so that loadWeather never runs in that state.
            if (bundle.containsKey("address_name")) {
                this.addressName = bundle.getString("address_name");
                this.timeZone = bundle.getString("timeZone");
                this.latitude = bundle.getDouble("latitude");
                this.longitude = bundle.getDouble("longitude");
                this.time = bundle.getLong("time");
                this.weatherRequest = new WeatherLoader(this);
                DebugLog.loge("address_name: " + addressName);
            }
        }
    }
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // With no address, the base Fragment's onCreateView returns null, so the fragment has no
        // UI and no load is started.
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, parent, false);
            // Order matters: loadWeather and showWeather use progressBar, timeText and hourlyList,
            // which initViews binds.
            initViews();
            loadWeather();
            return rootView;
        }

        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        addressText = rootView.findViewById(R.id.tv_address_name);
        timeText = rootView.findViewById(R.id.tv_hourly_time);
        hourlyList = rootView.findViewById(R.id.lvHour);
        bannerLayout = rootView.findViewById(R.id.ll_banner_bottom);

        setupBanner();

        progressBar.setVisibility(View.VISIBLE);
        addressText.setText(addressName);
        // Title without the date; showWeather appends the date once the offset is known.
        timeText.setText(getContext().getString(R.string.title_hourly_weather));
        // A new title view gets the date again.
        titleSet = false;
        ((AppCompatActivity)getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity)getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * The cached path shows data synchronously; the network path finishes later in onSuccess or
     * onError, which hide the spinner.
     */
    public void loadWeather() {
        // The cache lookup is keyed by place and time. A hit skips the network request entirely.
        WeatherEntity weatherEntity = ApplicationModules.getInstance().getHourlyWeatherData(getContext(), latitude, longitude, time);
        if (weatherEntity != null) {
            progressBar.setVisibility(View.GONE);
            showWeather(weatherEntity);
        } else {
            // Offline with no cache, the user gets a toast, the spinner is hidden, and the list
            // keeps whatever it showed before.
            if (UtilsLib.isNetworkConnect(getContext())) {
                weatherRequest.requestHourlyWeather(latitude, longitude, time);
            } else {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public void setupBanner() {
        AdUtils.addBannerToContainer(bannerLayout, WeatherConstants.bottomBannerView);
    }

    /**
     * A null list leaves the previous items in place; otherwise the same list instance is
     * refilled, and the adapter holds that instance.
     */
    private void setHourlyItems(List<DataHour> hourly) {
        if (hourly != null) {
            hourlyItems.clear();
            hourlyItems.addAll(hourly);
        }
    }

    public void showWeather(WeatherEntity weather) {
        if (weather != null) {
            // For example, an offset of "5.5" gives 5.5 × 3600000 = 19800000 ms; a value that does
            // not parse as a number leaves offsetMillis unchanged.
            try {
                // Offset is given in hours; convert to milliseconds
                offsetMillis = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            }catch (NumberFormatException ex){}
            if (!titleSet) {
                // time * 1000 turns seconds into milliseconds, and the offset shifts the formatted
                // date into the place's local time.
                timeText.setText(getContext().getString(R.string.title_hourly_weather)+ " " + TimeFormatter.formatDate(time * 1000, offsetMillis, getContext()));
                titleSet =  true;
            }
            setHourlyItems(weather.getHourly().getData());
            timeZone = weather.getTimezone();
            // A new adapter is built on every call with the unit preferences as read at this
            // moment, so a changed unit shows up the next time showWeather runs.
            adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, null, weather.getTimezone(),offsetMillis, WeatherConstants.MODE_HOURLY, isFahrenheit(), isKmDistance(), is12HourFormat());
            hourlyList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // An empty hour list hides the list and has the main activity show only the
            // search-location background.
            if (hourlyItems.size() == 0) {
                hourlyList.setVisibility(View.GONE);
                mainActivity.showBackgroundOnly(R.drawable.bg_search_location);
            } else {
                hourlyList.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onSuccess(RequestType requestType, String result, String url) {
        super.onSuccess(requestType, result, url);
        // The spinner is hidden for every request type, before the type check.
        progressBar.setVisibility(View.GONE);
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            weatherRequest.setLoading(false);
            WeatherEntity weatherEntity  = WeatherUtils.parseWeatherEntity(result);
            // If parsing fails, nothing is shown or cached and the method returns without a
            // message.
            if (weatherEntity == null) return;

            try {
                // Only results with a "currently" block are shown and cached, stored under the
                // place and time.
                if (weatherEntity.getCurrently() != null) {
                    showWeather(weatherEntity);
                    // Saving comes after showWeather, so an exception thrown while showing is
                    // logged and the result is not cached.
                    ApplicationModules.getInstance().saveHourlyWeatherData(getContext(), latitude, longitude, time, weatherEntity);
                }
            }catch (Exception ex){
                DebugLog.loge(ex);
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int code, String url) {
        // An error only hides the spinner; the user sees no message, and any earlier list stays on
        // screen.
        super.onError(requestType, code, url);
        progressBar.setVisibility(View.GONE);
    }
}
