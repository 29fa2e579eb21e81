/*
 * Shows each radar type as a clickable menu cell with its title and icon. The cell whose type
 * equals selectedType, ignoring case, gets the active icon, the active background and black text.
 * Every other cell gets the plain icon, the plain background and white text. A click only passes
 * the cell's RadarType to the listener. The adapter never changes its own selection; the owner
 * must call setSelectedType for the highlight to move.
 */
package com.briviro.asep.radar.live.activities.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.activities.radar.view.RadarTypeListener;
import com.briviro.asep.radar.live.models.radar.RadarType;

import java.util.List;

public class DropMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<RadarType> radarTypes;
    private RadarTypeListener listener;
    /**
     * Matched against RadarType.type with equalsIgnoreCase. A null here matches no cell, so
     * nothing is highlighted.
     */
    private String selectedType;

    public DropMenuAdapter(Context context, List<RadarType> radarTypes, RadarTypeListener listener, String type) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = type;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single layout, so every holder is a DropMenuViewHolder, which is what the
        // cast in onBindViewHolder expects.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDropMenuViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDropMenuViewHolder((DropMenuViewHolder) holder, position);
    }

    public void setSelectedType(String type) {
        selectedType = type;
        // The previously active position is not tracked, so every row is rebound. That repaints
        // both the old and the new active cell.
        notifyDataSetChanged();
    }

    public DropMenuViewHolder createDropMenuViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new DropMenuViewHolder(v);
    }

    public void bindDropMenuViewHolder(DropMenuViewHolder holder, int position) {
        final RadarType radarType = radarTypes.get(position);
        holder.titleView.setText(radarType.title);
        // Both branches set the icon, the background and the text color, because holders are
        // recycled. A branch that left one of them unset would keep the style of the row the
        // holder showed before.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.itemLayout.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.itemLayout.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }
        // The listener is set again on every bind, so a recycled holder reports its current
        // RadarType and not an older one.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRadarTypeSelected(radarType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    /**
     * Caches the title, icon and clickable container views, so a bind does no view lookups.
     */
    public class DropMenuViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ViewGroup itemLayout;

        public DropMenuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_type_map_radar);
            iconView = itemView.findViewById(R.id.iv_type_map_radar);
            itemLayout = itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
