/*
 * Groups stateless helpers for network checks, JSON parsing, time-zone formatting, unit
 * conversion, icon lookup and view refreshes. The only shared state is the static progress dialog,
 * which showProgressDialog replaces and dismissProgressDialog clears. Every data-change
 * notification funnels into one refresh routine. Lookups by forecast icon key treat null as an
 * unknown key.
 */
package com.briviro.asep.radar.live.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.models.weather.WeatherEntity;
import com.briviro.asep.radar.live.service.LockScreen;
import com.briviro.asep.radar.live.service.NotificationService;
import com.briviro.asep.radar.live.widgets.WidgetProvider;
import com.briviro.asep.radar.live.widgets.WidgetProviderTrans;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens, services and network code. Forecast values arrive in
 * Fahrenheit, mph, inches and hPa; the converters below turn them into metric units.
 */
public class WeatherUtils {

    /**
     * Sixteen sectors of 22.5 degrees each, clockwise from north; getWindDirection indexes it by
     * the rounded sector number.
     */
    private static final String[] COMPASS_POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    /**
     * The dialog opened by showProgressDialog, or null when none is open.
     */
    private static MaterialDialog progressDialog;

    // ---- network ----

    /**
     * URL-encodes a value (UTF-8) so it can be used as one query parameter value.
     */
    public static String encodeRequest(String value) {
        // Spaces become '+' and reserved characters become %XX, so "New York" becomes "New+York";
        // a null value throws.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this branch is only a fallback that returns the raw
            // text.
            return value;
        }
    }

    /**
     * The response body, used as it is.
     */
    public static String processResponse(String body) {
        return body;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, as in airplane mode, so
        // null counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            // A new Gson is created on each call. Malformed JSON or a type mismatch is caught and
            // turned into null, so callers must check for null instead of catching.
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- dates ----

    /**
     * Formats epoch milliseconds in the device time zone.
     */
    public static String formatTime(long millis, String pattern) {
        // Unlike formatDate below, no zone is set, so the device's default zone applies. The
        // SimpleDateFormat is built on each call because it is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Formats epoch milliseconds in the named (IANA) time zone.
     */
    public static String formatDate(long millis, String timezoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // TimeZone.getTimeZone returns GMT for an unknown id, so a bad id formats in UTC without
        // failing.
        format.setTimeZone(TimeZone.getTimeZone(timezoneId));
        return format.format(new Date(millis));
    }

    /**
     * "Today" for the current day in the given zone, otherwise the weekday name.
     */
    public static String getDayLabel(long timeSeconds, String timezoneId, Context context) {
        long millis = timeSeconds * 1000L;
        // Both instants are printed as yyyyMMdd in the place's zone, so "today" means the same
        // calendar day there, not on the device. For example, 23:30 on the 3rd against a current
        // 00:10 on the 4th gives different strings, and the weekday is shown.
        if (formatDate(millis, timezoneId, "yyyyMMdd").equals(formatDate(System.currentTimeMillis(), timezoneId, "yyyyMMdd"))) {
            return context.getString(R.string.lbl_today);
        }
        // EEEE gives the full weekday name in the device locale, such as "Monday".
        return formatDate(millis, timezoneId, "EEEE");
    }

    // ---- units ----

    public static double fahrenheitToCelsius(double fahrenheit) {
        // Example: 212 °F gives (212 - 32) * 5 / 9 = 100 °C. The operand is a double, so the
        // division is not truncated.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double celsiusToFahrenheit(double celsius) {
        // Inverse of fahrenheitToCelsius: 100 °C gives 100 * 9 / 5 + 32 = 212 °F.
        return celsius * 9 / 5 + 32;
    }

    public static double inchToMm(double inches) {
        // 25.4 mm per inch, so 0.5 in gives 12.7 mm.
        return inches * 25.4;
    }

    public static double mphToKmh(double mph) {
        return mph * 1.609344;
    }

    public static double mphToMetersPerSecond(double mph) {
        return mph * 0.44704;
    }

    public static long hpaToMmHg(double hpa) {
        // Rounds to the nearest whole mmHg: 1013 hPa times 0.750062 is 759.81, giving 760.
        return Math.round(hpa * 0.750062);
    }

    public static String formatTemperature(long temperature) {
        // Prints only the whole number; rounding and the unit sign are left to the caller.
        return String.valueOf(temperature);
    }

    /**
     * No setting chooses the pressure unit: mmHg is used where it is the local convention
     * (Russian-language devices), hPa elsewhere.
     */
    public static boolean isPressureInMmHg(Context context) {
        return usesRussianConventions(context);
    }

    /**
     * Metric wind speed is shown in m/s where that is the local convention (Russian-language
     * devices), in km/h elsewhere.
     */
    public static boolean isWindSpeedInMetersPerSecond(Context context) {
        return usesRussianConventions(context);
    }

    private static boolean usesRussianConventions(Context context) {
        // Uses the language of the resources' configuration locale, so both unit choices change
        // together with it.
        return "ru".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    // ---- text and images ----

    /**
     * No translations of the forecast summaries exist, so the summary is shown as it arrives.
     */
    public static String translateSummary(String summary, Context context) {
        return summary;
    }

    /**
     * 16-point compass text for a wind bearing in degrees (0 = wind from the north).
     */
    public static String getWindDirection(double bearing, Context context) {
        // Java's double remainder keeps the sign of the left operand, so adding 360 and taking the
        // remainder again maps negatives into 0..360: -30 becomes 330.
        double normalized = ((bearing % 360) + 360) % 360;
        // Rounds to the nearest sector and wraps 16 back to 0. For 350, 350 / 22.5 = 15.56 rounds
        // to 16, giving "N". For 330, the result 14.67 rounds to 15, giving "NNW".
        return COMPASS_POINTS[(int) Math.round(normalized / 22.5) % 16];
    }

    /**
     * Weather icon for a forecast icon key ("clear-day", "rain", "partly-cloudy-night", ...).
     */
    public static int getWeatherIconResource(String icon) {
        // Null becomes the empty string because a switch on a null String throws. That case, and
        // any unknown key including "cloudy", gets the cloudy icon.
        switch (icon == null ? "" : icon) {
            case "clear-day":
                return R.drawable.ic_weather_clear_day;
            case "clear-night":
                return R.drawable.ic_weather_clear_night;
            case "rain":
            case "thunderstorm":
                return R.drawable.ic_weather_rain;
            case "snow":
                return R.drawable.ic_weather_snow;
            case "sleet":
            case "hail":
                return R.drawable.ic_weather_sleet;
            case "wind":
            case "tornado":
                return R.drawable.ic_weather_wind;
            case "fog":
                return R.drawable.ic_weather_fog;
            case "partly-cloudy-day":
                return R.drawable.ic_weather_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_weather_partly_cloudy_night;
            default:
                return R.drawable.ic_weather_cloudy;
        }
    }

    /**
     * Screen background for a forecast icon key; bg1 when the key is unknown.
     */
    public static int getBackgroundResource(String icon) {
        // Same null guard as getWeatherIconResource; day and night keys share a background with
        // their partly-cloudy forms.
        switch (icon == null ? "" : icon) {
            case "clear-day":
            case "partly-cloudy-day":
                return R.drawable.bg_clear_day;
            case "clear-night":
            case "partly-cloudy-night":
                return R.drawable.bg_clear_night;
            case "rain":
            case "sleet":
            case "hail":
            case "thunderstorm":
                return R.drawable.bg_rain;
            case "snow":
                return R.drawable.bg_snow;
            case "cloudy":
            case "wind":
            case "tornado":
                return R.drawable.bg_cloudy;
            case "fog":
                return R.drawable.bg_fog;
            default:
                return R.drawable.bg1;
        }
    }

    public static void setBackgroundImage(Context context, int resId, ImageView imageView) {
        imageView.setImageResource(resId);
    }

    // ---- places ----

    /**
     * Key of a place, used for the weather cache and compared with saved addresses.
     */
    public static String getLocationKey(double lat, double lng) {
        // Built from Double.toString, so (48.8566, 2.3522) gives "48.8566,2.3522". Keys match only
        // when the doubles are exactly equal, so the same place rounded differently gets another
        // key.
        return String.valueOf(lat) + "," + String.valueOf(lng);
    }

    public static String toSearchKey(String query) {
        // Locale.US keeps lowercasing independent of the device language; Turkish rules, for
        // example, would map "I" to a dotless i. A null query throws.
        return query.trim().toLowerCase(Locale.US);
    }

    /**
     * No setting turns the full address on, so the short "region, country" form is used.
     */
    public static boolean isFullAddressEnabled(Context context) {
        return false;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider counts, so network-only location with GPS off still returns true.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static String loadJsonFromAsset(Context context, String fileName) {
        try {
            InputStream input = context.getAssets().open(fileName);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Bytes are gathered first and decoded once at the end, so a multi-byte UTF-8
            // character split across two 4096-byte reads is not corrupted.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            input.close();
            return output.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    // ---- dependants of the weather data ----

    /**
     * New weather was saved: redraw what renders it.
     */
    public static void notifyWeatherUpdated(Context context) {
        refreshWeatherViews(context);
    }

    /**
     * The current-location address (KEY_OBJECT_ADDRESS) changed.
     */
    public static void onLocationUpdated(Context context) {
        refreshWeatherViews(context);
    }

    /**
     * Saved places were added, removed or reordered.
     */
    public static void notifyAddressListChanged(Context context) {
        refreshWeatherViews(context);
    }

    /**
     * Shared by the three notify methods. Both widget kinds reload their list data.
     * NotificationService is started again only while the ongoing-notification preference is on,
     * so turning it off keeps the refresh from bringing it back.
     */
    private static void refreshWeatherViews(Context context) {
        updateWidget(context);
        updateTransWidget(context);
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
            context.startService(new Intent(context, NotificationService.class));
        }
    }

    public static void updateWidget(Context context) {
        notifyWidgets(context, new ComponentName(context, WidgetProvider.class));
    }

    public static void updateTransWidget(Context context) {
        notifyWidgets(context, new ComponentName(context, WidgetProviderTrans.class));
    }

    private static void notifyWidgets(Context context, ComponentName provider) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(provider);
        // Marks each widget's adapter_view_flipper collection data as changed, so its RemoteViews
        // factory reloads. With no widgets placed, ids is empty and nothing happens.
        manager.notifyAppWidgetViewDataChanged(ids, R.id.adapter_view_flipper);
    }

    public static void stopLockScreen(Context context) {
        context.stopService(new Intent(context, LockScreen.class));
    }

    /**
     * True when the package has a task with activities.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                // Skips tasks without a base activity or with no activities left, then matches the
                // package of the task's root activity.
                if (task.baseActivity != null && task.numActivities > 0
                        && packageName.equals(task.baseActivity.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- permissions ----

    public static boolean hasOverlayPermission(Context context) {
        // Before Android 6.0 the overlay permission is granted at install time, so it counts as
        // held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen for "draw over other apps"; the result comes back with code 1102.
     */
    public static void requestOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 1102);
        }
    }

    // ---- UI ----

    public static void setSoftKeyboardVisible(Activity activity, boolean visible) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view stands in, so hiding still has a window token to
        // use.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (visible) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void addFragment(FragmentManager manager, String tag, Fragment fragment, int containerId) {
        // commit schedules the transaction asynchronously, so the fragment is not yet attached
        // when this returns. Committing after the activity has saved its state throws
        // IllegalStateException.
        manager.beginTransaction().add(containerId, fragment, tag).commit();
    }

    public static MaterialDialog createLoadingDialog(Context context) {
        // Builds an indeterminate spinner without showing it. It is kept apart from the shared
        // progressDialog, so the caller owns showing and dismissing it.
        return new MaterialDialog.Builder(context)
                .content(R.string.msg_loading)
                .progress(true, 0)
                .build();
    }

    /**
     * Shows the one shared progress dialog, replacing any that is still open.
     */
    public static void showProgressDialog(Context context, String message) {
        // Dismissing first keeps at most one shared dialog, so repeated calls never leave an
        // earlier dialog open without a reference.
        dismissProgressDialog();
        progressDialog = new MaterialDialog.Builder(context)
                .content(message)
                .progress(true, 0)
                .show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Sizes a dialog's content view to a percentage of the screen; a percentage of 0 or less
     * leaves that side wrapping its content.
     */
    public static void setDialogSize(Context context, View content, int widthPercent, int heightPercent) {
        ViewGroup.LayoutParams params = content.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Multiplies before dividing to limit integer truncation: a 1080-pixel screen at 90 gives
        // 1080 * 90 / 100 = 972.
        params.width = widthPercent > 0 ? ScreenUtils.getScreenWidth(context) * widthPercent / 100 : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = heightPercent > 0 ? ScreenUtils.getScreenHeight(context) * heightPercent / 100 : ViewGroup.LayoutParams.WRAP_CONTENT;
        content.setLayoutParams(params);
    }
}
