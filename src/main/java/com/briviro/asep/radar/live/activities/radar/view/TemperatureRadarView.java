/*
 * Builds a collapsible temperature chart panel. It loads RadarModels and lists them vertically
 * through TemperatureChartAdapter, which gets the same settings object. The unit label reads "° F"
 * when the setting is "F", and "° C" for any other value. Tapping the toggle button hides the
 * chart container with a slide-up animation, or shows it again with a slide-down animation, and
 * swaps the toggle icon to match.
 */
package com.briviro.asep.radar.live.activities.radar.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.activities.radar.OnRadarTypeChangedListener;
import com.briviro.asep.radar.live.activities.radar.adapter.TemperatureChartAdapter;
import com.briviro.asep.radar.live.base.BaseFrameView;
import com.briviro.asep.radar.live.models.AppSettings;
import com.briviro.asep.radar.live.models.radar.RadarModel;
import com.briviro.asep.radar.live.util.radar.RadarModelLoader;

import java.util.ArrayList;
import java.util.List;

public class TemperatureRadarView extends BaseFrameView implements View.OnClickListener {

    private Context context;
    private FrameLayout toggleContainer;
    private LinearLayout chartContainer;
    private ImageView toggleIcon;
    private TextView unitLabel;
    private RecyclerView recyclerView;
    private TemperatureChartAdapter chartAdapter;
    private OnRadarTypeChangedListener radarPanel;

    private List<RadarModel> radarModels = new ArrayList<>();
    private View rootView;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    private boolean collapsed = false;
    private AppSettings settings;

    public TemperatureRadarView(Context context, OnRadarTypeChangedListener panel, AppSettings settings) {
        super(context);
        this.context = context;
        radarPanel = panel;
        this.settings = settings;
        inflateView();
    }

    public void inflateView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_temperature_radar,null);
        addView(rootView);
        this.setupViews();
    }

    @Override
    protected void setupViews() {
        radarModels.clear();
        // The field is replaced by the list that load returns. The clear above empties only the
        // previous list instance. The adapter below receives this new list.
        radarModels = RadarModelLoader.load();

        toggleIcon = rootView.findViewById(R.id.iv_menu_chart_radar);
        chartContainer = rootView.findViewById(R.id.view_temperature_radar);
        toggleContainer = rootView.findViewById(R.id.btn_menu_chart_radar);
        recyclerView = rootView.findViewById(R.id.rv_temperature_radar);
        unitLabel = rootView.findViewById(R.id.tv_type_temperate_radar);

        chartAdapter = new TemperatureChartAdapter(context, radarModels, settings);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(chartAdapter);
        chartAdapter.notifyDataSetChanged();

        toggleContainer.setOnClickListener(this);

        // The label tests for "F" while TemperatureChartAdapter tests for "C". The two agree only
        // when the setting is one of those two letters.
        if (settings.temperature.equalsIgnoreCase("F")) {
            unitLabel.setText("\u00b0 F");
        } else {
            unitLabel.setText("\u00b0 C");
        }
    }

    @Override
    public void onClick(View view) {
        // Only the toggle container has this view registered as its click listener, so the switch
        // has a single case.
        switch (view.getId()) {
            case R.id.btn_menu_chart_radar:
                // Both animations are loaded again on every tap, so each toggle starts from a
                // fresh Animation object.
                slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
                slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                collapsed = !collapsed;
                // collapsed true means the chart container is hidden with slide_up. It starts
                // false, with the container as the layout declares it.
                if (collapsed) {
                    toggleIcon.setImageResource(R.drawable.ic_button_widen);
                    // setAnimation attaches the animation, which then runs when the view is next
                    // drawn. INVISIBLE keeps the container's layout space, so the views around it
                    // do not shift.
                    chartContainer.setAnimation(slideUpAnimation);
                    chartContainer.setVisibility(View.INVISIBLE);
                } else {
                    toggleIcon.setImageResource(R.drawable.ic_button_compact);
                    chartContainer.setAnimation(slideDownAnimation);
                    chartContainer.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
