/*
 * Fills a RecyclerView with one row per DataHour, each showing a weather icon, a time label and a
 * precipitation-chance badge. onCreateViewHolder inflates item_hourly into an HourlyViewHolder.
 * onBindViewHolder then fills it from the list entry at that position, using the time-zone offset
 * and 12/24-hour choice fixed in the constructor. A click on a row goes to the ActionListener, and
 * every touch passes the row position to the ItemTouchListener. The constructor keeps the caller's
 * list reference, so getItemCount follows that list's size.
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
import com.utility.UtilsLib;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter {
    protected Context context;
    private ArrayList<DataHour> hours;
    /**
     * Passed unchanged to TimeFormatter.formatTime along with each row's time in milliseconds.
     */
    private int timeZoneOffset = 0;
    private ActionListener clickListener;
    private ItemTouchListener touchListener;
    private boolean fahrenheit;
    private boolean use12Hour;

    public int selectedIndex = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHourlyView((HourlyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHourlyView(parent, viewType);
    }

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeZoneOffset, boolean fahrenheit, boolean use12Hour, ActionListener clickListener, ItemTouchListener touchListener) {
        this.context = context;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.fahrenheit = fahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    public HourlyViewHolder inflateHourlyView(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_hourly, parent, false);
        return new HourlyViewHolder(v);
    }

    /**
     * Each call rewrites every view the row shows, because a recycled holder still carries the
     * previous row's values.
     */
    public void bindHourlyView(final HourlyViewHolder holder, final int position) {
        DataHour hourlyObject = hours.get(position);

        holder.iconImage.setImageResource(WeatherUtils.getWeatherIconResource(hourlyObject.getIcon()));

        // Any exception while reading or showing the probability hides the whole badge instead of
        // failing the bind.
        try {
            // The model holds a 0..1 fraction, e.g. 0.37 becomes 37.0 and shows as "37%".
            double preciProbability = hourlyObject.getPrecipProbability() * 100.0;
            holder.rainChanceText.setText(Math.round(preciProbability) + "%");

            // The null check must come before toLowerCase, and the compare ignores case, so "Snow"
            // picks the snow icon while null or any other type gets the rain icon.
            if (hourlyObject.getPrecipType() != null && hourlyObject.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            }

            // Set explicitly because an earlier bind of this recycled holder may have hidden the
            // badge.
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                holder.hourText.getLayoutParams();

        // Item time is in seconds; the formatter expects milliseconds
        if (!use12Hour) {
            // The 24-hour label gets 50dp; the 12-hour branch widens the label to 70dp to fit the
            // am/pm suffix.
            layoutParams.width = UtilsLib.convertDPtoPixel(context, 50);
            holder.hourText.setText(TimeFormatter.formatTime(hourlyObject.getTime() * 1000L, timeZoneOffset, "HH:mm"));
        } else {
            layoutParams.width = UtilsLib.convertDPtoPixel(context, 70);
            // Lowercases and strips periods, so a formatted "03:00 P.M." becomes "03:00 pm".
            holder.hourText.setText(TimeFormatter.formatTime(hourlyObject.getTime() * 1000L,
                    timeZoneOffset, "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }

        // Reassigning the params makes the changed width take effect.
        holder.hourText.setLayoutParams(layoutParams);
        // The listener receives the tapped view and false; a null listener makes the click a
        // no-op.
        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onAction(view, false);
                }
            }
        });
        // Returning false leaves the event unconsumed, so the click listener above still fires;
        // the position is the one captured at bind time.
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchListener.onItemTouch(view, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    /**
     * Looks up the row's child views once per inflated layout so later binds only set values.
     */
    public class HourlyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout hourLayout;
        public ImageView iconImage;
        public TextView hourText;
        public ImageView rainChanceIcon;
        public TextView rainChanceText;
        public LinearLayout rainChanceLayout;

        public HourlyViewHolder(View view) {
            super(view);
            this.hourText = view.findViewById(R.id.tvHourItem);
            this.iconImage = view.findViewById(R.id.ivIconHourly);
            this.rainChanceText = view.findViewById(R.id.tvRainChanceValue);
            this.rainChanceIcon = view.findViewById(R.id.ivIconRainChance);
            this.hourLayout = view.findViewById(R.id.ll_hour);
            this.rainChanceLayout = view.findViewById(R.id.llRainChance);
        }
    }
}
