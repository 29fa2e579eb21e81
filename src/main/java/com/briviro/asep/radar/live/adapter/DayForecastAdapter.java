/*
 * Binds DataDay entries to rows with a day label, a weather icon and two-digit min and max
 * temperatures in the unit chosen at construction. Two listeners split the taps: the
 * ActionListener gets every row tap, while the OnCloseListener, when given, gets taps on the label
 * with the row's position and also causes the label to be drawn underlined. The day list, time
 * zone and unit are fixed for the adapter's lifetime.
 */
package com.briviro.asep.radar.live.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.models.weather.DataDay;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.weather.ActionListener;
import com.briviro.asep.radar.live.weather.OnCloseListener;

import java.util.ArrayList;

/**
 * One row per day with label, icon and min/max temperature. Temperatures arrive in Fahrenheit and
 * are converted to Celsius when isMetric is true.
 */
public class DayForecastAdapter extends RecyclerView.Adapter<DayForecastAdapter.DayViewHolder> {

    protected Context context;
    private boolean isMetric;
    private ArrayList<DataDay> days;
    private ActionListener rowListener;
    /**
     * When non-null, makes the day label tappable and underlined; when null the label is plain
     * text.
     */
    private OnCloseListener dayClickListener;
    private String timeZone;

    // ViewHolder
    public class DayViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView dayLabel;
        public TextView minTempView;
        public TextView maxTempView;
        public RelativeLayout rowView;

        public DayViewHolder(View itemView) {
            super(itemView);
            dayLabel = itemView.findViewById(R.id.tvDayItem);
            minTempView = itemView.findViewById(R.id.tvMinTemperature);
            maxTempView = itemView.findViewById(R.id.tvMaxTemperature);
            iconView = itemView.findViewById(R.id.ivIconDay);
            rowView = itemView.findViewById(R.id.rl_day);
        }
    }

    public DayForecastAdapter(Context context, ArrayList<DataDay> days, String timeZone, boolean isMetric,
                              ActionListener rowListener, OnCloseListener dayClickListener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.isMetric = isMetric;
        this.rowListener = rowListener;
        this.dayClickListener = dayClickListener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_day, parent, false);
        return new DayViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, final int position) {
        DataDay day = days.get(position);

        // The label comes from WeatherUtils.getDayLabel using the unscaled day time, the time zone
        // and the context.
        String displayDate = WeatherUtils.getDayLabel(day.getTime(), timeZone, context);

        if (dayClickListener != null) {
            // On N and later the flag-taking fromHtml overload is used, and the one-argument form
            // serves older versions; either way the label is wrapped in u tags so it appears
            // underlined.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.dayLabel.setText(Html.fromHtml("<u>" + displayDate + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.dayLabel.setText(Html.fromHtml("<u>" + displayDate + "</u>"));
            }
        } else {
            holder.dayLabel.setText(displayDate);
        }

        holder.iconView.setImageResource(WeatherUtils.getWeatherIconResource(day.getIcon()));

        // Both Celsius and Fahrenheit values are rounded up front; only the pair matching isMetric
        // is shown.
        long maxTempC = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()));
        long minTempC = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()));

        long maxTempF = Math.round(day.getTemperatureMax());
        long minTempF = Math.round(day.getTemperatureMin());

        if (isMetric) {
            // Values from 0 to 9 get a leading zero so they show as two digits: 7 becomes 07,
            // while 12 stays 12 and -3 stays -3 because negatives skip the padding.
            if (minTempC < 10 && minTempC >= 0) {
                holder.minTempView.setText("0" + minTempC);
            } else {
                holder.minTempView.setText("" + minTempC);
            }

            if (maxTempC < 10 && maxTempC >= 0) {
                holder.maxTempView.setText("0" + maxTempC);
            } else {
                holder.maxTempView.setText("" + maxTempC);
            }
        } else {
            // The same padding applies in Fahrenheit, e.g. a max of 4.4 rounds to 4 and shows as
            // 04.
            if (maxTempF < 10 && maxTempF >= 0) {
                holder.maxTempView.setText("0" + maxTempF);
            } else {
                holder.maxTempView.setText("" + maxTempF);
            }

            if (minTempF < 10 && minTempF >= 0) {
                holder.minTempView.setText("0" + minTempF);
            } else {
                holder.minTempView.setText("" + minTempF);
            }
        }

        // Every row tap goes to the row listener with false; the row keeps this click handler even
        // when no listener was given.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowListener != null)
                    rowListener.onAction(v, false);
            }
        });

        // Without a day click listener the label leaves its taps to the row.
        if (dayClickListener != null) {
            holder.dayLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this holder was bound.
                    dayClickListener.onItemClick(v, position, false);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.days.size();
    }
}
