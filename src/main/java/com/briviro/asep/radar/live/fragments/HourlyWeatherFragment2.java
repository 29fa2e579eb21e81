/*
 * Shows a list of hourly forecast entries for one place, taken from the fragment's arguments.
 * onCreateView inflates the layout, counts the screen view and calls initView. initView sets the
 * toolbar as the host activity's action bar, attaches the shared bottom banner, copies the hourly
 * list into the adapter's item list, and then shows either the list or a plain background. The
 * adapter receives the unit and time-format choices as values when it is built, so each change
 * callback builds a new adapter over the same item list.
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
import com.briviro.asep.radar.live.models.weather.DataHour;
import com.briviro.asep.radar.live.util.AdUtils;
import com.briviro.asep.radar.live.weather.WeatherConstants;

import java.util.ArrayList;

public class HourlyWeatherFragment2 extends BaseWeatherFragment {

    private View rootView;
    private Toolbar toolbar;

    private TextView addressView;
    private TextView timeView;

    private WeatherDetailsAdapter adapter;
    private ListView listView;
    /**
     * Adapter-facing copy of hourlyData, typed as Object; every adapter is built over this same
     * list instance, so syncHourlyItems refills it in place.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();

    private String timezone;
    /**
     * Stays 0 unless the arguments carry KEY_OFFSET, since Bundle.getInt returns 0 for a missing
     * key.
     */
    private int utcOffset = 0;
    private String addressName;

    private LinearLayout bannerContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        // Incremented on every view creation, not once per fragment instance.
        WeatherConstants.screenViewCount++;
        initView();
        return rootView;
    }

    private void syncHourlyItems() {
        // A missing KEY_HOURLY list leaves hourlyItems empty, which initView turns into the
        // background-only screen.
        if (hourlyData != null) {
            hourlyItems.clear();
            hourlyItems.addAll(hourlyData);
        }
    }

    private void initView() {
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        addressView = rootView.findViewById(R.id.tv_address_name);
        timeView = rootView.findViewById(R.id.tv_hourly_time);
        listView = rootView.findViewById(R.id.lvHour);
        bannerContainer = rootView.findViewById(R.id.ll_banner_bottom);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupBanner();

        // Arguments are required: a null bundle fails on the next line.
        Bundle bundle = getArguments();
        hourlyData = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
        syncHourlyItems();

        timezone = bundle.getString("KEY_TIMEZONE");
        utcOffset = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressView.setText(addressName);
        timeView.setText(getContext().getString(R.string.title_hourly_weather));

        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, null, timezone, utcOffset, WeatherConstants.MODE_HOURLY,
                isFahrenheit(), isKmDistance(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // With no entries the list is hidden and the main activity shows only the background
        // image.
        if (hourlyItems.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.showBackgroundOnly(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The banner view is one static instance held in WeatherConstants and shared with other
     * screens.
     */
    public void setupBanner() {
        AdUtils.addBannerToContainer(bannerContainer, WeatherConstants.bottomBannerView);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // The flags are read again here, so the new adapter formats with the updated units.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, null, timezone, utcOffset, WeatherConstants.MODE_HOURLY,
                isFahrenheit(), isKmDistance(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, null, timezone, utcOffset, WeatherConstants.MODE_HOURLY,
                isFahrenheit(), isKmDistance(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, null, timezone, utcOffset, WeatherConstants.MODE_HOURLY,
                isFahrenheit(), isKmDistance(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
