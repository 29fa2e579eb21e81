/*
 * Builds the radar-type menu as a two-column grid. It takes the type list from RadarUrlBuilder and
 * restores the saved choice from PreferenceHelper. When nothing is saved, it uses the first type
 * and saves it. A tapped cell, when a network is present, is saved, highlighted through the
 * adapter and reported to the panel. Offline, the tap only shows a toast. loadRadarTypes has to
 * run before setupViews, because the adapter receives selectedType when it is constructed.
 */
package com.briviro.asep.radar.live.activities.radar.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.activities.radar.OnRadarTypeChangedListener;
import com.briviro.asep.radar.live.activities.radar.adapter.DropMenuAdapter;
import com.briviro.asep.radar.live.base.BaseFrameView;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.models.radar.RadarType;
import com.briviro.asep.radar.live.util.radar.RadarUrlBuilder;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class DropMenuView extends BaseFrameView implements RadarTypeListener {

    private View rootView;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * This same list instance is handed to the adapter, so refilling it changes what the adapter
     * shows.
     */
    private List<RadarType> radarTypes = new ArrayList<>();
    private DropMenuAdapter adapter;
    private OnRadarTypeChangedListener radarPanel;
    private String selectedType = "";

    public DropMenuView(Context context, OnRadarTypeChangedListener panel) {
        super(context);
        radarPanel = panel;
        this.context = context;
        inflateView();
    }

    public void inflateView() {
        // With a null parent, the root's layout parameters from XML are not applied when it is
        // inflated. The view is added to this FrameLayout right after.
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);
        loadRadarTypes();
        setupViews();
    }

    private void loadRadarTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarUrlBuilder.buildRadarTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);
        // This relies on getRadarType returning a non-null string. With no saved type, get(0)
        // throws IndexOutOfBoundsException if buildRadarTypes returned an empty list.
        if (selectedType.isEmpty()) {
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void setupViews() {
        adapter = new DropMenuAdapter(context, radarTypes, this, selectedType);
        recyclerView = rootView.findViewById(R.id.rv_drop_menu);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType type) {
        // Offline, the saved type, the highlight and the panel all stay unchanged, so the menu
        // still shows the previous choice.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        } else {
            selectedType = type.type;
            PreferenceHelper.setRadarType(context, selectedType);
            // Only the local field and the preference are updated before this call. The adapter's
            // own copy must be set too, or the highlight would not move.
            adapter.setSelectedType(selectedType);
            radarPanel.onRadarTypeChanged(type);
        }
    }
}
