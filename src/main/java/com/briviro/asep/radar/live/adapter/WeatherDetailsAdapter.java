/*
 * Backs a ListView that shows full weather detail rows, either hourly (DataHour) or daily
 * (DataDay), chosen by comparing viewMode with WeatherConstants modes. getCount and getItem read
 * the daily list only when the mode equals MODE_DAILY and read the hourly list otherwise. getView
 * reuses convertView through a DetailsViewHolder kept in its tag, then fills each text from the
 * model. It shows model values as-is or passes them through WeatherUtils conversions, depending on
 * the fahrenheit and metric flags and on the pressure and wind-speed unit checks WeatherUtils
 * makes against the Context. The lists hold Object, so each entry is cast to the type its mode
 * expects.
 */
package com.briviro.asep.radar.live.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.fragments.HomeWeatherFragment;
import com.briviro.asep.radar.live.models.weather.DataDay;
import com.briviro.asep.radar.live.models.weather.DataHour;
import com.briviro.asep.radar.live.util.AdUtils;
import com.briviro.asep.radar.live.util.TimeFormatter;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.weather.WeatherConstants;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WeatherDetailsAdapter extends BaseAdapter {
    /**
     * Entries are cast to DataHour in the hourly branch, so any other type there throws
     * ClassCastException.
     */
    private ArrayList<Object> hourlyItems;
    /**
     * Entries are cast to DataDay in the daily branch.
     */
    private ArrayList<Object> dailyItems;
    private Context context;
    /**
     * Matched with equals against MODE_HOURLY and MODE_DAILY; it must be non-null or every count
     * and bind call throws.
     */
    private String viewMode;
    private int timeZoneOffset = 0;
    /**
     * Used only in daily mode, as the format handed to WeatherUtils.getDayLabel.
     */
    private String dateFormat = "";
    private boolean use12Hour;
    private boolean fahrenheit;
    /**
     * When true, precipitation is shown in mm and wind in m/s or km/h; when false, the model's
     * inch and mph values are printed directly.
     */
    private boolean metric;

    public WeatherDetailsAdapter(Context context, ArrayList<Object> hourlyItems, ArrayList<Object> dailyItems, String dateFormat, int timeZoneOffset, String viewMode, boolean fahrenheit, boolean metric, boolean use12Hour) {
        this.context = context;
        this.hourlyItems = hourlyItems;
        this.dailyItems = dailyItems;
        this.timeZoneOffset = timeZoneOffset;
        this.dateFormat = dateFormat;
        this.viewMode = viewMode;
        this.fahrenheit = fahrenheit;
        this.metric = metric;
        this.use12Hour = use12Hour;
    }

    @Override
    public int getCount() {
        return viewMode.equals(WeatherConstants.MODE_DAILY) ? dailyItems.size() : hourlyItems.size();
    }

    @Override
    public Object getItem(int i) {
        return viewMode.equals(WeatherConstants.MODE_DAILY) ? dailyItems.get(i) : hourlyItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id.
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // ListView expects a value from 0 to getViewTypeCount() - 1; every row here reports type
        // 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A type-1 row treats its item as an ad view rather than weather data.
        if (getItemViewType(i) == 1) {
            // Native ad row
            DetailsViewHolder detailsViewHolder;
            // The ad is attached only when the layout is first inflated; its container is emptied
            // first so it holds just this item's view.
            if (convertView == null) {
                detailsViewHolder = new DetailsViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.native_ads_layout, viewGroup, false);

                detailsViewHolder.adContainer = convertView.findViewById(R.id.ll_ads_container);
                detailsViewHolder.adContainer.removeAllViews();

                // The item at this position must be a NativeExpressAdView for this cast to
                // succeed.
                NativeExpressAdView adView = (NativeExpressAdView) getItem(i);
                AdUtils.addBannerToContainer(detailsViewHolder.adContainer, adView);

                convertView.setTag(detailsViewHolder);
            } else {
                detailsViewHolder = (DetailsViewHolder) convertView.getTag();
            }

            // Applied on every bind, reused or new.
            detailsViewHolder.adContainer.setBackgroundDrawable(null);
        } else {
            DetailsViewHolder detailsViewHolder;

            // Child lookups happen only on first inflation; a reused view brings its holder back
            // through its tag.
            if (convertView == null) {
                detailsViewHolder = new DetailsViewHolder();
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_details_wethear, null);

                detailsViewHolder.timeText = convertView.findViewById(R.id.tvTimeHour);

                detailsViewHolder.dateText = convertView.findViewById(R.id.tvDateHourly);
                detailsViewHolder.humidityText = convertView.findViewById(R.id.tvHumidity);

                detailsViewHolder.precipitationText = convertView.findViewById(R.id.tvPrecipitation);
                detailsViewHolder.windSpeedText = convertView.findViewById(R.id.tvWidSpeed);

                detailsViewHolder.precipProbabilityText = convertView.findViewById(R.id.tvPrecipProbability);
                detailsViewHolder.uvIndexText = convertView.findViewById(R.id.tvUvIndex);

                detailsViewHolder.windChillText = convertView.findViewById(R.id.tvWillChill);
                detailsViewHolder.dewPointText = convertView.findViewById(R.id.tvDewPoint);

                detailsViewHolder.cloudCoverText = convertView.findViewById(R.id.tvCloudCover);
                detailsViewHolder.pressureText = convertView.findViewById(R.id.tvPressure);

                detailsViewHolder.weatherIcon = convertView.findViewById(R.id.ivWeather);
                detailsViewHolder.temperatureText = convertView.findViewById(R.id.tvTemperature);

                detailsViewHolder.minTemperatureText = convertView.findViewById(R.id.tvMinTemperature);
                detailsViewHolder.maxTemperatureText = convertView.findViewById(R.id.tvMaxTemperature);

                detailsViewHolder.windDirectionText = convertView.findViewById(R.id.tvWindDrect);
                detailsViewHolder.dayText = convertView.findViewById(R.id.tvDay);
                detailsViewHolder.tempUnit = convertView.findViewById(R.id.tvTypeTemperature);

                detailsViewHolder.temperatureLayout = convertView.findViewById(R.id.llTemperature);
                detailsViewHolder.minMaxTemperatureLayout = convertView.findViewById(R.id.llMinMaxTemperature);
                detailsViewHolder.blurView = convertView.findViewById(R.id.img_blur);
                convertView.setTag(detailsViewHolder);
            } else {
                detailsViewHolder = (DetailsViewHolder) convertView.getTag();
            }

            // Reset on every bind, since a recycled row keeps whatever visibility the last bind
            // left.
            detailsViewHolder.blurView.setVisibility(View.GONE);
            detailsViewHolder.dateText.setVisibility(View.VISIBLE);

            // Hourly rows show the single-temperature block and hide the day label and the min/max
            // pair.
            if (viewMode.equals(WeatherConstants.MODE_HOURLY)) {
                DataHour hourlyObject = (DataHour) hourlyItems.get(i);
                detailsViewHolder.dayText.setVisibility(View.GONE);
                detailsViewHolder.temperatureLayout.setVisibility(View.VISIBLE);
                detailsViewHolder.minMaxTemperatureLayout.setVisibility(View.GONE);
                // Temperatures are shown as stored with an "F" unit, or passed through
                // fahrenheitToCelsius with "C"; Math.round rounds halves up, so 68.5 shows as 69.
                if (fahrenheit) {
                    detailsViewHolder.dewPointText.setText(context.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(hourlyObject.getDewPoint())));
                    detailsViewHolder.windChillText.setText(context.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(hourlyObject.getApparentTemperature())));
                    detailsViewHolder.temperatureText.setText(String.valueOf(Math.round(hourlyObject.getTemperature())));
                    detailsViewHolder.tempUnit.setText("F");
                } else {
                    detailsViewHolder.dewPointText.setText(context.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourlyObject.getDewPoint()))));
                    detailsViewHolder.windChillText.setText(context.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourlyObject.getApparentTemperature()))));
                    detailsViewHolder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourlyObject.getTemperature()))));
                    detailsViewHolder.tempUnit.setText("C");
                }

                if (metric) {
                    // The pattern prints up to six decimals and drops trailing zeros, e.g. 0.25
                    // prints "0.25" and 2.0 prints "2".
                    DecimalFormat df = new DecimalFormat("#.######");
                    detailsViewHolder.precipitationText.setText(context.getString(R.string.details_weather_precipitation) + " " + df.format(WeatherUtils.inchToMm(hourlyObject.getPrecipIntensity())) + " " + context.getString(R.string.mm_str));
                    // With metric on, a WeatherUtils check against the Context picks m/s over
                    // km/h; both are rounded to whole numbers.
                    if (WeatherUtils.isWindSpeedInMetersPerSecond(context)) {
                        detailsViewHolder.windSpeedText.setText(context.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.mphToMetersPerSecond(hourlyObject.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));
                    } else {
                        detailsViewHolder.windSpeedText.setText(context.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.mphToKmh(hourlyObject.getWindSpeed())) + " " + context.getString(R.string.distance_km));
                    }
                } else {
                    // Imperial precipitation is appended as a raw double, so 0.0 prints "0.0 in",
                    // while wind speed is rounded.
                    detailsViewHolder.precipitationText.setText(context.getString(R.string.details_weather_precipitation) + " " + hourlyObject.getPrecipIntensity() + " in");
                    detailsViewHolder.windSpeedText.setText(context.getString(R.string.details_weather_wind_speed) + " " + Math.round(hourlyObject.getWindSpeed()) + " mi/h");
                }

                // Unlike the hourly strip, the 12-hour text here keeps its case; only periods are
                // removed.
                if (!use12Hour) {
                    detailsViewHolder.timeText.setText(TimeFormatter.formatTime(hourlyObject.getTime() * 1000L, timeZoneOffset, "HH:mm"));
                } else {
                    detailsViewHolder.timeText.setText(TimeFormatter.formatTime(hourlyObject.getTime() * 1000L,
                            timeZoneOffset, "hh:mm a").replaceAll("\\.", ""));
                }

                detailsViewHolder.dateText.setText(TimeFormatter.formatDate(hourlyObject.getTime() * 1000L, timeZoneOffset, context));
                // Cloud cover and humidity are 0..1 fractions, e.g. 0.42 shows as "42%".
                detailsViewHolder.cloudCoverText.setText(context.getText(R.string.lbl_cloud_cover) + " " + Math.round(hourlyObject.getCloudCover() * 100.0) + "%");
                detailsViewHolder.humidityText.setText(context.getString(R.string.details_weather_humidity) + " " + Math.round(hourlyObject.getHumidity() * 100.0) + "%");

                // The snow/rain label text comes from static HomeWeatherFragment fields; if
                // building it throws, the catch shows a generic label with the same percentage,
                // and an exception inside the catch is not caught.
                try {
                    double precipProbability = hourlyObject.getPrecipProbability();
                    if (hourlyObject.getPrecipType() != null && hourlyObject.getPrecipType().toLowerCase().equals("snow")) {
                        detailsViewHolder.precipProbabilityText.setText(HomeWeatherFragment.chanceOfSnowText + ": " + Math.round(precipProbability * 100.0) + "%");
                    } else {
                        detailsViewHolder.precipProbabilityText.setText(HomeWeatherFragment.chanceOfRainText + ": " + Math.round(precipProbability * 100.0) + "%");
                    }
                } catch (Exception e) {
                    detailsViewHolder.precipProbabilityText.setText(context.getText(R.string.precip_probability_str) + " " + Math.round(hourlyObject.getPrecipProbability() * 100.0) + "%");
                }

                // The UV index is appended as returned, without rounding.
                detailsViewHolder.uvIndexText.setText(context.getString(R.string.uv_index_str) + " " + hourlyObject.getUvIndex());

                // In mmHg mode the result of hpaToMmHg is appended unrounded; in hPa mode the
                // stored value is rounded.
                if (WeatherUtils.isPressureInMmHg(context)) {
                    detailsViewHolder.pressureText.setText(context.getString(R.string.details_weather_pressure) + " " + WeatherUtils.hpaToMmHg(hourlyObject.getPressure()) + " " + context.getString(R.string.mmhg_str));
                } else {
                    detailsViewHolder.pressureText.setText(context.getString(R.string.details_weather_pressure) + " " + Math.round(hourlyObject.getPressure()) + " " + context.getString(R.string.hpa_str));
                }

                detailsViewHolder.weatherIcon.setImageResource(WeatherUtils.getWeatherIconResource(hourlyObject.getIcon()));
                detailsViewHolder.windDirectionText.setText(context.getString(R.string.details_weather_wind_direct) + " " + WeatherUtils.getWindDirection(hourlyObject.getWindBearing(), context));
            }

            // Daily rows show the day label and the min/max pair and hide the single-temperature
            // block.
            if (viewMode.equals(WeatherConstants.MODE_DAILY)) {
                DataDay dailyObject = (DataDay) dailyItems.get(i);
                detailsViewHolder.dayText.setVisibility(View.VISIBLE);
                detailsViewHolder.temperatureLayout.setVisibility(View.GONE);
                detailsViewHolder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);

                if (fahrenheit) {
                    // Daily rows have no single apparent temperature, so the wind-chill line uses
                    // the daily maximum.
                    detailsViewHolder.windChillText.setText(context.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(dailyObject.getApparentTemperatureMax())));
                    detailsViewHolder.dewPointText.setText(context.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(dailyObject.getDewPoint())));

                    detailsViewHolder.maxTemperatureText.setText(String.valueOf(Math.round(dailyObject.getTemperatureMax())));
                    detailsViewHolder.minTemperatureText.setText(String.valueOf(Math.round(dailyObject.getTemperatureMin())));
                } else {
                    detailsViewHolder.windChillText.setText(context.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dailyObject.getApparentTemperatureMax()))));
                    detailsViewHolder.dewPointText.setText(context.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dailyObject.getDewPoint()))));

                    detailsViewHolder.maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dailyObject.getTemperatureMax()))));
                    detailsViewHolder.minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dailyObject.getTemperatureMin()))));
                }

                if (metric) {
                    DecimalFormat df = new DecimalFormat("#.######");
                    detailsViewHolder.precipitationText.setText(context.getString(R.string.details_weather_precipitation) + " " + df.format(WeatherUtils.inchToMm(dailyObject.getPrecipIntensity())) + " " + context.getString(R.string.mm_str));
                    if (WeatherUtils.isWindSpeedInMetersPerSecond(context)) {
                        detailsViewHolder.windSpeedText.setText(context.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.mphToMetersPerSecond(dailyObject.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));
                    } else {
                        detailsViewHolder.windSpeedText.setText(context.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.mphToKmh(dailyObject.getWindSpeed())) + " " + context.getString(R.string.distance_km));
                    }
                } else {
                    detailsViewHolder.precipitationText.setText(context.getString(R.string.details_weather_precipitation) + " " + dailyObject.getPrecipIntensity() + " in");
                    detailsViewHolder.windSpeedText.setText(context.getString(R.string.details_weather_wind_speed) + " " + Math.round(dailyObject.getWindSpeed()) + " mi/h");
                }

                detailsViewHolder.cloudCoverText.setText(context.getText(R.string.lbl_cloud_cover) + " " + Math.round(dailyObject.getCloudCover() * 100.0) + "%");

                // getDayLabel receives the raw time in seconds, while the formatDate calls receive
                // it multiplied into milliseconds.
                String dayWithTodayLabel = WeatherUtils.getDayLabel(dailyObject.getTime(), dateFormat, context);

                // In daily rows the day text is blanked, the day label goes into the date view and
                // the formatted date goes into the time view.
                detailsViewHolder.dayText.setText("");
                detailsViewHolder.dateText.setText(dayWithTodayLabel);
                detailsViewHolder.timeText.setText(TimeFormatter.formatDate(dailyObject.getTime() * 1000L, timeZoneOffset, context));
                detailsViewHolder.humidityText.setText(context.getString(R.string.details_weather_humidity) + " " + Math.round(dailyObject.getHumidity() * 100.0) + "%");

                try {
                    double precipProbability = dailyObject.getPrecipProbability();
                    if (dailyObject.getPrecipType() != null && dailyObject.getPrecipType().toLowerCase().equals("snow")) {
                        detailsViewHolder.precipProbabilityText.setText(HomeWeatherFragment.chanceOfSnowText + ": " + Math.round(precipProbability * 100.0) + "%");
                    } else {
                        detailsViewHolder.precipProbabilityText.setText(HomeWeatherFragment.chanceOfRainText + ": " + Math.round(precipProbability * 100.0) + "%");
                    }
                } catch (Exception e) {
                    detailsViewHolder.precipProbabilityText.setText(context.getText(R.string.precip_probability_str) + " " + Math.round(dailyObject.getPrecipProbability() * 100.0) + "%");
                }

                detailsViewHolder.uvIndexText.setText(context.getString(R.string.uv_index_str) + " " + dailyObject.getUvIndex());

                if (WeatherUtils.isPressureInMmHg(context)) {
                    detailsViewHolder.pressureText.setText(context.getString(R.string.details_weather_pressure) + " " + WeatherUtils.hpaToMmHg(dailyObject.getPressure()) + " " + context.getString(R.string.mmhg_str));
                } else {
                    detailsViewHolder.pressureText.setText(context.getString(R.string.details_weather_pressure) + " " + Math.round(dailyObject.getPressure()) + " " + context.getString(R.string.hpa_str));
                }

                // The min/max pair replaces the single temperature in this mode.
                detailsViewHolder.temperatureText.setVisibility(View.GONE);
                detailsViewHolder.weatherIcon.setImageResource(WeatherUtils.getWeatherIconResource(dailyObject.getIcon()));
                detailsViewHolder.windDirectionText.setText(context.getString(R.string.details_weather_wind_direct) + " " + WeatherUtils.getWindDirection(dailyObject.getWindBearing(), context));
            }
        }
        return convertView;
    }

    /**
     * One instance per inflated row, stored as the view's tag; weather rows fill every field
     * except adContainer, and ad rows fill only adContainer.
     */
    public class DetailsViewHolder {
        TextView timeText;

        TextView dateText;
        TextView humidityText;

        TextView precipitationText;
        TextView windSpeedText;

        TextView precipProbabilityText;
        TextView uvIndexText;

        TextView windChillText;
        TextView dewPointText;

        TextView cloudCoverText;
        TextView pressureText;

        TextView temperatureText;
        TextView minTemperatureText;
        TextView maxTemperatureText;

        TextView windDirectionText;
        TextView dayText;

        ImageView weatherIcon;
        View blurView;
        TextView tempUnit;

        LinearLayout temperatureLayout;
        LinearLayout minMaxTemperatureLayout;
        ViewGroup adContainer;
    }
}
