/*
 * Binds each BarChartItem to a row showing its min and max values as text and an image whose
 * height is scaled to the item's progress. onCreateViewHolder inflates the row and caches its
 * three views; onBindViewHolder fills the text and then calls setBarHeight, which rewrites the
 * bar's LinearLayout height. The list is held by reference, so changes to it show only after the
 * adapter is notified.
 */
package com.briviro.asep.radar.live.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.models.BarChartItem;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class BarChartAdapter extends RecyclerView.Adapter<BarChartAdapter.ChartViewHolder> {

    private Context context;
    private List<BarChartItem> items;

    // Constructor
    public BarChartAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    // ViewHolder
    public class ChartViewHolder extends RecyclerView.ViewHolder {
        public ImageView barView;
        public TextView maxTempView;
        public TextView minTempView;

        public ChartViewHolder(View itemView) {
            super(itemView);
            maxTempView = itemView.findViewById(R.id.tv_temp_max);
            minTempView = itemView.findViewById(R.id.tv_temp_min);
            barView = itemView.findViewById(R.id.iv_chart_item_daily);
        }
    }

    @Override
    public BarChartAdapter.ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChartViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chart_daily,
                parent, false));
    }

    @Override
    public void onBindViewHolder(BarChartAdapter.ChartViewHolder holder, int position) {
        StringBuilder minTemp = new StringBuilder();
        StringBuilder maxTemp = new StringBuilder();
        // Each value gets a leading space that the trim at the end removes again, so the shown
        // text is the bare value plus the optional suffix.
        minTemp.append(" ").append(items.get(position).min);
        maxTemp.append(" ").append(items.get(position).max);

        // The suffix character is only appended on Lollipop and later; older versions show the
        // number alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            minTemp.append("\u1D52");
            maxTemp.append("\u1D52");
        }

        holder.minTempView.setText(minTemp.toString().trim());
        holder.maxTempView.setText(maxTemp.toString().trim());

        setBarHeight(holder.barView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Height is maxHeight * progress / progressMax in integer arithmetic with the multiplication
     * first: a 330 px full height with progress 3 and progressMax 7 gives 990 / 7 = 141 px. A zero
     * progressMax, missing params or params that are not LinearLayout ones throw, are logged, and
     * leave the bar at its previous height.
     */
    private void setBarHeight(View view, BarChartItem item) {
        try {
            int maxHeight = UtilsLib.convertDPtoPixel(context, 165);

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view.getLayoutParams();
            param.height = maxHeight * item.progress / item.progressMax;
            view.setLayoutParams(param);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
