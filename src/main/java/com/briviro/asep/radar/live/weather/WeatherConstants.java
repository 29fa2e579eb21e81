package com.briviro.asep.radar.live.weather;

import com.briviro.asep.radar.live.weather.listeners.lifecycle.LifecycleListener;
import com.briviro.asep.radar.live.weather.listeners.touch.TouchListener;
import com.briviro.asep.radar.live.weather.listeners.visibility.VisibilityListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide constants, the ad views the screens share, and the notifiers of the unit and time
 * format settings.
 */
public class WeatherConstants {

    // List modes of WeatherDetailsAdapter
    public static final String MODE_HOURLY = "MODE_HOURLY";
    public static final String MODE_DAILY = "MODE_DAILY";

    public static final String FEEDBACK_EMAIL = "feedback@example.com";

    public static final String BANNER_AD_UNIT = "ca-app-pub-3940256099942544/6300978111";

    // Shared ad views; each is null until MainActivity (or RadarActivity) creates it.
    /** Ad of the advertisement page. */
    public static AdView topBannerView;
    /** Banner at the bottom of the forecast pages and of the hourly and daily lists. */
    public static AdView bottomBannerView;
    /** Banner of the exit dialog. */
    public static AdView exitBannerView;
    /** Banner of the radar screen and the lock screen. */
    public static AdView bannerAdView;
    /** Interstitial behind the gift icon. */
    public static InterstitialAd giftInterstitialAd;
    /** Configuration handed to the exit screen. */
    public static Object exitAdConfig;

    public static boolean lockScreenPending = false;

    // Which ad containers the advertisement page shows
    public static boolean showAdsTwo = true;
    public static boolean showNativeHomeAd = true;

    /** Number of times a detail list was shown. */
    public static int screenViewCount = 0;

    /**
     * Notifies the listeners of the temperature unit (°C/°F).
     */
    public static final class TemperatureSetting {
        private static final List<TouchListener> listeners = new ArrayList<>();

        public static void register(TouchListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public static void unregister(TouchListener listener) {
            listeners.remove(listener);
        }

        public static void notifyChanged() {
            for (TouchListener listener : new ArrayList<>(listeners)) {
                listener.onLocationChanged();
            }
        }
    }

    /**
     * Notifies the listeners of the distance unit (mph or km/h).
     */
    public static final class DistanceSetting {
        private static final List<VisibilityListener> listeners = new ArrayList<>();

        public static void register(VisibilityListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public static void unregister(VisibilityListener listener) {
            listeners.remove(listener);
        }

        public static void notifyChanged() {
            for (VisibilityListener listener : new ArrayList<>(listeners)) {
                listener.onTimeFormatChanged();
            }
        }
    }

    /**
     * Notifies the listeners of the time format (12/24 h) and of each minute's clock tick.
     */
    public static final class TimeFormatSetting {
        private static final List<LifecycleListener> listeners = new ArrayList<>();

        public static void register(LifecycleListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public static void unregister(LifecycleListener listener) {
            listeners.remove(listener);
        }

        /**
         * The time format was changed.
         */
        public static void notifyChanged() {
            for (LifecycleListener listener : new ArrayList<>(listeners)) {
                listener.onRefreshed();
            }
        }

        /**
         * A minute has passed.
         */
        public static void update() {
            for (LifecycleListener listener : new ArrayList<>(listeners)) {
                listener.onDataRemoved();
            }
        }
    }
}
