/*
 * Binds DataHour entries to columns showing an icon, a temperature in the chosen unit and a time
 * label. The label is built by TimeFormatter from the hour's time scaled by 1000 and the stored
 * timeOffset, in 24-hour or 12-hour form. Each column forwards clicks to the ActionListener and
 * every touch event to the ItemTouchListener along with its position.
 */
package com.briviro.asep.radar.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.models.weather.DataHour;
import com.briviro.asep.radar.live.util.TimeFormatter;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.weather.ActionListener;
import com.briviro.asep.radar.live.weather.ItemTouchListener;

import java.util.ArrayList;

/**
 * One column per hour with time label, icon and temperature. The temperature is stored in Fahrenheit
 * and converted to Celsius when isMetric is true.
 */
public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastAdapter.HourViewHolder> {

    protected Context context;
    private boolean use12HourClock, isMetric;
    private ArrayList<DataHour> hours;
    private ActionListener rowListener;
    private ItemTouchListener touchListener;
    /**
     * Passed straight to TimeFormatter.formatTime for each label; the zero initializer is always
     * replaced by the constructor.
     */
    private int timeOffset = 0;

    // ViewHolder
    public class HourViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView hourLabel;
        public TextView temperatureView;
        private LinearLayout container;

        public HourViewHolder(View itemView) {
            super(itemView);
            hourLabel       = itemView.findViewById(R.id.tvHourItem);
            temperatureView = itemView.findViewById(R.id.tvTemperature);
            iconView        = itemView.findViewById(R.id.ivIconHourly);
            container       = itemView.findViewById(R.id.ll_hour);
        }
    }

    public HourlyForecastAdapter(Context context, ArrayList<DataHour> hours,
                                 int timeOffset, boolean isMetric, boolean use12HourClock,
                                 ActionListener rowListener, ItemTouchListener touchListener) {
        this.context            = context;
        this.timeOffset         = timeOffset;
        this.hours              = hours;
        this.use12HourClock     = use12HourClock;
        this.isMetric           = isMetric;
        this.rowListener        = rowListener;
        this.touchListener      = touchListener;
    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hour_view, parent, false);

        return new HourViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HourViewHolder holder, final int position) {
        DataHour hour = hours.get(position);

        holder.iconView.setImageResource(WeatherUtils.getWeatherIconResource(hour.getIcon()));

        // Math.round on the converted or raw value gives a whole number, e.g. 71.6 shows as 72; no
        // unit sign is appended.
        if (isMetric)
            holder.temperatureView.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
        else
            holder.temperatureView.setText(String.valueOf(Math.round(hour.getTemperature())));

        // The flag chooses the pattern: HH:mm gives 24-hour text such as 15:00, while hh:mm a
        // gives 12-hour text with a day-half marker.
        if (!use12HourClock) {
            holder.hourLabel.setText(TimeFormatter.formatTime(hour.getTime() * 1000, timeOffset,
                    "HH:mm"));
        } else {
            // Any periods in the 12-hour text are stripped, so a marker formatted as p.m. is shown
            // as pm.
            holder.hourLabel.setText(TimeFormatter.formatTime(hour.getTime() * 1000, timeOffset,
                    "hh:mm a").replaceAll("\\.", ""));
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowListener != null)
                    rowListener.onAction(v, false);
            }
        });

        // Touch events of every action reach touchListener, which is called without a null check
        // and so must be supplied. Returning false leaves the event unconsumed, so the click
        // listener above still fires.
        holder.container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchListener.onItemTouch(v, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count tracks the list passed in, which the adapter holds by reference.
        return hours.size();
    }
}
