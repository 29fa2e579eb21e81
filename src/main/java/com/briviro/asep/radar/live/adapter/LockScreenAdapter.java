/*
 * Supplies the two pages of a lock screen ViewPager and fills both from one WeatherEntity. One
 * bind fills clock, date, current conditions, an hourly strip, the unlock bar and the settings and
 * camera buttons; the other fills the banner ad, current details, sunrise and sunset, and hourly
 * and daily lists. The constructor registers the adapter with the temperature, distance and
 * time-format settings and with the minute tick broadcast. A setting change rebinds the pages on
 * screen, and each tick rewrites the clock through views kept from the last home bind. Unit
 * preferences are read fresh on every bind, and raw Fahrenheit, mph and inch values are converted
 * when Celsius or metric is chosen; the settings dialog toggles the lock screen service and three
 * daily alarms.
 */
package com.briviro.asep.radar.live.adapter;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.models.weather.Currently;
import com.briviro.asep.radar.live.models.weather.DataDay;
import com.briviro.asep.radar.live.models.weather.DataHour;
import com.briviro.asep.radar.live.models.weather.WeatherEntity;
import com.briviro.asep.radar.live.service.AlarmService;
import com.briviro.asep.radar.live.service.ServiceLockScreen;
import com.briviro.asep.radar.live.util.AdUtils;
import com.briviro.asep.radar.live.util.TimeFormatter;
import com.briviro.asep.radar.live.util.ContextHelper;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.weather.ActionListener;
import com.briviro.asep.radar.live.weather.ItemTouchListener;
import com.briviro.asep.radar.live.weather.UnlockBar;
import com.briviro.asep.radar.live.weather.UnlockListener;
import com.briviro.asep.radar.live.weather.WeatherConstants;
import com.briviro.asep.radar.live.weather.listeners.TemperatureUnitListener;
import com.briviro.asep.radar.live.weather.listeners.DistanceUnitListener;
import com.briviro.asep.radar.live.weather.listeners.TimeFormatListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The three setting listeners all lead to rebindPages and ItemTouchListener leads to onItemTouch;
 * onMinuteTick, also an override, is further driven by timeTickReceiver.
 */
public class LockScreenAdapter extends PagerAdapter implements TemperatureUnitListener, DistanceUnitListener, TimeFormatListener, ItemTouchListener {

    private Context context;
    /**
     * May be null, in which case bindBanner binds nothing and bindHome only sets listeners.
     */
    private WeatherEntity weather;
    private ActionListener actionListener;
    private UnlockListener unlockListener;
    private Callback callback;
    private String locationName;
    /**
     * Milliseconds applied when formatting sunrise, sunset and hourly times; only the constructor
     * writes it.
     */
    private int timeOffset = 0;
    /**
     * Needed beyond the PagerAdapter contract, to rebind the pager's children and to block its
     * touch interception.
     */
    private ViewPager viewPager;
    /**
     * Asked only whether notifications are enabled, which gates the notification toggle in the
     * settings dialog.
     */
    private ContextHelper notificationHelper;
    /**
     * Clock views of the most recently bound home page; null until bindHome runs, and onMinuteTick
     * does nothing while either is null.
     */
    private TextView timeHourView;
    private TextView ampmView;

    /**
     * All registration happens here, before any page exists, so a setting change can arrive while
     * the pager has no children; rebindPages then loops zero times.
     */
    public LockScreenAdapter(Service context,
                             WeatherEntity weatherEntity,
                             String locationName,
                             ActionListener actionListener,
                             Callback callback,
                             UnlockListener unlockListener,
                             ContextHelper notificationHelper,
                             ViewPager viewPager) {
        this.context = context;
        this.weather = weatherEntity;
        this.actionListener = actionListener;
        this.callback = callback;
        this.unlockListener = unlockListener;
        this.locationName = locationName;
        // These registrations are undone only in destroyItem.
        WeatherConstants.TemperatureSetting.register(this);
        WeatherConstants.DistanceSetting.register(this);
        WeatherConstants.TimeFormatSetting.register(this);
        this.notificationHelper = notificationHelper;
        this.viewPager = viewPager;
        // timeTickReceiver is a field initializer, which Java runs before the constructor body, so
        // it is already non-null here. ACTION_TIME_TICK reaches only receivers registered at
        // runtime, and this one stays registered until unregisterTimeTick.
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        if (weather != null) {
            try {
                // getOffset holds hours as text: "5.5" gives 5.5 × 3,600,000 = 19,800,000 ms. Text
                // that Float cannot parse leaves timeOffset at 0.
                timeOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {
            }
        }

        // Offset of the device time zone, including daylight saving time
        int offset = TimeZone.getDefault().getRawOffset();

        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            offset += TimeZone.getDefault().getDSTSavings();
        }
        // From here timeOffset always equals the device offset, whatever was parsed above: with
        // 19,800,000 parsed and a device at UTC+1 in summer (3,600,000 raw plus 3,600,000 DST), it
        // becomes 7,200,000.
        if (timeOffset != offset) {
            timeOffset = offset;
        }

    }
    /**
     * The owner must call this before dropping the adapter; a second call throws from
     * unregisterReceiver, and that exception is only logged.
     */
    public void unregisterTimeTick() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public int getCount() {
        // Exactly two pages; instantiateItem handles positions 0 and 1.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public void onTemperatureUnitChanged() {
        rebindPages();
    }

    @Override
    public void onTimeFormatChanged() {
        rebindPages();
    }

    @Override
    public void onDistanceUnitChanged() {
        rebindPages();
    }

    /** Binds the pages on screen again, so a changed unit or time format shows at once. */
    private void rebindPages() {
        // Only pages the pager currently holds are rebound; pages created later read the
        // preferences when instantiateItem binds them. Each pass uses a fresh LockScreenViews, so
        // state held in an old one, such as its settings dialog, is not carried over.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            // A page is told apart by whether it contains the unlock bar view, not by its
            // position.
            if (page.findViewById(R.id.iv_unlock) != null) {
                bindHome(page, new LockScreenViews());
            } else {
                bindBanner(page, new LockScreenViews());
            }
        }
    }

    @Override
    public void onItemTouch(View view, int position) {
        // Keeps the pager from taking over the current gesture, so a swipe that starts on an
        // hourly item scrolls the list instead of turning the page.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Placeholder returned, unattached, for any position other than 0 or 1.
        View view = new View(context);
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                // Inflated with a null parent, so the page is attached only by the addView call at
                // the given index.
                view = layoutInflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert view != null;
                container.addView(view, 0);

                bindHome(view, new LockScreenViews());
                break;
            case 1:

                view = layoutInflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert view != null;
                container.addView(view, 1);

                bindBanner(view, new LockScreenViews());
                break;

        }
        return view;
    }

    /**
     * Returns with nothing bound when weather is null. Needs at least one daily entry, since index
     * 0 of the daily data is read for today's sun times and temperature range.
     */
    private void bindBanner(final View view, final LockScreenViews views) {
        if (weather == null) {
            return;
        }
        // Each preference is stored as text, and Boolean.parseBoolean is true only for "true" in
        // any case, so any other value, null included, means Celsius, miles and 24-hour time.
        boolean isFahrenheit = Boolean.parseBoolean(
                PreferenceHelper.getStringKey(
                        "KEY_FAHRENHEIT_TEMPERATURE",
                        context
                )
        );
        boolean isKilometers = Boolean.parseBoolean(
                PreferenceHelper.getStringKey(
                        "KEY_KM_DISTANCE",
                        context
                )
        );

        boolean is12H = Boolean.parseBoolean(
                PreferenceHelper.getStringKey(
                        "KEY_FORMAT_TIME_12H",
                        context
                )
        );
        views.adsBannerLayout = view.findViewById(R.id.ll_ads_banner_lock_screen);
        views.nativeTopLayout = view.findViewById(R.id.ll_native_adview_lock_top);
        views.nativeBottomLayout = view.findViewById(R.id.ll_native_adview_lock_botton);

        // One banner view is shared through WeatherConstants across binds; AdUtils places it in
        // this page's container.
        AdUtils.addBannerToContainer(views.adsBannerLayout, WeatherConstants.bannerAdView);

        // The null check covers a banner that was never created; the click listener is replaced on
        // each bind.
        if (WeatherConstants.bannerAdView != null) {
            WeatherConstants.bannerAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onAction(view, true);
                }
            });
        }

        views.detailTemperature = view.findViewById(R.id.tv_temperature_lock_details);
        views.detailTempUnit = view.findViewById(R.id.tv_type_temperature_details);
        views.detailTempMax = view.findViewById(R.id.tv_temperature_max_lock_details);
        views.detailTempMin = view.findViewById(R.id.tv_temperature_min_lock_details);
        views.detailWindBearing = view.findViewById(R.id.tv_wind_details);
        views.detailWindSpeed = view.findViewById(R.id.tv_wind_speed_details);
        views.detailSummary = view.findViewById(R.id.tv_summary_details);
        views.detailPrecipIcon = view.findViewById(R.id.iv_precip_type_lock_details);
        views.dayList = view.findViewById(R.id.rv_day_lock_details);
        views.hourList = view.findViewById(R.id.rv_hour_lock_details);

        views.locationView = view.findViewById(R.id.tv_name_lock);
        views.humidityView = view.findViewById(R.id.tvHumidityLock);
        views.precipitationView = view.findViewById(R.id.tvPrecipitationLock);
        views.windChillView = view.findViewById(R.id.tvWindChillLock);
        views.sunriseView = view.findViewById(R.id.tvSunriseLock);
        views.dewPointView = view.findViewById(R.id.tvDewPointLock);
        views.cloudCoverView = view.findViewById(R.id.tvCloudCoverLock);
        views.pressureView = view.findViewById(R.id.tvPressureLock);
        views.sunsetView = view.findViewById(R.id.tvSunsetLock);
        views.weatherIconView = view.findViewById(R.id.iv_weather_details_lock);
        views.shareButton = view.findViewById(R.id.iv_share_details_lock);
        views.rateButton = view.findViewById(R.id.iv_rate_details_lock);

        Currently current = weather.getCurrently();
        ArrayList<DataDay> dataDays = weather.getDaily().getData();
        ArrayList<DataHour> hourDataLists = weather.getHourly().getData();
        // Same entry as dataDays.get(0); it supplies today's minimum and maximum temperature.
        DataDay dataDay = weather.getDaily().getData().get(0);
        // Only the day list formats with this zone name; sunrise, sunset and the hourly list use
        // timeOffset instead.
        String timezone = weather.getTimezone();

        views.locationView.setText(locationName);
        views.locationView.setSelected(true);

        views.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onAction(view, true);
            }
        });
        views.rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onAction(view, true);
            }
        });
        // Cloud cover and humidity arrive as fractions: 0.634 × 100 rounds to 63, shown as "63 %".
        views.cloudCoverView.setText((Math.round(current.getCloudCover() * 100)) + " %");
        views.detailPrecipIcon.setImageResource(WeatherUtils.getWeatherIconResource(current.getIcon()));
        views.weatherIconView.setImageResource(WeatherUtils.getWeatherIconResource(current.getIcon()));
        views.humidityView.setText((Math.round(current.getHumidity() * 100)) + " %");
        // Pressure arrives in hPa and is converted only for the mmHg preference; the hPa path just
        // rounds.
        if (WeatherUtils.isPressureInMmHg(context)) {
            views.pressureView.setText(WeatherUtils.hpaToMmHg(current.getPressure()) + " " + context.getString(R.string.mmhg_str));
        } else {
            views.pressureView.setText(Math.round(current.getPressure()) + " " + context.getString(R.string.hpa_str));
        }
        // Raw temperatures are Fahrenheit, so only the Celsius case converts.
        views.dewPointView.setText(Math.round(isFahrenheit ? current.getDewPoint() : WeatherUtils.fahrenheitToCelsius(current.getDewPoint())) + "");
        views.detailSummary.setText(WeatherUtils.translateSummary(current.getSummary(), context));
        views.detailWindBearing.setText(WeatherUtils.getWindDirection(current.getWindBearing(), context));
        if (!is12H) {
            // Sun times are Unix seconds; multiplying by 1000L gives milliseconds in long
            // arithmetic. Both formats apply the same timeOffset.
            views.sunriseView.setText(TimeFormatter.formatTime(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
            views.sunsetView.setText(TimeFormatter.formatTime(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            views.sunriseView.setText(TimeFormatter.formatTime(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
            views.sunsetView.setText(TimeFormatter.formatTime(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
        }
        // Metric mode converts inches to mm and mph to either m/s or km/h, chosen by a separate
        // preference; otherwise the raw values are shown with imperial units.
        if (isKilometers) {
            // Up to six decimals with trailing zeros dropped: 0.254 prints as "0.254" and 2.0 as
            // "2".
            DecimalFormat upToSixPlaces = new DecimalFormat("#.######");
            views.precipitationView.setText(upToSixPlaces.format(WeatherUtils.inchToMm(current.getPrecipIntensity())) + " " + context.getString(R.string.mm_str));
            if (WeatherUtils.isWindSpeedInMetersPerSecond(context)) {
                views.detailWindSpeed.setText(Math.round(WeatherUtils.mphToMetersPerSecond(current.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));
            } else {
                views.detailWindSpeed.setText(Math.round(WeatherUtils.mphToKmh(current.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            }
        } else {
            // Printed as the raw double, without rounding.
            views.precipitationView.setText(current.getPrecipIntensity() + " in");
            views.detailWindSpeed.setText(Math.round(current.getWindSpeed()) + " mi/h");
        }

        if (isFahrenheit) {
            views.windChillView.setText(Math.round(current.getApparentTemperature()) + "");
            views.detailTempUnit.setText("f");
            views.detailTemperature.setText((Math.round(current.getTemperature())) + "");
            views.detailTempMin.setText((Math.round(dataDay.getTemperatureMin())) + "");
            views.detailTempMax.setText(Math.round(dataDay.getTemperatureMax()) + "");

        } else {
            views.windChillView.setText(Math.round(WeatherUtils.fahrenheitToCelsius(current.getApparentTemperature())) + "");
            views.detailTempUnit.setText("c");
            // Values 1 to 9 get a leading zero: 41 °F is 5 °C, shown as "05"; 0, negatives and 10
            // or more are not padded.
            if ((Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature())) < 10) & (Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature())) > 0)) {
                views.detailTemperature.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature())));
            } else {
                views.detailTemperature.setText((Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature()))) + "");
            }
            views.detailTempMin.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin())) + "");
            views.detailTempMax.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax())) + "");
        }
        // The hourly adapter gets timeOffset, so its hours follow the device zone.
        HourlyForecastAdapter hourlyForecastAdapter = new HourlyForecastAdapter(context, hourDataLists, timeOffset, !isFahrenheit, is12H, null, this);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        views.hourList.setLayoutManager(horizontalLayoutManager);
        views.hourList.setItemAnimator(new DefaultItemAnimator());
        views.hourList.setAdapter(hourlyForecastAdapter);
        hourlyForecastAdapter.notifyDataSetChanged();

        // The day adapter gets the zone name rather than timeOffset, plus !isFahrenheit, which is
        // true when Celsius is chosen.
        DayForecastAdapter dayForecastAdapter = new DayForecastAdapter(context, dataDays, timezone, !isFahrenheit, null, null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        views.dayList.setLayoutManager(linearLayoutManager);
        views.dayList.setItemAnimator(new DefaultItemAnimator());
        views.dayList.setNestedScrollingEnabled(false);
        // setMinimumHeight takes pixels, so 600 is a pixel count, and it is applied only from
        // Android M on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            views.dayList.setMinimumHeight(600);
        }

        views.dayList.setAdapter(dayForecastAdapter);
        dayForecastAdapter.notifyDataSetChanged();
    }

    /**
     * The whole body sits in one try, so any exception, such as an empty daily list, stops binding
     * at that point and is only logged. Listeners are attached before the weather check, so the
     * buttons and the bar work even without data.
     */
    private void bindHome(View view, final LockScreenViews views) {
        try {
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean isKilometers = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context));
            boolean is12H = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            views.nativeLeftLayout = view.findViewById(R.id.ll_native_lock_left);
            views.summaryView = view.findViewById(R.id.tv_summary_lock);
            views.tempUnitView = view.findViewById(R.id.tv_type_temperate_lock);
            views.hourView = view.findViewById(R.id.tv_time_hour_lock);
            views.ampmView = view.findViewById(R.id.tv_type_time_lock_home);
            views.dayTimeView = view.findViewById(R.id.tv_time_day_lock);
            views.temperatureView = view.findViewById(R.id.tv_temperature_lock);
            views.maxTempView = view.findViewById(R.id.tv_temperature_max_lock);
            views.minTempView = view.findViewById(R.id.tv_temperature_min_lock);
            views.windSpeedView = view.findViewById(R.id.tv_wind_speed);
            views.thumbnailView = view.findViewById(R.id.iv_thumbnail_weather);
            views.weatherHourList = view.findViewById(R.id.rv_hour_weather);

            views.settingsButton = view.findViewById(R.id.iv_setting_lock);
            views.cameraButton = view.findViewById(R.id.iv_camera_lock);

            views.addressView = view.findViewById(R.id.tv_address_lock);

            views.unlockBar = view.findViewById(R.id.iv_unlock);
            // These are kept in fields so that onMinuteTick, which runs from the tick receiver, can
            // reach the clock views of the latest bound home page.
            timeHourView = views.hourView;
            ampmView = views.ampmView;

            // The bar returns to its start state on every bind, including rebinds after a setting
            // change.
            views.unlockBar.reset();
            views.unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    // onUnlock tolerates a null unlockListener.
                    if (unlockListener != null) {
                        unlockListener.onUnlock();
                    }
                }
            });

            // Returning false leaves the touch to the bar's own drag handling. Unlike onUnlock,
            // this call does not check unlockListener for null.
            views.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    unlockListener.onInteraction();
                    return false;
                }
            });

            // The action is reported first, then the dialog opens; its state lives in this bind's
            // LockScreenViews.
            views.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onAction(view, true);
                    showSettingsDialog(views, view);

                }
            });

            views.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onAction(view, true);
                }
            });
            // Without weather, only the listeners above are set and the texts keep their layout
            // values.
            if (weather != null) {
                Currently current = weather.getCurrently();
                DataDay dataDay = weather.getDaily().getData().get(0);
                views.unlockBar.setContentDescription("Gif");
                views.addressView.setText(locationName);
                views.dayTimeView.setText(TimeFormatter.formatCurrentDate(context));
                views.summaryView.setText(WeatherUtils.translateSummary(current.getSummary(), context));
                views.thumbnailView.setImageResource(WeatherUtils.getWeatherIconResource(current.getIcon()));
                // Fills the clock now instead of at the next tick up to a minute later; when
                // weather is null this call is skipped and the clock first updates on a tick.
                onMinuteTick();

                if (isKilometers) {
                    if (WeatherUtils.isWindSpeedInMetersPerSecond(context)) {
                        views.windSpeedView.setText(Math.round(WeatherUtils.mphToMetersPerSecond(current.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));
                    } else {
                        views.windSpeedView.setText(Math.round(WeatherUtils.mphToKmh(current.getWindSpeed())) + " " + context.getString(R.string.distance_km));
                    }
                } else {
                    views.windSpeedView.setText(Math.round(current.getWindSpeed()) + " " + "mi/h");
                }
                if (isFahrenheit) {
                    views.temperatureView.setText((Math.round(current.getTemperature())) + "");
                    // Max and min carry a label prefix from string resources; the main temperature
                    // and the unit letter are plain.
                    views.maxTempView.setText(context.getString(R.string.max_temperature) + Math.round(dataDay.getTemperatureMax()));
                    views.minTempView.setText(context.getString(R.string.min_temperature) + Math.round(dataDay.getTemperatureMin()));
                    views.tempUnitView.setText("f");
                } else {
                    views.tempUnitView.setText("c");
                    // Same leading-zero rule as the detail page: 1 to 9 °C gain a "0".
                    if ((Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature())) < 10) & (Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature())) > 0)) {
                        views.temperatureView.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature())));
                    } else {
                        views.temperatureView.setText((Math.round(WeatherUtils.fahrenheitToCelsius(current.getTemperature()))) + "");
                    }
                    views.maxTempView.setText(context.getString(R.string.max_temperature) + Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax())));
                    views.minTempView.setText(context.getString(R.string.min_temperature) + Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin())));
                }

                ArrayList<DataHour> hourDataLists = weather.getHourly().getData();
                HourlyForecastAdapter hourlyForecastAdapter = new HourlyForecastAdapter(context, hourDataLists, timeOffset, !isFahrenheit, is12H, null, this);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                views.weatherHourList.setLayoutManager(linearLayoutManager);
                views.weatherHourList.setItemAnimator(new DefaultItemAnimator());
                views.weatherHourList.setAdapter(hourlyForecastAdapter);
                hourlyForecastAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The dialog is built once per LockScreenViews and reused on later opens, while the toggle
     * values are re-read and the listeners re-attached on every open.
     */
    private void showSettingsDialog(final LockScreenViews views, final View view) {
        if (views.settingsDialog == null) {
            views.settingsDialog = new Dialog(context);
            views.settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View content = layoutInflater.inflate(R.layout.dialog_rename, null);
            // requestFeature must run before setContentView, or the window throws; it removes the
            // title bar.
            views.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A system alert window lets a dialog built from a Service context appear over other
            // windows; the platform requires overlay permission for this window type.
            views.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            views.settingsDialog.setContentView(content);
            views.settingsDialog.setCancelable(true);
            WeatherUtils.setDialogSize(context, content, 90, -1);
        }

        final ToggleButton lockScreenToggle = views.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        final ToggleButton notificationSetting = views.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView doneButton = views.settingsDialog.findViewById(R.id.tvDoneLock);


        // The two flags are stored in different forms, daily notifications as the text "true" or
        // "false" and the lock screen as a boolean, and each is written below in the same form it
        // is read here. On the first open no change listener is attached yet, so these calls start
        // and schedule nothing.
        notificationSetting.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // When notifications are disabled the toggle ignores taps; its listener repeats the check
        // and shows a toast rather than scheduling or cancelling.
        if (notificationHelper.areNotificationsEnabled()) {
            notificationSetting.setClickable(true);
        } else {
            notificationSetting.setClickable(false);
        }

        // Turning the toggle on or off starts or stops ServiceLockScreen before the preference is
        // saved.
        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    startLockService();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    stopLockService();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }
            }
        });

        notificationSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (notificationHelper.areNotificationsEnabled()) {
                    if (isChecked) {
                        // Schedules three repeating alarms; turning off cancels the same three by
                        // request code.
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
                    } else {
                        cancelAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
                    }
                } else {
                    Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports with false, unlike the other buttons, then closes the dialog and
                // broadcasts the unlock action.
                actionListener.onAction(view, false);
                views.settingsDialog.dismiss();
                sendUnlockBroadcast();
            }
        });

        views.settingsDialog.show();
    }

    private void startLockService() {
        context.startService(new Intent(context, ServiceLockScreen.class));
    }

    private void stopLockService() {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    private void sendUnlockBroadcast() {
        // Sent with a custom action string, so any receiver registered for that exact action gets
        // it.
        context.sendBroadcast(new Intent("com.briviro.asep.radar.live.unlock"));
    }

    /**
     * Each call also unregisters the adapter from the three settings, not just the page, so from
     * then on setting changes no longer reach rebindPages.
     */
    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
        WeatherConstants.TemperatureSetting.unregister(this);
        WeatherConstants.DistanceSetting.unregister(this);
        WeatherConstants.TimeFormatSetting.unregister(this);
    }

    /**
     * Holder for one bind's view references; a new one is made for each bind, so it lives on only
     * through the listeners that captured it.
     */
    private class LockScreenViews {
        RecyclerView dayList,
                hourList,
                weatherHourList;
        LinearLayout adsBannerLayout, nativeTopLayout, nativeBottomLayout, nativeLeftLayout;
        TextView summaryView,
                locationView,
                humidityView,
                precipitationView,
                windChillView,
                sunriseView,
                dewPointView,
                cloudCoverView,
                pressureView,
                sunsetView,
                dayTimeView,
                temperatureView,
                maxTempView,
                minTempView,
                windSpeedView,
                addressView,
                hourView, ampmView,
                tempUnitView,
                detailTemperature,
                detailTempUnit,
                detailTempMax,
                detailTempMin,
                detailWindSpeed,
                detailWindBearing,
                detailSummary;
        ImageView thumbnailView,
                settingsButton,
                cameraButton,
                shareButton,
                rateButton,
                detailPrecipIcon,
                weatherIconView;

        UnlockBar unlockBar;
        /**
         * Created lazily by showSettingsDialog and kept for this holder's life.
         */
        private Dialog settingsDialog;
    }

    public interface Callback {

    }

    @Override
    public void onMinuteTick() {
        // Both must first be set by a home bind; until then ticks are ignored.
        if (timeHourView != null && ampmView != null) {
            try {
                // The 12-hour preference is read on every tick, and the time comes from the device
                // clock, not timeOffset. At 14:05, 24-hour mode shows "14:05" and clears the AM/PM
                // view; 12-hour mode shows "02:05" and the marker, such as "PM" in English.
                if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
                    String time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
                    timeHourView.setText(time);
                    ampmView.setText("");
                } else {
                    String time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String amPm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    timeHourView.setText(time);
                    ampmView.setText(amPm);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Runs on the main thread for each ACTION_TIME_TICK, once a minute.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMinuteTick();
        }
    };

    /**
     * Request codes 111, 112 and 113 keep the three alarms apart; cancelAlarms rebuilds them with
     * the same codes.
     */
    private void scheduleDailyAlarms() {
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12, 0, 0);
        scheduleAlarm(113, 18, 0, 0);
    }

    /**
     * Extras are ignored when PendingIntents are matched, so scheduledId alone keeps each alarm
     * distinct; FLAG_CANCEL_CURRENT replaces any earlier one with that code.
     */
    private void scheduleAlarm(int scheduledId, int hour, int min, int second) {

        // Construct an intent that will execute the AlarmService

        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager am = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));

        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getService(context, scheduledId,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The trigger is the next time the clock shows the given hour, today or tomorrow. Later
        // runs repeat every INTERVAL_DAY from there.
        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.set(Calendar.HOUR_OF_DAY, hour);
        alarmCalendar.set(Calendar.MINUTE, min);
        alarmCalendar.set(Calendar.SECOND, second);
        // At 13:30 with hour 12, today at 12:00:00 is already past, so the first run is tomorrow
        // at 12:00:00; with hour 18 it is today at 18:00:00. Milliseconds keep their current
        // value.
        if (alarmCalendar.before(Calendar.getInstance())) alarmCalendar.add(Calendar.DAY_OF_MONTH, 1);

        // RTC_WAKEUP fires at wall-clock time and wakes the device.
        am.setRepeating(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pIntent);
    }

    /**
     * The intent lacks the HOUR_OF_DAY extra, but extras play no part in matching, so each cancel
     * call hits the alarm scheduled with that request code.
     */
    private void cancelAlarms() {

        // Construct an intent that will execute the AlarmService

        Intent intent = new Intent(context, AlarmService.class);

        AlarmManager am = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));

        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent1 = PendingIntent.getService(context, 111,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        am.cancel(pIntent1);

        final PendingIntent pIntent2 = PendingIntent.getService(context, 112,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        am.cancel(pIntent2);

        final PendingIntent pIntent3 = PendingIntent.getService(context, 113,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        am.cancel(pIntent3);
    }
}
