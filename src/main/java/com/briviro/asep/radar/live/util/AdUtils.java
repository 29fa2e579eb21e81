/*
 * Builds Google Mobile Ads banners and interstitials, each starting its load with the one shared
 * AdRequest as soon as it is created, and moves AdViews between layouts. All banners go through
 * createAdView and differ only in size, unit id and listener.
 */
package com.briviro.asep.radar.live.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.weather.WeatherConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Creates the app's ads and places shared ad views into layouts.
 */
public class AdUtils {

    /**
     * Built once with no extra settings and reused for every load.
     */
    public static final AdRequest adRequest = new AdRequest.Builder().build();

    public static AdView createBannerAd(Context context, AdListener listener) {
        return createAdView(context, AdSize.BANNER, WeatherConstants.BANNER_AD_UNIT, listener);
    }

    public static AdView createLargeBannerAd(Context context, AdListener listener) {
        return createAdView(context, AdSize.LARGE_BANNER, WeatherConstants.BANNER_AD_UNIT, listener);
    }

    /**
     * The ad starts loading at once; callers attach their listener afterwards.
     */
    public static InterstitialAd createInterstitialAd(Context context) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        // The unit id comes from a string resource, whereas banners take theirs from
        // WeatherConstants or from the caller.
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_full_screen));
        interstitialAd.loadAd(adRequest);
        return interstitialAd;
    }

    /**
     * Creates and loads a banner with the given unit id and puts it into the container.
     */
    public static void loadBanner(LinearLayout container, String adUnitId) {
        // No listener is attached, so load results never reach the caller.
        addBannerToContainer(container, createAdView(container.getContext(), AdSize.BANNER, adUnitId, null));
    }

    /**
     * Moves a (shared) ad view into the container, taking it out of its previous parent first.
     * Nothing happens while either is missing.
     */
    public static void addBannerToContainer(ViewGroup container, AdView adView) {
        if (container == null || adView == null) {
            return;
        }
        ViewParent parent = adView.getParent();
        // A view may have only one parent, and addView throws IllegalStateException for a view
        // that still has one, so it is detached first.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }
        container.addView(adView);
        // The container is shown whether or not the ad has loaded yet.
        container.setVisibility(View.VISIBLE);
    }

    private static AdView createAdView(Context context, AdSize size, String adUnitId, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(size);
        adView.setAdUnitId(adUnitId);
        // A null listener, as loadBanner passes, is set as it is.
        adView.setAdListener(listener);
        adView.loadAd(adRequest);
        return adView;
    }
}
