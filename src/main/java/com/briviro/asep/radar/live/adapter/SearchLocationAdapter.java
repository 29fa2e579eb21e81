/*
 * Feeds a list widget with rows showing each address's formatted text, reusing rows through a
 * SearchViewHolder stored as the view's tag. Each row click reports its position to the
 * OnCloseListener.
 */
package com.briviro.asep.radar.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.weather.OnCloseListener;

import java.util.ArrayList;

public class SearchLocationAdapter extends BaseAdapter {

    private ArrayList<Address> addresses;
    private Context context;
    private OnCloseListener weatherListener;

    public SearchLocationAdapter(Context context, ArrayList<Address> addresses, OnCloseListener weatherListener) {
        this.context = context;
        this.addresses = addresses;
        this.weatherListener = weatherListener;
    }

    @Override
    public int getCount() {
        return this.addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return this.addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item ids are just positions, so they do not stay with an address when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup viewGroup) {
        View rowView = contentView;
        SearchViewHolder holder;

        // A fresh row is inflated and its views cached in the tag only when no recycled view is
        // given; otherwise the cached holder is read back from the tag.
        if (contentView == null) {
            holder = new SearchViewHolder();

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root, so the row's root layout parameters are not resolved
            // against the list.
            rowView = inflater.inflate(R.layout.item_search_location, null);

            holder.addressText = rowView.findViewById(R.id.tv_info_location_search);
            holder.itemContainer = rowView.findViewById(R.id.ll_item_search);
            rowView.setTag(holder);
        } else {
            holder = (SearchViewHolder) contentView.getTag();
        }

        Address address = this.addresses.get(position);
        holder.addressText.setText(address.getFormatted_address());
        // The listener is replaced on each call so a reused row reports its current position;
        // weatherListener must be non-null.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weatherListener.onItemClick(v, position, false);
            }
        });

        return rowView;
    }

    public class SearchViewHolder {
        LinearLayout itemContainer;
        TextView addressText;
    }
}
