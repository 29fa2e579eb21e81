/*
 * Shows the shared banner ad view when an ad loads and hides it with GONE when loading fails, so a
 * failed banner takes no layout space.
 */
package com.briviro.asep.radar.live.adapter;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.briviro.asep.radar.live.weather.WeatherConstants;

class BannerAdListener extends AdListener {

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        WeatherConstants.bannerAdView.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        WeatherConstants.bannerAdView.setVisibility(View.VISIBLE);
    }
}
