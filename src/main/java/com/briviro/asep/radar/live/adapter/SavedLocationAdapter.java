/*
 * Lists saved addresses in two modes: in normal mode each row opens its address through the
 * OnCloseListener and offers a delete button; in selection mode taps toggle the row's formatted
 * address in selectedAddresses and highlight it. Deletions go through confirmDelete's dialog,
 * which removes either the tapped entry or every selected one from Preference storage and then
 * calls the DataChangeListener. Selection is keyed by formatted address text, so rows sharing the
 * same text are selected together.
 */
package com.briviro.asep.radar.live.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.database.Preference;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.weather.OnCloseListener;

import java.util.ArrayList;
import java.util.List;

public class SavedLocationAdapter extends RecyclerView.Adapter<SavedLocationAdapter.LocationViewHolder> {
    private Context context;
    private boolean selectionMode = false;
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Holds formatted address strings, not positions, so a selection cannot tell apart two entries
     * with the same text.
     */
    private List<String> selectedAddresses = new ArrayList<>();
    private OnCloseListener weatherListener;
    private DataChangeListener dataChangeListener;

    /**
     * Constructor
     */
    public SavedLocationAdapter(Context context, ArrayList<Address> addresses,
                                boolean selectionMode,
                                OnCloseListener weatherListener,
                                DataChangeListener dataChangeListener) {
        this.context = context;
        this.addresses = addresses;
        this.selectionMode = selectionMode;
        this.weatherListener = weatherListener;
        this.dataChangeListener = dataChangeListener;
    }

    /**
     * Returns the formatted addresses selected in selection mode.
     */
    public List<String> getSelectedAddresses() {
        return selectedAddresses;
    }

    /**
     * Replaces the selected addresses.
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        // The given list is kept by reference, so later toggles and clears also change the
        // caller's list.
        this.selectedAddresses = selectedAddresses;
    }

    /**
     * Switches selection mode and clears the current selection.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;

        // Clearing happens on every switch, both into and out of selection mode, and the full
        // rebind refreshes highlights and delete buttons.
        selectedAddresses.clear();
        notifyDataSetChanged();
    }

    /**
     * Return true if no address is selected,
     * otherwise return false
     */
    public boolean hasNoSelection() {
        return selectedAddresses.isEmpty();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location, parent, false);
        return new LocationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, final int position) {
        // The background is reset to transparent first because holders are recycled; without it a
        // highlighted row would pass its color to a reused one.
        holder.container.setBackgroundColor(Color.parseColor("#00000000"));

        if (selectionMode) {
            holder.deleteButton.setVisibility(View.GONE);
            // The highlight is only applied in selection mode and only when the row's formatted
            // address is in the selection.
            if (selectedAddresses.contains(addresses.get(position).getFormatted_address())) {
                holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        holder.addressText.setText(addresses.get(position).getFormatted_address());

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    // weatherListener is called without a null check, so it must be non-null
                    // whenever selection mode is off.
                    weatherListener.onItemClick(v, position, false);
                }
            }
        });
    }

    /**
     * Selects the address, or deselects it if it was selected.
     */
    private void toggleSelection(String address) {
        // Calling twice with the same address restores the original state; notifyDataSetChanged
        // then rebinds all rows so the highlight follows.
        if (selectedAddresses.contains(address)) {
            selectedAddresses.remove(address);
        } else {
            selectedAddresses.add(address);
        }
        notifyDataSetChanged();
    }

    /**
     * Asks the user to confirm deleting the address at the position,
     * or the selected addresses in selection mode.
     */
    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The mode is read when the user confirms, not when the dialog opens, so
                        // switching modes in between changes what is deleted.
                        if (selectionMode) {
                            deleteSelected();
                        } else {
                            deleteAt(position);
                        }
                    }
                });

        builder.setNegativeButton(R.string.Cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User cancelled the dialog
                    }
                });

        builder.show();
    }

    /**
     * Removes the selected addresses from storage.
     */
    private void deleteSelected() {
        // Removal from storage is by address text; the adapter's own list is not touched here, so
        // the DataChangeListener is what lets the owner reload it.
        for (int i = 0; i < selectedAddresses.size(); i++) {
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }

        selectedAddresses.clear();
        dataChangeListener.onDataChanged();
    }

    /**
     * Removes the address at the position from the list and from storage.
     */
    private void deleteAt(int position) {
        addresses.remove(position);
        // Storage removal is by index, so this relies on the list order matching the stored order
        // at the same position.
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        // Later rows are rebound so their click handlers capture their new positions: deleting
        // index 1 of 5 leaves 4 entries and rebinds from index 1 on.
        notifyItemRangeChanged(position, addresses.size());
        dataChangeListener.onDataChanged();
    }

    @Override
    public int getItemCount() {
        return this.addresses.size();
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView addressText;
        private View deleteButton;
        private LinearLayout container;

        public LocationViewHolder(View itemView) {
            super(itemView);
            addressText = itemView.findViewById(R.id.tvInfoLocation);
            deleteButton = itemView.findViewById(R.id.ivDelete);
            container = itemView.findViewById(R.id.ll_my_location);
        }
    }

    /**
     * Notified after saved addresses were deleted.
     */
    public interface DataChangeListener {
        void onDataChanged();
    }
}
