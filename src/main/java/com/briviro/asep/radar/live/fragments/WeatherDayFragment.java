/*
 * Shows one location's daily forecast list from values passed in the arguments, and rebuilds the
 * list adapter when the temperature or distance unit changes. initViews reads the day list, UTC
 * offset, time zone and address name, copies the days into items, and passes them with the unit
 * and time-format flags to a WeatherDetailsAdapter in daily mode. The host must be an
 * AppCompatActivity, since the toolbar is installed as its action bar, and the arguments must be
 * set, or initViews fails.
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
import com.briviro.asep.radar.live.models.weather.DataDay;
import com.briviro.asep.radar.live.util.AdUtils;
import com.briviro.asep.radar.live.weather.WeatherConstants;

import java.util.ArrayList;

public class WeatherDayFragment extends BaseWeatherFragment {
    private WeatherDetailsAdapter adapterDay;

    private View rootView;
    private Toolbar toolBar;
    private TextView tvAddressName;
    private ListView lvDay;

    private LinearLayout bannerContainer;

    /**
     * The list handed to the adapter; refreshItems refills it in place, so the adapter keeps the
     * same reference.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private ArrayList<DataDay> day = new ArrayList<>();
    private String timeZone ;
    private int utcOffset = 0;
    private String addressName;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // A shared static counter, raised on every view creation of this fragment.
        WeatherConstants.screenViewCount++;
        initViews();
        return rootView;
    }

    private void refreshItems() {
        items.clear();
        items.addAll(day);
    }

    private void initViews() {
        toolBar = rootView.findViewById(R.id.toolbar_daily);
        tvAddressName = rootView.findViewById(R.id.tv_address_name);
        lvDay = rootView.findViewById(R.id.lvDay);
        bannerContainer = rootView.findViewById(R.id.ll_banner_bottom);
        ((AppCompatActivity)getContext()).setSupportActionBar(toolBar);
        ((AppCompatActivity)getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity)getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadBanner();
        Bundle args = getArguments();

        // The cast is unchecked; if KEY_DAY is missing, day becomes null and refreshItems then
        // fails on addAll.
        day = (ArrayList<DataDay>) args.getSerializable("KEY_DAY");
        // getInt returns 0 when the key is missing, which matches the field's default.
        utcOffset = args.getInt("KEY_OFFSET");
        timeZone=   args.getString("KEY_TIMEZONE");
        addressName = args.getString("KEY_ADDRESS_NAME");

        tvAddressName.setText(addressName);
        refreshItems();
        adapterDay=new WeatherDetailsAdapter(getActivity(),null,items, timeZone, utcOffset, WeatherConstants.MODE_DAILY, isFahrenheit(),isKmDistance(),is12HourFormat());
        lvDay.setAdapter(adapterDay);
        // With no days the list is hidden and the host shows only the search-location background.
        if(items.size()==0){
            lvDay.setVisibility(View.GONE);
            mainActivity.showBackgroundOnly(R.drawable.bg_search_location);
        }else{
            lvDay.setVisibility(View.VISIBLE);
        }
        adapterDay.notifyDataSetChanged();
    }

    public void loadBanner() {
        AdUtils.addBannerToContainer(bannerContainer, WeatherConstants.bottomBannerView);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();

        // The unit flags go into the adapter's constructor, so a new adapter is built and set
        // rather than notifying the old one.
        adapterDay=new WeatherDetailsAdapter(getActivity(),null,items, timeZone, utcOffset, WeatherConstants.MODE_DAILY, isFahrenheit(),isKmDistance(),is12HourFormat());
        lvDay.setAdapter(adapterDay);
        adapterDay.notifyDataSetChanged();
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        adapterDay=new WeatherDetailsAdapter(getActivity(),null,items, timeZone, utcOffset, WeatherConstants.MODE_DAILY, isFahrenheit(),isKmDistance(),is12HourFormat());
        lvDay.setAdapter(adapterDay);
        adapterDay.notifyDataSetChanged();
    }
}
