/*
 * Binds a list of DataDay entries to rows showing the weekday, a weather icon and a precipitation
 * chance with a rain or snow icon. onBindViewHolder reads the day at the bound position, formats
 * its time in the adapter's time zone, and fills the rain row inside a try block that hides that
 * row on any failure. Row taps go to the optional OnCloseListener with the bound position.
 */
package com.briviro.asep.radar.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.models.weather.DataDay;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.weather.OnCloseListener;

import java.util.ArrayList;

public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.DailyViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied; the caller's later edits need a notify call before rows
     * reflect them.
     */
    private ArrayList<DataDay> days;
    private OnCloseListener weatherListener;
    private String timeZone;

    public class DailyViewHolder extends RecyclerView.ViewHolder {
        public TextView dayOfWeekView;
        public ImageView iconView;
        public RelativeLayout dayRow;
        public TextView rainChanceView;
        public ImageView rainIconView;
        public LinearLayout rainContainer;

        public DailyViewHolder(View itemView) {
            super(itemView);
            dayOfWeekView = itemView.findViewById(R.id.tv_day_of_week);
            iconView = itemView.findViewById(R.id.iv_summary);
            dayRow = itemView.findViewById(R.id.rl_day_of_week);
            rainChanceView = itemView.findViewById(R.id.tvRainChanceValue);
            rainIconView = itemView.findViewById(R.id.ivIconRainChance);
            rainContainer = itemView.findViewById(R.id.llRainChance);
        }
    }

    public DailyForecastAdapter(Context context, ArrayList<DataDay> days, String timeZone,
                                OnCloseListener weatherListener) {
        this.context        = context;
        this.days           = days;
        this.timeZone       = timeZone;
        this.weatherListener = weatherListener;
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_daily, parent, false);
        return new DailyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DailyViewHolder holder, final int position) {
        DataDay day = days.get(position);

        // The day's time is multiplied by 1000 and formatted with the pattern EEE in the adapter's
        // time zone to give the weekday text.
        String displayDate = WeatherUtils.formatDate(day.getTime() * 1000, timeZone, "EEE");

        holder.dayOfWeekView.setText(displayDate);
        holder.iconView.setImageResource(WeatherUtils.getWeatherIconResource(day.getIcon()));

        try {
            // The probability is scaled to a whole percent: 0.374 becomes 37.4, rounds to 37 and
            // shows as 37%.
            holder.rainChanceView.setText((Math.round(day.getPrecipProbability() * 100)) + "%");

            // The type is compared case-insensitively and a null type takes the rain icon, so only
            // a snow type gets the snow icon.
            if (day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainIconView.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainIconView.setImageResource(R.drawable.ic_rain_probability);
            }

            // Visibility is set in both branches because a recycled holder may still carry the
            // GONE state of an earlier row.
            holder.rainContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holder.rainContainer.setVisibility(View.GONE);
        }

        holder.dayRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reports the position captured at bind time and false; with no listener
                // the tap is ignored.
                if (weatherListener != null)
                    weatherListener.onItemClick(v, position, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }
}
