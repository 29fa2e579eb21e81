/*
 * Displays the forecast for one saved address, or an ad page when the address is flagged as an ad
 * slot, inside the main activity. updateAddress picks which page to show, draws any cached
 * forecast and calls loadWeatherData. loadWeatherData reuses a cache entry that is under 15
 * minutes old, or else starts a WeatherLoader request. onSuccess parses, stamps and caches the
 * result and passes it to updateUI, which stores the entity, offset, lists and today's row in
 * fields. The unit, time-format and minute-tick callbacks reread those fields to redraw without
 * refetching, and the hourly line chart is computed on an io scheduler and drawn on the main
 * thread.
 */
package com.briviro.asep.radar.live.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.android.volley.VolleyError;
import com.briviro.asep.radar.live.MainActivity;
import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.adapter.BarChartAdapter;
import com.briviro.asep.radar.live.adapter.DailyForecastAdapter;
import com.briviro.asep.radar.live.adapter.HourlyAdapter;
import com.briviro.asep.radar.live.custom.ChartValueFormatter;
import com.briviro.asep.radar.live.database.ApplicationModules;
import com.briviro.asep.radar.live.database.Preference;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.models.BarChartItem;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.models.weather.Currently;
import com.briviro.asep.radar.live.models.weather.DataDay;
import com.briviro.asep.radar.live.models.weather.DataHour;
import com.briviro.asep.radar.live.models.weather.WeatherEntity;
import com.briviro.asep.radar.live.network.RequestType;
import com.briviro.asep.radar.live.network.WeatherLoader;
import com.briviro.asep.radar.live.util.AdUtils;
import com.briviro.asep.radar.live.util.AppLinks;
import com.briviro.asep.radar.live.util.TimeFormatter;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.weather.ActionListener;
import com.briviro.asep.radar.live.weather.ItemTouchListener;
import com.briviro.asep.radar.live.weather.OnCloseListener;
import com.briviro.asep.radar.live.weather.WeatherConstants;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

/**
 * Shows the weather forecast of one address, with hourly and daily lists, charts and ads.
 */

public class HomeWeatherFragment extends BaseWeatherFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        OnCloseListener, 
        ActionListener, 
        ItemTouchListener {

    /**
     * Inflated layout; bindViews, updateUI and the list setup methods look views up from it, so
     * onCreateView must run before any of them.
     */
    private View rootView;
    //Media load ads
    private LinearLayout nativeAdLayout;
    /**
     * Banner container used for non-ad addresses; hidden in bindViews and passed to
     * AdUtils.addBannerToContainer in refreshAdVisibility.
     */
    private LinearLayout adViewBottomLayout;
    /**
     * Containers on the ad page; updateAddress shows or hides each by its WeatherConstants flag,
     * and refreshAdVisibility hands them the top and bottom banner views.
     */
    private LinearLayout nativeHomeAdLayout;
    private LinearLayout adsTwoLayout;
    private LinearLayout clickLocationLayout;
    private LinearLayout nativeAdBottomLayout;

    //View main app
    private LinearLayout weatherLayout;
    /**
     * Ad page; after updateAddress or the ad branch of refreshAdVisibility runs, exactly one of it
     * and weatherLayout is visible.
     */
    private RelativeLayout adsLayout;
    /**
     * Pull-to-refresh wrapper whose enabled state follows the scroll position of
     * weatherScrollView, through the scroll listeners set in bindViews and updateUI.
     */
    private SwipeRefreshLayout refreshLayout;
    private ScrollView weatherScrollView;
    private ScrollView adsScrollView;
    
    //Views of the home weather layout
    private TextView dateView;
    private TextView hourView;
    private TextView typeTimeView;
    private TextView temperatureView;
    private TextView typeTemperatureView;
    private TextView maxTemperatureView;
    private TextView minTemperatureView;
    private TextView windSpeedView;
    private TextView windSpeedUnitView;
    private TextView windView;
    private TextView summaryView;
    private TextView humidityView;
    private TextView precipitationView;
    private TextView uvIndexView;
    private TextView precipProbView;
    private TextView apparentTemperatureView;
    private TextView sunriseView;
    private TextView dewPointView;
    private TextView cloudCoverView;
    private TextView pressureView;
    private TextView sunsetView;

    private ImageView weatherIconView;
    private ImageView precipTypeIconView;
    private View shareIconView;
    private View rateIconView;

    private RecyclerView hourRecycler;
    private RecyclerView dayRecycler;

    private RecyclerView dailyChartRecycler;

    //Radar view
    private WebView radarWebView;
    /**
     * Static image shown in place of the radar web view when stopRadarLoadingRunnable aborts a
     * load.
     */
    private ImageView fakeRadarImage;
    private ProgressBar radarProgressBar;
    private View radarAddressButton;
    private TextView radarOverlayView;
    
    //Hourly chart and list adapters
    private LineChart hourlyLineChart;
    /**
     * Both adapters are recreated, not updated, on each setupHourlyList or setupDailyList call.
     */
    private HourlyAdapter hourlyAdapter;
    private DailyForecastAdapter dailyAdapter;

    /**
     * Location being shown; set from the arguments in onCreateView and replaced by updateAddress.
     * Its geometry gives the coordinates used as the cache key and for requests.
     */
    private Address address;
    /**
     * Timezone name from the last forecast; null until updateUI runs, which onTimeFormatChanged
     * uses as its check that a forecast has been drawn.
     */
    private String timezone;
    TextView precipProbLabel;
    /**
     * Static, so every instance shares them; onCreateView overwrites both with localized strings,
     * and updateUI picks one of them for the precipitation label by precipitation type.
     */
    public static String chanceOfRainText = "Chance of Rain";
    public static String chanceOfSnowText = "Chance of Snow";

    //List hours and days forecast
    private ArrayList<DataHour> hourlyData;
    /**
     * Replaced by the forecast's own lists in updateUI; they start empty so the click handlers see
     * size 0 before the first forecast.
     */
    private ArrayList<DataDay> dailyData;
    //Current and today weather
    private Currently currently;
    /**
     * Constructor placeholder until updateUI sets it to the first daily row, which is read as
     * today's data.
     */
    private DataDay todayData;
    /**
     * Listener added by updateUI, kept in a field so the next updateUI call can remove it before
     * adding a new one.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    //Timezone offset in milliseconds
    private int timezoneOffset;
    //Loader of weather forecast
    private WeatherLoader weatherRequest;
    //Weather forcast entity
    private WeatherEntity weatherEntity;
    //Boolean status
    private boolean saveToDatabase;
    private boolean stopped;
    private boolean radarLoaded;
    /**
     * True while the radar web view is loading; onStop and stopRadarLoadingRunnable tear the web
     * view down only while it is set, and both clear it.
     */
    private boolean radarLoading;

    /**
     * Stores the address as a Serializable and the load flag in the fragment arguments, so they
     * survive fragment re-creation; onCreateView reads the address back under the same "Address"
     * key.
     */
    public static HomeWeatherFragment newInstance(Address address, boolean load) {
        HomeWeatherFragment myFragment = new HomeWeatherFragment();

        Bundle args = new Bundle();
        args.putBoolean("Load", load);
        args.putSerializable("Address", address);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Starts with empty model objects and lists rather than nulls, so handlers that run before the
     * first forecast, such as the unit callbacks or clicks, read defaults instead of failing; the
     * offset starts at 0 ms.
     */
    public HomeWeatherFragment() {
        this.currently = new Currently();
        todayData = new DataDay();
        this.address = new Address();
        hourlyData = new ArrayList<>();
        dailyData = new ArrayList<>();
        timezoneOffset = 0;

        stopped = false;
        radarLoading = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Views are bound first because the rest of this method and every later callback use them;
        // mainActivity must already be set, since it is used right after.
        bindViews();

        // The add-location view is hidden once more than three addresses are saved (four or more)
        // and shown for zero to three or when the list is null; updateAddress repeats the same
        // check.
        if (Preference.getAddressList(getContext()) != null) {
            if (Preference.getAddressList(getContext()).size() > 3) {
                mainActivity.getAddLocationView().setVisibility(View.GONE);
            } else {
                mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
            }
        } else {
            mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
        }

        // The address from newInstance replaces the placeholder created by the constructor.
        address = (Address) getArguments().getSerializable("Address");
        // Built once per view with this fragment; loadWeatherData starts requests on it, and
        // onSuccess and onError clear its loading flag.
        weatherRequest = new WeatherLoader(this);
        TextView tvRain = rootView.findViewById(R.id.tvRainChanceExplain);
        TextView tvSnow = rootView.findViewById(R.id.tvSnowChanceExplain);
        // The localized strings replace the static defaults, and their "{rain}" and "{snow}"
        // tokens are deleted before the text is shown here and reused later by updateUI.
        chanceOfRainText = getString(R.string.ChanceRain);
        chanceOfSnowText = getString(R.string.ChanceSnow);
        if (chanceOfRainText != null && tvRain != null) {
            chanceOfRainText = chanceOfRainText.replace("{rain}", "");
            tvRain.setText(chanceOfRainText);
        }
        if (chanceOfSnowText != null & tvSnow != null) {
            chanceOfSnowText = chanceOfSnowText.replace("{snow}", "");
            tvSnow.setText(chanceOfSnowText);
        }
        
        return rootView;
    }

    /**
     * Switches the page to a new address. An ad-flagged address shows the ad page; otherwise the
     * weather page is shown scrolled to the top, and any cached forecast is drawn at once. The
     * save flag makes later updateUI calls store the forecast and the device offset in
     * preferences.
     */
    public void updateAddress(Address address, boolean save) {
        this.address = address;
        this.saveToDatabase = save;

        boolean isAdView = this.address.isAdView();
        assert mainActivity != null;
        if (Preference.getAddressList(getContext()) != null) {
            if (Preference.getAddressList(getContext()).size() > 3) {
                mainActivity.getAddLocationView().setVisibility(View.GONE);
            } else {
                mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
            }
        } else {
            mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
        }

        // A current-location entry with a null or empty name gets the localized current-location
        // label, which then becomes the title and, in onSuccess, the name stored in the forecast.
        if ((this.address.getFormatted_address() == null
                || this.address.getFormatted_address().isEmpty())
                && this.address.isCurrentAddress) {
            this.address.setFormatted_address(getString(R.string.txt_current_location));
        }

        mainActivity.setTitleText(this.address.getFormatted_address());
        if (isAdView) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            // Each ad container is shown only when its WeatherConstants flag is set.
            setLayoutVisible(adsTwoLayout, WeatherConstants.showAdsTwo);
            setLayoutVisible(nativeHomeAdLayout, WeatherConstants.showNativeHomeAd);
            adsScrollView.fullScroll(ScrollView.FOCUS_UP);
        } else {
            weatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            weatherScrollView.fullScroll(ScrollView.FOCUS_UP);
            // Coordinates are turned into strings here and in onSuccess, so the cache lookup uses
            // the same key form as the save.
            if (address != null && address.getGeometry() != null) {
                String lat = String.valueOf(address.getGeometry().getLocation().getLat());
                String lng = String.valueOf(address.getGeometry().getLocation().getLng());
                WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(getContext(), lat, lng);
                if (weatherEntity != null) {
                    mainActivity.setHomeBackgroundRes(WeatherUtils.getBackgroundResource(weatherEntity.getCurrently().getIcon()));
                    // The limit is 1000 × 60 × 30 = 1,800,000 ms. Example: data saved 40 minutes
                    // ago triggers loadWeatherData, which also finds it past its own 15-minute
                    // limit and starts a request, while updateUI still shows the cached data
                    // meanwhile. Data saved 20 minutes ago is only drawn; no load starts here.
                    if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() > 1000 * 60 * 30) {
                        loadWeatherData();
                    }
                    updateUI(weatherEntity);
                } else {
                    loadWeatherData();
                }
            }
        }
    }

    /**
     * Passes the shared banner views from WeatherConstants to AdUtils.addBannerToContainer for
     * this page: both banners go to the ad page for ad-flagged addresses, only the bottom banner
     * to adViewBottomLayout otherwise. The non-ad branch changes no layout visibility.
     */
    public void refreshAdVisibility() {
        if (address.isAdView()) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdUtils.addBannerToContainer(nativeHomeAdLayout, WeatherConstants.topBannerView);
            AdUtils.addBannerToContainer(adsTwoLayout, WeatherConstants.bottomBannerView);
            adsScrollView.fullScroll(ScrollView.FOCUS_UP);
        } else {
            AdUtils.addBannerToContainer(adViewBottomLayout, WeatherConstants.bottomBannerView);
        }
    }

    private void setLayoutVisible(LinearLayout layout, boolean load) {
        if (load) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless the address has geometry with a location. A fresh cache entry is reused
     * without a request; otherwise a request starts when a network is available, and without one
     * the default background and a toast are shown. Any exception in this block is caught and
     * dropped.
     */
    private void loadWeatherData() {
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double longitude = address.getGeometry().getLocation().getLng();
            double latitude = address.getGeometry().getLocation().getLat();

            DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);

            try {
                WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(getContext(), latitude, longitude);
                // The freshness limit is 15 × 60 × 1000 = 900,000 ms: an entry updated 10 minutes
                // ago (600,000 ms) is reused, one updated 20 minutes ago is not. A reused entry is
                // drawn only if no forecast has been drawn yet, so an existing screen is left as
                // it is.
                if (weatherEntity != null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 15 * 60 * 1000) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    if (this.weatherEntity == null) {
                        updateUI(weatherEntity);
                    }

                    // The cache path and the offline path stop the refresh spinner here; the
                    // request path leaves that to onSuccess or onError.
                    refreshLayout.setRefreshing(false);
                    mainActivity.setLocationClickable(true);
                } else {
                    if (WeatherUtils.isNetworkAvailable(getContext())) {
                        WeatherUtils.showProgressDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                        weatherRequest.fetchWeatherIfStale(latitude, longitude, 0l);
                    } else {
                        mainActivity.setHomeBackgroundRes(R.drawable.bg1);
                        refreshLayout.setRefreshing(false);
                        UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onRefresh() {
        // Triggered by the swipe gesture; goes through the same 15-minute cache rule, so a pull
        // within 15 minutes of the last update draws nothing new and only stops the spinner.
        refreshLayout.setRefreshing(true);
        loadWeatherData();
        mainActivity.setLocationClickable(true);
    }
    
    /**
     * Init all Views and setup onClick view.
     */
    public void bindViews() {
        // The fields looked up here are used by updateAddress and updateUI, so this must run on
        // the freshly inflated rootView before either.
        clickLocationLayout = rootView.findViewById(R.id.ll_click_location);
        clickLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.openMyLocation();
            }
        });
        
        nativeHomeAdLayout = rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = rootView.findViewById(R.id.ll_ads_two);
        nativeAdLayout = rootView.findViewById(R.id.ll_native_adview);
        adViewBottomLayout = rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdBottomLayout = rootView.findViewById(R.id.ll_native_adview_bottom);

        weatherLayout = rootView.findViewById(R.id.ll_home_weather);
        adsLayout = rootView.findViewById(R.id.ll_adsview);
        weatherLayout.setVisibility(View.VISIBLE);

        radarWebView = rootView.findViewById(R.id.web_radar_address);
        fakeRadarImage = rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgressBar = rootView.findViewById(R.id.progress_bar_radar);
        radarAddressButton = rootView.findViewById(R.id.btn_radar_address);
        hourlyLineChart = rootView.findViewById(R.id.line_chart_hourly);

        dailyChartRecycler = rootView.findViewById(R.id.rvChartDaily);
        radarOverlayView = rootView.findViewById(R.id.tv_overlay_web_radar);

        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.red_strip);

        weatherScrollView = rootView.findViewById(R.id.scrollWeather);
        adsScrollView = rootView.findViewById(R.id.scroll_page_ads);
        assert mainActivity != null;

        typeTimeView = rootView.findViewById(R.id.tv_type_time);
        dateView = rootView.findViewById(R.id.tvDate);
        hourView = rootView.findViewById(R.id.tvHour);
        temperatureView = rootView.findViewById(R.id.tvTemperature);
        typeTemperatureView = rootView.findViewById(R.id.tvTypeTemperature);
        maxTemperatureView = rootView.findViewById(R.id.tvMaxTemperature);
        minTemperatureView = rootView.findViewById(R.id.tvMinTemperature);
        windSpeedView = rootView.findViewById(R.id.tvWindSpeed);
        windView = rootView.findViewById(R.id.tvWind);
        windSpeedUnitView = rootView.findViewById(R.id.tvSpeed);
        summaryView = rootView.findViewById(R.id.tvSummary);
        precipTypeIconView = rootView.findViewById(R.id.ivPrecipType);
        rateIconView = rootView.findViewById(R.id.iv_rate_home);
        shareIconView = rootView.findViewById(R.id.iv_share_home);

        humidityView = rootView.findViewById(R.id.tvHumidity);
        precipitationView = rootView.findViewById(R.id.tvPrecipitation);
        uvIndexView = rootView.findViewById(R.id.tvUvIndex);
        precipProbView = rootView.findViewById(R.id.tvPreciProbability);
        apparentTemperatureView = rootView.findViewById(R.id.tvWillHome);
        sunriseView = rootView.findViewById(R.id.tvSunrise);
        dewPointView = rootView.findViewById(R.id.tvDewPoint);
        TextView dewPointLabelView = rootView.findViewById(R.id.lbDewPoint);
        dewPointLabelView.setText(getContext().getString(R.string.DewPoint) + ":");

        cloudCoverView = rootView.findViewById(R.id.tvCloudCover);
        pressureView = rootView.findViewById(R.id.tvPressure);
        sunsetView = rootView.findViewById(R.id.tvSunset);

        weatherIconView = rootView.findViewById(R.id.ivWeatherHome);
        dayRecycler = rootView.findViewById(R.id.rvDay);
        hourRecycler = rootView.findViewById(R.id.rvHour);
        TextView moreHourView = rootView.findViewById(R.id.llMoreHour);
        TextView moreDayView = rootView.findViewById(R.id.llMoreDay);

        // Both native ad containers, the bottom banner and the radar progress bar start hidden.
        nativeAdLayout.setVisibility(View.GONE);
        nativeAdBottomLayout.setVisibility(View.GONE);
        adViewBottomLayout.setVisibility(View.GONE);
        radarProgressBar.setVisibility(View.GONE);
        radarWebView.setBackgroundColor(Color.TRANSPARENT);

        moreHourView.setOnClickListener(this);
        moreDayView.setOnClickListener(this);
        hourRecycler.setOnClickListener(this);
        dayRecycler.setOnClickListener(this);
        radarAddressButton.setOnClickListener(this);
        radarOverlayView.setOnClickListener(this);
        weatherScrollView.fullScroll(View.FOCUS_UP);
        adsScrollView.fullScroll(View.FOCUS_UP);
        // Returning false lets the scroll view handle the touch itself; the call only lets the
        // refresh layout intercept touches again. updateUI later replaces this listener.
        weatherScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                refreshLayout.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Swipe-to-refresh is enabled only at scrollY 0, so a downward drag in the middle of the
        // page scrolls the content instead of refreshing. This listener is held only in a local,
        // so it stays registered alongside the one updateUI adds.
        final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (weatherScrollView.getScrollY() == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        };

        weatherScrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        shareIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLinks.shareApp(getActivity());
            }
        });

        rateIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLinks.rateApp(getContext());
            }
        });
    }
    
    /**
     * Update margins of the hourly chart for the time format.
     */
    public void updateChartMargins() {
        // The cast needs the chart's parent to be a LinearLayout. Side margins are 16 dp in
        // 12-hour format and 7 dp in 24-hour format, converted to pixels; showHourlyChart calls
        // this before each draw.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hourlyLineChart.getLayoutParams();
        if (is12HourFormat()) {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }
        hourlyLineChart.setLayoutParams(params);
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String requestKey) {
        // For weather requests, a parsed result is stamped with the address name and the current
        // time, which the 15- and 30-minute staleness checks compare against, then drawn, cached
        // under the string coordinates and announced through WeatherUtils.notifyWeatherUpdated. A
        // null parse leaves the previous forecast on screen. The base class handles every request
        // type afterwards.
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.dismissProgressDialog();
        refreshLayout.setRefreshing(false);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequest.setLoading(false);
            WeatherEntity result = WeatherUtils.parseWeatherEntity(response);
            if (result != null) {
                result.setAddressFormatted(address.getFormatted_address());
                result.setUpdatedTime(System.currentTimeMillis());
                // The result is drawn before it is saved, so it is already on screen when the save
                // runs.
                updateUI(result);
                if (address != null) {
                    String lat = String.valueOf(address.getGeometry().getLocation().getLat());
                    String lng = String.valueOf(address.getGeometry().getLocation().getLng());
                    ApplicationModules.getInstance().saveWeatherData(getContext(), lat, lng, result);
                }
                WeatherUtils.notifyWeatherUpdated(getContext());
            }

            refreshLayout.setRefreshing(false);
            mainActivity.setLocationClickable(true);
            if (!radarLoaded && !radarLoading) {
            }
        }
        super.onSuccess(requestType, response, requestKey);
    }

    /**
     * Stores the entity and the values derived from it (offset, current conditions, timezone,
     * hourly and daily lists, today's row), then fills every text view, the lists and the charts.
     * The fields must be set first because onMinuteTick, setupHourlyList and setupDailyList read
     * them instead of the argument. A null entity changes nothing on screen.
     */
    private void updateUI(WeatherEntity weatherEntity) {
        if (saveToDatabase) {
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }

        if (weatherEntity != null) {
            DebugLog.loge("updateUI");
            this.weatherEntity = weatherEntity;
            try {
                // The offset string is in hours and is converted to milliseconds: "5.5" gives 5.5
                // × 60 × 60 × 1000 = 19,800,000 ms. A non-numeric string keeps the previous
                // offset, which is 0 before any forecast.
                Float offset = Float.parseFloat(weatherEntity.getOffset());
                timezoneOffset = (int) (offset * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
                //ignore
            }
            weatherScrollView.fullScroll(View.FOCUS_UP);
            adsScrollView.fullScroll(View.FOCUS_UP);
            currently = weatherEntity.getCurrently();
            timezone = weatherEntity.getTimezone();
            // For the saved-to-database address, the forecast offset is replaced by the device's
            // current offset, which is the raw offset plus the DST savings while DST is in effect.
            // A device at UTC+1 during DST gives 3,600,000 + 3,600,000 = 7,200,000 ms, which is
            // also saved under KEY_HOME_ADDRESS_OFFSET.
            if (saveToDatabase) {
                int deviceOffset = (TimeZone.getDefault().getRawOffset() + (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()) ? TimeZone.getDefault().getDSTSavings() : 0));
                if (timezoneOffset != deviceOffset) {
                    timezoneOffset = deviceOffset;
                }
                PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", timezoneOffset, getContext());
            }
            // Forecast times are seconds since the epoch, multiplied by 1000 for the formatter.
            // The hour set here is overwritten by the onMinuteTick call below with the current
            // time at the same offset.
            dateView.setText(TimeFormatter.formatTime(currently.getTime() * 1000L, timezoneOffset, "EEE") + " " + TimeFormatter.formatDate(currently.getTime() * 1000L, timezoneOffset, getContext()));
            hourView.setText(TimeFormatter.formatTime(currently.getTime() * 1000L, timezoneOffset, "HH:mm"));
            summaryView.setText(WeatherUtils.translateSummary(currently.getSummary(), getContext()));

            hourlyData = weatherEntity.getHourly().getData();
            dailyData = weatherEntity.getDaily().getData();
            // Index 0 of the daily list is treated as today everywhere below, and in
            // onTemperatureUnitChanged and onTimeFormatChanged.
            todayData = dailyData.get(0);
            // In 12-hour format, dots are stripped from the AM/PM marker, so a marker written as
            // "p.m." becomes "pm".
            if (!is12HourFormat()) {
                sunriseView.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
                sunsetView.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                sunriseView.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a").replaceAll("\\.", ""));
                sunsetView.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a").replaceAll("\\.", ""));
            }
            onMinuteTick();
            if (isFahrenheit()) {
                temperatureView.setText(String.format("%s", Math.round(currently.getTemperature())));
                minTemperatureView.setText(String.format("%s", Math.round(todayData.getTemperatureMin())));
                maxTemperatureView.setText(String.format("%s", Math.round(todayData.getTemperatureMax())));
                typeTemperatureView.setText("F");
            } else {
                // Celsius values that round to 1 to 9 get a leading zero, so a rounded 5 shows as
                // "05". 0, negatives and values of 10 or more are shown as they are, and
                // Fahrenheit is never padded.
                if ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10)
                        & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
                    temperatureView.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    temperatureView.setText(String.format("%s", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
                }
                minTemperatureView.setText(String.format("%s", Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMin()))));
                maxTemperatureView.setText(String.format("%s", Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMax()))));
                typeTemperatureView.setText("C");
            }

            // With metric distance, the stored speed goes through the mph-to-m/s or mph-to-km/h
            // conversion, chosen by a separate wind setting; otherwise it is shown as stored with
            // the MPH label. Each value is rounded.
            if (isKmDistance()) {
                if (WeatherUtils.isWindSpeedInMetersPerSecond(getContext())) {
                    windSpeedView.setText(String.valueOf(Math.round(WeatherUtils.mphToMetersPerSecond(currently.getWindSpeed()))));
                    windSpeedUnitView.setText(R.string.distance_mpers);
                } else {
                    windSpeedView.setText(String.format("%s", Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed()))));
                    windSpeedUnitView.setText(R.string.distance_km);
                }
            } else {
                windSpeedView.setText(String.format("%s", Math.round(currently.getWindSpeed())));
                windSpeedUnitView.setText(R.string.MPH);
            }

            // Cloud cover and humidity are fractions shown as rounded percentages: 0.456 × 100 =
            // 45.6 shows "46%".
            cloudCoverView.setText(Math.round(currently.getCloudCover() * 100) + "%");
            weatherIconView.setImageResource(WeatherUtils.getWeatherIconResource(currently.getIcon()));
            humidityView.setText(Math.round(currently.getHumidity() * 100) + "%");
            // Pressure is shown in mmHg or hPa depending on the pressure setting; only the hPa
            // value is rounded here.
            if (WeatherUtils.isPressureInMmHg(getContext())) {
                pressureView.setText(WeatherUtils.hpaToMmHg(currently.getPressure()) + " " + getContext().getString(R.string.mmhg_str));
            } else {
                pressureView.setText(Math.round(currently.getPressure()) + " " + getContext().getString(R.string.hpa_str));
            }
            if (isFahrenheit()) {
                apparentTemperatureView.setText(String.format("%s", Math.round(currently.getApparentTemperature())));
                dewPointView.setText(String.format("%s", Math.round(currently.getDewPoint())));
            } else {
                apparentTemperatureView.setText(String.format("%s", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
                dewPointView.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
            }
            // Metric precipitation is formatted with up to six decimals and no trailing zeros, so
            // 1.50 shows "1.5 mm" and 2.0 shows "2 mm"; imperial shows the raw value followed by "
            // in".
            if (isKmDistance()) {
                DecimalFormat df = new DecimalFormat("#.######");
                String precipText = df.format(WeatherUtils.inchToMm(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.mm_str);
                precipitationView.setText(precipText);
            } else {
                precipitationView.setText(currently.getPrecipIntensity() + " in");
            }
            precipProbView.setText(Math.round(currently.getPrecipProbability() * 100) + "%");
            uvIndexView.setText(String.format("%s", currently.getUvIndex()));
            // The label is looked up on every update. A precip type of "snow" in any letter case
            // selects the snow text, and anything else, including null, selects the rain text. If
            // setting it throws, the generic precipitation label is used when the view exists.
            precipProbLabel = rootView.findViewById(R.id.lbPreciProbability);

            try {
                if (currently.getPrecipType() != null && currently.getPrecipType().toLowerCase().equals("snow")) {
                    precipProbLabel.setText(chanceOfSnowText);
                } else {
                    precipProbLabel.setText(chanceOfRainText);
                }
            } catch (Exception e) {
                if (precipProbLabel != null) {
                    precipProbLabel.setText(R.string.precip_probability_str);
                }
            }
            // The lists are rebuilt only after the fields above are set, and each one also redraws
            // its chart from this.weatherEntity.
            setupHourlyList();
            setupDailyList();
            windView.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));
            precipTypeIconView.setImageResource(WeatherUtils.getWeatherIconResource(currently.getIcon()));
            mainActivity.setHomeBackgroundRes(WeatherUtils.getBackgroundResource(currently.getIcon()));
            weatherScrollView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    refreshLayout.requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });

            // setOnTouchListener replaces the previous listener, so this one stays installed; it
            // asks the refresh layout not to intercept and returns false so the scroll view still
            // scrolls.
            weatherScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    refreshLayout.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });

            // The listener of an earlier forecast is replaced, not added to.
            weatherScrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

                @Override
                public void onScrollChanged() {
                    if (weatherScrollView.getScrollY() == 0) {
                        refreshLayout.setEnabled(true);
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                }
            };
            weatherScrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
    }

    public void updateDailyChart() {
        // Returns early when there is no daily data. Each day becomes one bar holding its min, max
        // and their spread, with Celsius values converted and truncated to int before the spread
        // is taken.
        if (weatherEntity == null || weatherEntity.getDaily() == null || weatherEntity.getDaily().getData().isEmpty()) {
            return;
        }

        ArrayList<BarChartItem> dataValuesChart = new ArrayList<>();
        int maxRange = 0;
        for (DataDay day : weatherEntity.getDaily().getData()) {
            double tempMax = day.getTemperatureMax();
            double tempMin = day.getTemperatureMin();
            if (!isFahrenheit()) {
                tempMax = (int) WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax());
                tempMin = (int) WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin());
            }
            // Example in Fahrenheit: max 80.6 and min 61.2 give range (int) 19.4 = 19, min 61 and
            // max 80. If the other days have spreads of 12 and 15, maxRange ends at 19.
            int range = (int) Math.abs(tempMax - tempMin);
            maxRange = maxRange < range ? range : maxRange;
            dataValuesChart.add(new BarChartItem(range, (int) tempMin, (int) tempMax));
        }

        // Every bar gets the largest spread as progressMax, so all bars are drawn against one
        // common scale.
        for (int i = 0; i < dataValuesChart.size(); i++) {
            dataValuesChart.get(i).progressMax = maxRange;
        }
        setupDailyChart(dataValuesChart);
    }

    public void setupDailyChart(final ArrayList<BarChartItem> dataValuesChart) {
        // Replaces the adapter on each call. On API 24+ the minimum width is 56 dp per entry of
        // dailyData, the same width as the day list; 8 days give 8 × 56 = 448 dp.
        BarChartAdapter dailyChartAdapter = new BarChartAdapter(getContext(), dataValuesChart);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChartRecycler.setLayoutManager(mLayoutManager);
        dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
        dailyChartRecycler.setAdapter(dailyChartAdapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dailyChartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    public void loadHourlyChart() {
        // Builds the temperature list on the io scheduler and draws it on the main thread through
        // createTemperatureObserver.
        createTemperatureObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createTemperatureObserver());
    }

    private void setAxisRange(ArrayList<Integer> lineChartValues, YAxis yAxis) {
        // A sorted copy is used so the caller's hourly order, which the line entries follow, stays
        // intact. The axis runs from 5 below the lowest value to 2 above the highest: values 18,
        // 24 and 21 give 13 to 26. An empty list leaves the axis unchanged.
        ArrayList<Integer> axisValues = new ArrayList<>(lineChartValues);
        Collections.sort(axisValues);
        if (!axisValues.isEmpty()) {
            yAxis.setAxisMaximum(axisValues.get(axisValues.size() - 1) + 2);
            yAxis.setAxisMinimum(axisValues.get(0) - 5);
        }
    }

    // Draw chart
    public void showHourlyChart(ArrayList<Integer> lineChartValues) {
        // Nothing is drawn for an empty list, which the observable emits before any forecast
        // exists. All interaction is turned off, so the chart cannot be dragged, zoomed or
        // touched.
        if (hourlyLineChart == null || lineChartValues.isEmpty()) return;
        updateChartMargins();

        hourlyLineChart.getDescription().setEnabled(false);
        hourlyLineChart.setDragEnabled(false);
        hourlyLineChart.setScaleEnabled(false);
        hourlyLineChart.setPinchZoom(false);
        hourlyLineChart.setTouchEnabled(false);
        hourlyLineChart.setDrawGridBackground(false);
        hourlyLineChart.setDragDecelerationEnabled(false);

        // In right-to-left layouts the values are reversed so the first hour is drawn at the right
        // end: 10, 12, 15 become 15, 12, 10. setupHourlyList scrolls the hourly list to its right
        // edge in the same case.
        if (isRightToLeft()) { // RTL value list
            ArrayList<Integer> rtlValues = new ArrayList<>();
            for (int i = lineChartValues.size() - 1; i >= 0; i--) {
                rtlValues.add(lineChartValues.get(i));
            }
            drawTemperatureLine(rtlValues);
        } else {
            drawTemperatureLine(lineChartValues);
        }

        // The legend and the X axis are hidden; entries are placed by index only, so no hour
        // labels come from the chart.
        hourlyLineChart.getLegend().setEnabled(false);
        XAxis xAxis = hourlyLineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(Color.TRANSPARENT);
        hourlyLineChart.getXAxis().setEnabled(false);
    }

    //This function just draw temperature line
    public void drawTemperatureLine(ArrayList<Integer> lineChartValues) {

        // The Y axis is given its range from the values and then hidden, together with the right
        // axis.
        YAxis yAxis = hourlyLineChart.getAxisLeft();
        setAxisRange(lineChartValues, yAxis);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setEnabled(false);
        hourlyLineChart.getAxisRight().setEnabled(false);

        ArrayList<Entry> temperatureLineList = new ArrayList<>();
        // Each value becomes an entry at x equal to its index, giving one point per hour in list
        // order.
        for (int i = 0; i < lineChartValues.size(); i++) {
            Entry e = new Entry(i, lineChartValues.get(i), null);
            temperatureLineList.add(e);
        }

        // An existing data set is reused: only its values are swapped and the chart is notified,
        // so the styling in the else branch is applied only on the first draw.
        if (hourlyLineChart.getData() != null && hourlyLineChart.getData().getDataSetCount() > 0) {
            LineDataSet series1 = (LineDataSet) hourlyLineChart.getData().getDataSetByIndex(0);
            series1.setValues(temperatureLineList);
            hourlyLineChart.getData().notifyDataChanged();
            hourlyLineChart.notifyDataSetChanged();
        } else {
            LineDataSet temperatureLineDataSet = new LineDataSet(temperatureLineList, "");
            temperatureLineDataSet.setDrawCircles(false);
            temperatureLineDataSet.setDrawFilled(true);
            temperatureLineDataSet.setColor(Color.parseColor("#ead709"));
            temperatureLineDataSet.setLineWidth(2.0F);
            temperatureLineDataSet.setValueTextSize(14.0F);
            temperatureLineDataSet.setValueTextColor(Color.WHITE);
            temperatureLineDataSet.setValueFormatter(new ChartValueFormatter(getContext()));

            // On API 18+ the area under the line is filled with the fade_white drawable; older
            // versions use a plain white fill.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_white);
                temperatureLineDataSet.setFillDrawable(drawable);
            } else {
                temperatureLineDataSet.setFillColor(Color.WHITE);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(temperatureLineDataSet);
            LineData temperatureLineData = new LineData(dataSets);
            temperatureLineData.setHighlightEnabled(false);
            hourlyLineChart.setData(temperatureLineData);
        }
        hourlyLineChart.invalidate();
    }

    //Create observable to loading temperature list
    public Observable<ArrayList<Integer>> createTemperatureObservable() {
        // The list is built at subscription time, on the scheduler chosen by subscribeOn (io in
        // loadHourlyChart), reading weatherEntity and the unit setting at that moment. Each hourly
        // temperature is rounded, or converted to Celsius and then rounded, so a converted 21.6
        // gives 22. With no entity or no hours, an empty list is emitted.
        return Observable.create(new ObservableOnSubscribe<ArrayList<Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<Integer>> emitter) {
                ArrayList<Integer> temperatureList = new ArrayList<>();
                if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {
                    for (DataHour dataHours : weatherEntity.getHourly().getData()) {
                        int degreesF = (int) Math.round(dataHours.getTemperature());
                        temperatureList.add(!isFahrenheit() ? (int) Math.round(WeatherUtils.fahrenheitToCelsius(dataHours.getTemperature())) : degreesF);
                    }
                }

                // One list and then completion are emitted, unless the subscriber has already
                // disposed.
                if (!emitter.isDisposed()) {
                    emitter.onNext(temperatureList);
                    emitter.onComplete();
                }
            }
        });
    }

    //Observer to receive list temperature
    public Observer<ArrayList<Integer>> createTemperatureObserver() {
        // Only onNext acts, passing the list to showHourlyChart on the main thread; onError leaves
        // the chart as it was.
        return new Observer<ArrayList<Integer>>() {
            @Override
            public void onNext(ArrayList<Integer> temperatureList) {
                showHourlyChart(temperatureList);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
    }

    //Setup list weather hourly
    public void setupHourlyList() {
        try {
            // A new adapter is built each time because it takes the offset, unit and time format
            // as constructor values; this fragment is passed twice as a listener for the adapter's
            // callbacks. Any exception is logged, and the RTL scroll below still runs.
            hourlyAdapter = new HourlyAdapter(getContext(), hourlyData, timezoneOffset, isFahrenheit(), is12HourFormat(), this, this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourRecycler.setLayoutManager(mLayoutManager);
            hourRecycler.setItemAnimator(new DefaultItemAnimator());
            hourRecycler.setAdapter(hourlyAdapter);
            loadHourlyChart();

            // On API 24+ the minimum width is 70 dp per hour in 12-hour format and 50 dp in
            // 24-hour format, so 24 hours at 50 dp give 1200 dp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (is12HourFormat()) {
                    hourRecycler.setMinimumWidth(hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 70));
                } else {
                    hourRecycler.setMinimumWidth(hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        try {
            final HorizontalScrollView horizontalScrollView = rootView.findViewById(R.id.scroll_view24_hour);
            // In right-to-left layouts the 24-hour scroll view is sent to its right edge, where
            // the list starts, 100 ms after posting. Exceptions at either stage are dropped.
            if (isRightToLeft()) {
                horizontalScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        } catch (Exception ignored) {
                        }
                    }
                }, 100L);
            }
        } catch (Exception ignored) {}
    }

    public boolean isRightToLeft() {
        // Reads the layout direction from the current configuration; getContext must be non-null,
        // so the fragment has to be attached.
        return getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
    
    //Setup for daily list weather
    public void setupDailyList() {
        try {
            // Recreated from the stored daily list and timezone name, and then the bar chart is
            // rebuilt from weatherEntity. On API 24+ each day gets 56 dp of minimum width. Any
            // exception is logged.
            dailyAdapter = new DailyForecastAdapter(getContext(), dailyData, timezone, this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dayRecycler.setLayoutManager(mLayoutManager);
            dayRecycler.setItemAnimator(new DefaultItemAnimator());
            dayRecycler.setAdapter(dailyAdapter);
            updateDailyChart();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dayRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        try {
            final HorizontalScrollView horizontalScrollView = rootView.findViewById(R.id.scroll_view7_day);
            // Uses the same delayed scroll to the right edge as the hourly list, here for the
            // 7-day scroll view.
            if (isRightToLeft()) {
                horizontalScrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        } catch (Exception ignored) {
                        }
                    }
                }, 100L);
            }
        } catch (Exception ignored) {}
    }
    
    /**
     * Re-renders the temperatures in the selected temperature unit.
     */
    @Override
    public void onTemperatureUnitChanged() {
        // Redraws from the stored currently and todayData, which are still the constructor
        // placeholders before the first forecast. Uses the same Fahrenheit, Celsius and
        // leading-zero rules as updateUI, then rebuilds both lists because the hourly adapter and
        // the daily bars are built with the unit.
        super.onTemperatureUnitChanged();

        if (isFahrenheit()) {
            apparentTemperatureView.setText(String.format("%s", Math.round(currently.getApparentTemperature())));
            dewPointView.setText(String.format("%s", Math.round(currently.getDewPoint())));
            temperatureView.setText(String.format("%s", Math.round(currently.getTemperature())));
            minTemperatureView.setText(String.format("%s", Math.round(todayData.getTemperatureMin())));
            maxTemperatureView.setText(String.format("%s", Math.round(todayData.getTemperatureMax())));
            typeTemperatureView.setText("F");
        } else {
            apparentTemperatureView.setText(String.format("%s", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
            dewPointView.setText(String.format("%s", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
            minTemperatureView.setText(String.format("%s", Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMin()))));
            maxTemperatureView.setText(String.format("%s", Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMax()))));
            typeTemperatureView.setText("C");
            if ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
                temperatureView.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            } else {
                temperatureView.setText(String.format("%s", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
            }
        }
        setupHourlyList();
        setupDailyList();
    }

    /**
     * Re-renders precipitation and wind speed in the selected distance unit.
     */
    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        // Follows the same wind and precipitation branches as updateUI, using the stored current
        // conditions; no list or chart is rebuilt here.
        if (isKmDistance()) {
            DecimalFormat df = new DecimalFormat("#.######");
            String precipText = df.format(WeatherUtils.inchToMm(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.mm_str);
            precipitationView.setText(precipText);
            if (WeatherUtils.isWindSpeedInMetersPerSecond(getContext())) {
                windSpeedView.setText(String.valueOf(Math.round((WeatherUtils.mphToMetersPerSecond(currently.getWindSpeed())))));
                windSpeedUnitView.setText((R.string.distance_mpers));
            } else {
                windSpeedView.setText(String.valueOf(Math.round((WeatherUtils.mphToKmh(currently.getWindSpeed())))));
                windSpeedUnitView.setText((R.string.distance_km));
            }
        } else {
            precipitationView.setText(currently.getPrecipIntensity() + " in");
            windSpeedView.setText(String.valueOf(Math.round(currently.getWindSpeed())));
            windSpeedUnitView.setText(R.string.MPH);
        }
    }

    /**
     * Re-renders sunrise, sunset and the clock in the selected time format.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // timezone is set only by updateUI, after it has stored weatherEntity, so a non-null value
        // means a forecast is present. Only the hourly list is rebuilt, since its adapter and item
        // width depend on the time format.
        if (timezone != null) {
            if (!is12HourFormat()) {
                sunriseView.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
                sunsetView.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                sunriseView.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a").replaceAll("\\.", ""));
                sunsetView.setText(TimeFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a").replaceAll("\\.", ""));
            }
            onMinuteTick();
            setupHourlyList();
        }
    }

    /**
     * Handle request load weather forecast information error
     */
    @Override
    public void onError(RequestType requestType, int error, String message) {
        // Stops the dialog and the spinner for any request type. For weather requests it also
        // clears the loader flag, re-enables location clicks, resets the background for any error
        // code except -101, and shows a non-empty message as a toast. The base class then handles
        // the error.
        WeatherUtils.dismissProgressDialog();
        refreshLayout.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequest.setLoading(false);
            mainActivity.setLocationClickable(true);
            if (error != -101) {
                mainActivity.setHomeBackgroundRes(R.drawable.bg1);
            }
            refreshLayout.setRefreshing(false);
            if (!message.isEmpty()) {
                showToast(message);
            }
        }
        super.onError(requestType, error, message);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // After the base handling, this always falls back to the default background and stops the
        // spinner.
        super.onErrorResponse(error);
        mainActivity.setHomeBackgroundRes(R.drawable.bg1);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View view) {
        // The two "more" views open the full daily or hourly screen, passing the list, timezone,
        // offset and address name in a bundle. Both go ahead only when hourlyData is non-empty,
        // which holds only after a forecast has been drawn. Both radar views open the radar screen
        // when the host is MainActivity.
        switch (view.getId()) {
            case R.id.llMoreDay:
                if (hourlyData.size() != 0) {
                    mainActivity.dayListFragment = new WeatherDayFragment();
                    Bundle dayBundle = new Bundle();
                    dayBundle.putSerializable("KEY_DAY", dailyData);
                    dayBundle.putString("KEY_TIMEZONE", timezone);
                    dayBundle.putInt("KEY_OFFSET", timezoneOffset);
                    dayBundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dayListFragment.setArguments(dayBundle);
                    // The static drawer layout is locked closed before the switch, the same as in
                    // onAction and onItemClick.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.replaceFragment(mainActivity.dayListFragment, true);
                }
                break;
            case R.id.llMoreHour:
                if (hourlyData.size() != 0) {
                    mainActivity.hourListFragment = new HourlyWeatherFragment2();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timezoneOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.hourListFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.replaceFragment(mainActivity.hourListFragment, true);
                }
                break;
            case R.id.tv_overlay_web_radar: {
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            }
            case R.id.btn_radar_address: {
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            }
        }
    }

    @Override
    public void onAction(View view, boolean fromUser) {
        // Opens the same screens as the "more" views, but without checking for an empty list.
        // Before a forecast exists it therefore passes empty lists and a null timezone.
        switch (view.getId()) {
            case R.id.ll_hour:
                mainActivity.hourListFragment = new HourlyWeatherFragment2();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_HOURLY", hourlyData);
                bundle.putString("KEY_TIMEZONE", timezone);
                bundle.putInt("KEY_OFFSET", timezoneOffset);
                bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.hourListFragment.setArguments(bundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.replaceFragment(mainActivity.hourListFragment, true);
                break;
            case R.id.ll_day:
                mainActivity.dayListFragment = new WeatherDayFragment();
                Bundle dayBundle = new Bundle();
                dayBundle.putSerializable("KEY_DAY", dailyData);
                dayBundle.putString("KEY_TIMEZONE", timezone);
                dayBundle.putInt("KEY_OFFSET", timezoneOffset);
                dayBundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.dayListFragment.setArguments(dayBundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.replaceFragment(mainActivity.dayListFragment, true);
                break;
        }
    }
    
    @Override
    public void onItemClick(View view, int position, boolean isLongClick) {
        // A day cell opens the hour-by-hour view for that day, using the day's time from the
        // stored entity at the clicked position and the address coordinates. Nothing happens
        // before a forecast is stored; a bad position or missing geometry throws inside the try
        // and is only logged.
        switch (view.getId()) {
            case R.id.rl_day_of_week:
                try {
                    if (weatherEntity != null) {
                        String addressName = address.getFormatted_address();
                        double lat = address.getGeometry().getLocation().getLat();
                        double lng = address.getGeometry().getLocation().getLng();
                        long time = weatherEntity.getDaily().getData().get(position).getTime();
                        mainActivity.dayHoursFragment = HourlyWeatherFragment.newInstance(addressName, timezone, lat, lng, time);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.replaceFragment(mainActivity.dayHoursFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                break;
        }
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onItemTouch(View view, int position) {
        // Touching an hour or day item stops the activity's view pager from intercepting the
        // gesture, so a horizontal drag scrolls the list instead of changing the page.
        switch (view.getId()) {
            case R.id.ll_hour:
                mainActivity.getViewPager().requestDisallowInterceptTouchEvent(true);
                break;
            case R.id.ll_day:
                mainActivity.getViewPager().requestDisallowInterceptTouchEvent(true);
                break;
        }
    }

    @Override
    public void onStop() {
        // A radar page that is still loading is stopped, its cache cleared and the web view
        // destroyed. The flag is cleared in every case, so this teardown does not run twice.
        if (radarWebView != null && radarLoading) {
            radarWebView.stopLoading();
            radarWebView.clearCache(true);
            radarWebView.destroy();
        }
        stopped = true;
        radarLoading = false;
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the current time at the location's offset in the selected time format.
     */
    @Override
    public void onMinuteTick() {
        // 24-hour format shows HH:mm at the location offset and hides the AM/PM view. 12-hour
        // format shows hh:mm and puts the marker, with dots removed, in that view. Exceptions are
        // dropped.
        try {
            if (!is12HourFormat()) {
                hourView.setText(TimeFormatter.formatCurrentTime(timezoneOffset, "HH:mm"));
                typeTimeView.setVisibility(View.GONE);
            } else {
                hourView.setText(TimeFormatter.formatCurrentTime(timezoneOffset, "hh:mm"));
                typeTimeView.setText(TimeFormatter.formatCurrentTime(timezoneOffset, "a").replaceAll("\\.", ""));
                typeTimeView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Acts only while radarLoading is set and radarLoaded is not. It then stops and destroys the
     * web view, clears its cache, shows the static radar image and hides the progress bar.
     */
    private Runnable stopRadarLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!radarLoaded && radarLoading && radarWebView != null) {
                radarLoading = false;
                radarWebView.stopLoading();
                radarWebView.destroy();
                radarWebView.clearCache(true);
                fakeRadarImage.setVisibility(View.VISIBLE);
                radarProgressBar.setVisibility(View.GONE);
            }
        }
    };
}
