/*
 * Holds static state that outlives any screen: mode strings, ad views created elsewhere and read
 * by several screens, a few flags, and three observer registries. Each registry keeps a static
 * list. Screens register with it, a settings change calls notifyChanged (or update for the clock),
 * and every registered listener is called back in registration order. Because the lists are
 * static, a listener stays referenced until it is unregistered.
 */
package com.briviro.asep.radar.live.weather;

import com.briviro.asep.radar.live.weather.listeners.TimeFormatListener;
import com.briviro.asep.radar.live.weather.listeners.TemperatureUnitListener;
import com.briviro.asep.radar.live.weather.listeners.DistanceUnitListener;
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
        /**
         * Entries are compared with equals, so register ignores a listener already present and
         * unregistering an absent one does nothing.
         */
        private static final List<TemperatureUnitListener> listeners = new ArrayList<>();

        public static void register(TemperatureUnitListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public static void unregister(TemperatureUnitListener listener) {
            listeners.remove(listener);
        }

        public static void notifyChanged() {
            // Iterates over a copy so a listener can unregister itself or others during the
            // callback without a ConcurrentModificationException; listeners removed mid-loop still
            // get this call.
            for (TemperatureUnitListener listener : new ArrayList<>(listeners)) {
                listener.onTemperatureUnitChanged();
            }
        }
    }

    /**
     * Notifies the listeners of the distance unit (mph or km/h).
     */
    public static final class DistanceSetting {
        /**
         * Same rules as the temperature registry: no duplicates, and removal is by equals.
         */
        private static final List<DistanceUnitListener> listeners = new ArrayList<>();

        public static void register(DistanceUnitListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public static void unregister(DistanceUnitListener listener) {
            listeners.remove(listener);
        }

        public static void notifyChanged() {
            // A copy again, so unregistering inside onDistanceUnitChanged is allowed.
            for (DistanceUnitListener listener : new ArrayList<>(listeners)) {
                listener.onDistanceUnitChanged();
            }
        }
    }

    /**
     * Notifies the listeners of the time format (12/24 h) and of each minute's clock tick.
     */
    public static final class TimeFormatSetting {
        /**
         * Both notifyChanged and update walk this one list.
         */
        private static final List<TimeFormatListener> listeners = new ArrayList<>();

        public static void register(TimeFormatListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public static void unregister(TimeFormatListener listener) {
            listeners.remove(listener);
        }

        /**
         * The time format was changed.
         */
        public static void notifyChanged() {
            for (TimeFormatListener listener : new ArrayList<>(listeners)) {
                listener.onTimeFormatChanged();
            }
        }

        /**
         * A minute has passed.
         */
        public static void update() {
            // Reaches the same listeners as notifyChanged but calls onMinuteTick, also over a
            // copy.
            for (TimeFormatListener listener : new ArrayList<>(listeners)) {
                listener.onMinuteTick();
            }
        }
    }
}
