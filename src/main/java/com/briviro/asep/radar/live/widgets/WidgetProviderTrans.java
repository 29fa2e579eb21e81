/*
 * Reuses WidgetProvider entirely and overrides only its two hooks, so updates, clicks and
 * disabling run the same code with the transparent layout and service.
 */
package com.briviro.asep.radar.live.widgets;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.service.WidgetTransService;

/**
 * The same widget on a transparent background, kept current by WidgetTransService.
 */
public class WidgetProviderTrans extends WidgetProvider {

    @Override
    protected int getLayoutId() {
        return R.layout.widget_weather_trans;
    }

    @Override
    protected Class<?> getServiceClass() {
        return WidgetTransService.class;
    }
}
