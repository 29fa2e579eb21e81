/*
 * Callbacks RadarPresenter uses to update the radar screen, combined with the radar-type listener,
 * MvpView and the navigation drawer callback that the screen must also implement.
 */
package com.briviro.asep.radar.live.activities.radar;

import com.briviro.asep.radar.live.base.MvpView;
import com.briviro.asep.radar.live.fragments.NavigationDrawerFragment2;
import com.briviro.asep.radar.live.models.AppSettings;
import com.briviro.asep.radar.live.models.location.Address;

public interface RadarView extends OnRadarTypeChangedListener, MvpView, NavigationDrawerFragment2.NavigationCallback {

     void showAddress(Address address);

    void loadRadarUrl(String url);

    void setNavigationButtonsVisible(boolean isVisible);

    void showTemperatureView(AppSettings settings);
}
