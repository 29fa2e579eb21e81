/*
 * Shows one chart row per RadarModel, with a minimum and a maximum temperature. When
 * settings.temperature is "C", ignoring case, the stored values are shown as they are. Any other
 * value converts them to Fahrenheit, rounds them and formats them through WeatherUtils. Each row's
 * bar color depends only on its position, not on the temperatures. The unit setting is read at
 * every bind, so a change shows once the rows are rebound.
 */
package com.briviro.asep.radar.live.activities.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.models.AppSettings;
import com.briviro.asep.radar.live.models.radar.RadarModel;
import com.briviro.asep.radar.live.util.WeatherUtils;

import java.util.List;

public class TemperatureChartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<RadarModel> radarModels;
    private AppSettings settings;

    public TemperatureChartAdapter(Context context, List<RadarModel> radarModels, AppSettings settings) {
        this.context = context;
        this.radarModels = radarModels;
        this.settings = settings;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTemperatureViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTemperatureViewHolder((TemperatureViewHolder) holder, position);
    }

    public TemperatureViewHolder createTemperatureViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart, parent, false);
        return new TemperatureViewHolder(v);
    }

    public void bindTemperatureViewHolder(TemperatureViewHolder holder, int position) {
        // Only "C" keeps Celsius; every other setting, including an empty one, takes the
        // Fahrenheit branch.
        if (settings.temperature.equalsIgnoreCase("C")) {
            // The Celsius text comes from string concatenation of the raw field, so it does not
            // pass through formatTemperature the way the Fahrenheit text does.
            holder.minTempView.setText(radarModels.get(position).minTemperature + "");
            holder.maxTempView.setText(radarModels.get(position).maxTemperature + "");
        } else {
            // Math.round goes to the nearest whole degree, half up: 69.5 gives 70, -0.5 gives 0.
            long minTemp = Math.round(WeatherUtils.celsiusToFahrenheit(radarModels.get(position).minTemperature));
            long maxTemp = Math.round(WeatherUtils.celsiusToFahrenheit(radarModels.get(position).maxTemperature));
            holder.minTempView.setText(WeatherUtils.formatTemperature(minTemp));
            holder.maxTempView.setText(WeatherUtils.formatTemperature(maxTemp));
        }

        // Positions fall into fixed color bands: 0–2, 3–5, 6–8, 9–11, 12–14, 15–17, 18–19 (only
        // two rows), 20–22, 23–25 and 26–30. For example, position 19 fails "< 18" and passes "<
        // 20", so it gets color15. Positions above 30 set no color, so the bar keeps whatever
        // background the view already had, which for a recycled holder is its earlier row's color.
        if (position >= 0 && position < 3) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.temp_color3));
        } else if (position < 6) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.temp_color5));
        } else if (position < 9) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.temp_color7));
        } else if (position < 12) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.temp_color9));
        } else if (position < 15) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.color11));
        } else if (position < 18) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.color13));
        } else if (position < 20) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.color15));
        } else if (position < 23) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.color16));
        } else if (position < 26) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.color17));
        } else if (position <= 30) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.color18));
        }
    }

    @Override
    public int getItemCount() {
        return radarModels.size();
    }

    public class TemperatureViewHolder extends RecyclerView.ViewHolder {
        /**
         * The left view shows the minimum and the right view the maximum.
         */
        TextView minTempView, maxTempView;
        LinearLayout barLayout;

        public TemperatureViewHolder(View itemView) {
            super(itemView);
            minTempView = itemView.findViewById(R.id.tv_temperature_chart_left);
            maxTempView = itemView.findViewById(R.id.tv_temperature_chart_right);
            barLayout = itemView.findViewById(R.id.ll_temperature_chart);
        }
    }
}
