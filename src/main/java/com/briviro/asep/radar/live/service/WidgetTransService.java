/*
 * Does the same job as WidgetService for the transparent widgets: every redraw goes through
 * WeatherUtils.updateTransWidget. onCreate schedules a 30-minute refresh message and registers a
 * minute-tick receiver. A WIDGET_REFRESH start intent runs refreshWidget with the given Address.
 * refreshWidget detects a location, reuses cached weather under 30 minutes old, or requests new
 * weather. onSuccess and onError save results, update WidgetUpdater's keys and pendingKeys, and
 * redraw. The context field set in onCreate is used by the receiver, the delayed runnables and the
 * refresh cycle.
 */
package com.briviro.asep.radar.live.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.util.LockScreenHelper;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.database.ApplicationModules;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.models.LocationNetwork;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.models.location.Geometry;
import com.briviro.asep.radar.live.models.location.Location;
import com.briviro.asep.radar.live.models.weather.WeatherEntity;
import com.briviro.asep.radar.live.network.WeatherLoader;
import com.briviro.asep.radar.live.network.LocationFinder;
import com.briviro.asep.radar.live.network.RequestCallback2;
import com.briviro.asep.radar.live.network.RequestType;
import com.briviro.asep.radar.live.widgets.WidgetUpdater;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

/**
 * Serves as the refresh Handler callback and as the request callback for weather and location
 * results.
 */
public class WidgetTransService extends Service implements Handler.Callback, RequestCallback2 {

    /**
     * Assigned in onCreate. The refresh cycle continues only while it is non-null.
     */
    private Context context;
    /**
     * Built with this service. Detected places are handled in the CURRENT_LOCATION_IP branch of
     * onSuccess.
     */
    private LocationFinder locationFinder;

    /**
     * refresh data & handle message
     */
    private final int refreshMessageId = 22;
    /**
     * Created on first use by scheduleRefresh, which onCreate calls.
     */
    private Handler refreshHandler;
    /**
     * Loader results are delivered to onSuccess and onError of this service.
     */
    private WeatherLoader weatherLoader;

    /**
     * Redraws the transparent widgets on every ACTION_TIME_TICK, once a minute, so their clock
     * stays current.
     */
    private BroadcastReceiver clockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.logd("Refresh clock");
            // Uses the service context, not the receiver's argument.
            WeatherUtils.updateTransWidget(WidgetTransService.this.context);
        }
    };

    /**
     * The refresh is scheduled before registration, so a failed registration, which is only
     * logged, does not stop the 30-minute cycle.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        locationFinder = new LocationFinder(this);
        weatherLoader = new WeatherLoader(this);
        // 1800000 ms equals 30 minutes.
        scheduleRefresh(1800000L);

        // add autoclock handler
        try {
            registerReceiver(clockReceiver, new IntentFilter(
                    Intent.ACTION_TIME_TICK));
            DebugLog.logd("register ACTION_TIME_TICK");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Acts only when the extras hold WIDGET_REFRESH. A null intent or other extras just fall
     * through to the default result.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            try {
                Bundle extras = intent.getExtras();
                if (extras.containsKey("WIDGET_REFRESH")) {
                    // A missing or wrongly typed ADDRESS_ENTITY throws in the following lines; the
                    // catch logs it and no refresh runs.
                    Address address = (Address) extras.getSerializable("ADDRESS_ENTITY");
                    DebugLog.logd("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
                    refreshWidget(address);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }

        }
        // The base class default decides restart behaviour.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding interface is exposed.
        return null;
    }

    /**
     * Be sure to cancel the refresh timer before destroying
     * the service.
     */
    @Override
    public void onDestroy() {
        // The pending refresh is removed first, so no redraw is triggered after destroy.
        cancelRefresh();
        // Unregistering may throw if registration failed in onCreate, so it is wrapped.
        try {
            // remove clock
            unregisterReceiver(clockReceiver);
        } catch (Exception e) {
            // unregisterReceiver throw exception
        }
        super.onDestroy();
    }

    /**
     * Update data
     */
    public void refreshWidget(Address address) {

        // Stop if network is not available
        if (!UtilsLib.isNetworkConnect(context))
            return;

        // Null addresses are ignored.
        if (address != null) {
            DebugLog.logd("address_id: " + address.getFormatted_address());

            // only refresh weather when screen is on
            boolean isScreenOn = true;
            // A failure to query PowerManager keeps the default true, so the refresh still goes
            // ahead.
            try {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // isInteractive is used on API 21 and later, and isScreenOn below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    isScreenOn = powerManager.isInteractive();
                } else {
                    isScreenOn = powerManager.isScreenOn();
                }

            } catch (Exception e) {
            }

            // While the screen is off nothing happens; the periodic message or a later manual
            // start retries.
            if (isScreenOn) {
                // A current-location address with no geometry triggers detection. Its result comes
                // back through onSuccess, which calls this method again with coordinates.
                if (address.isCurrentAddress && address.getGeometry() == null) {
                    locationFinder.detectLocation(context);

                    /*
                     * Start location service to detect city
                     */
                    if (LockScreenHelper.getInstance().isLocationRequired(context)) {
                        // LocationService is started only when LockScreenHelper reports that
                        // location is required.
                        Intent detectLocationCity = new Intent(context, LocationService.class);
                        context.startService(detectLocationCity);
                    }
                } else {
                    // This branch assumes geometry and location are set.
                    double latitude = address.getGeometry().getLocation().getLat();
                    double longitude = address.getGeometry().getLocation().getLng();
                    // The cached entry is looked up by coordinates before they are checked.
                    WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(context, latitude, longitude);

                    // Either coordinate equal to exactly 0.0 aborts the refresh silently.
                    if (latitude == 0.0 || longitude == 0.0)
                        return;

                    // Reuses data younger than 1800000 ms. For example, an entry updated 25
                    // minutes ago is drawn from the cache, while one updated 31 minutes ago
                    // triggers a request.
                    if (weatherEntity != null &&
                            (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 1800000L) {
                        // update location
                        WidgetUpdater.notifyUpdate(WeatherUtils.getLocationKey(latitude, longitude));

                        // delay 1s to share data
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WeatherUtils.updateTransWidget(context);
                            }
                        }, 1000L);

                    } else {
                        // The request key is latitude and longitude joined by a comma, for example
                        // "48.85,2.35".
                        weatherLoader.setRequestKey(latitude + "," + longitude);
                        weatherLoader.fetchWeatherIfStaleHalfHour(latitude, longitude, 0L);
                    }
                }
            }
        }
    }

    /**
     * Stores and draws weather results, and turns location results into the saved current address
     * and then a weather request.
     */
    @Override
    public void onSuccess(RequestType requestType, String data, String key) {
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            // A null parse result ends this branch with no save or redraw.
            WeatherEntity entity = WeatherUtils.parseWeatherEntity(data);
            if (entity != null) {
                entity.setUpdatedTime(System.currentTimeMillis());

                // With a null key the save is skipped, yet notifyUpdate and the pendingKeys check
                // still run with null.
                if (key != null) {
                    /* Save data to database */
                    ApplicationModules.getInstance().saveWeatherData(context, key, entity);
                }
                // The 1 s delay before redrawing lets the saved data be read by the transparent
                // widgets.
                WidgetUpdater.notifyUpdate(key);
                // delay 1s to share data
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WeatherUtils.updateTransWidget(context);
                    }
                }, 1000L);

                // Clears the failure mark that onError adds for a key with no cached data.
                if (WidgetUpdater.pendingKeys.contains(key)) {
                    WidgetUpdater.pendingKeys.remove(key);
                }
            }
        } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            // On any parse failure the address keeps no geometry, is not saved, shows the
            // txt_advertisement text, and no weather or location is requested again.
            LocationNetwork locationNetwork = parseLocation(data);
            // Built fresh for every response and marked as the current address. On success it is
            // stored under KEY_OBJECT_ADDRESS.
            Address address = new Address();
            address.isCurrentAddress = true;

            try {
                address.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));

                // Save object location to shared preferences
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception e) {
                address.setFormatted_address(getString(R.string.txt_advertisement));
            }
            // The widgets are redrawn first so the detected place appears before its weather
            // arrives.
            WeatherUtils.updateTransWidget(context);
            // request weather
            if (address.getGeometry() != null) refreshWidget(address);
        }
    }

    /**
     * Parses into a JsonObject and then into LocationNetwork. Any exception prints a trace and
     * returns null, which onSuccess turns into the fallback text.
     */
    private LocationNetwork parseLocation(String response) {
        LocationNetwork locationNetwork = null;
        try {
            Gson gson = new Gson();
            JsonObject locationModel = gson.fromJson(response, JsonObject.class);
            Type typeLocationModel = new TypeToken<LocationNetwork>() {
            }.getType();
            locationNetwork = gson.fromJson(locationModel, typeLocationModel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locationNetwork;
    }

    /**
     * Handles only failed weather requests; other request types are ignored.
     */
    @Override
    public void onError(RequestType requestType, int responseCode, String key) {
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {

            // check if widget failed
            WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(context, key);
            // The key is marked as pending only when no cached weather exists for it.
            if (weatherEntity == null) {
                WidgetUpdater.pendingKeys.add(key);
            }

            // Redraws immediately so the widgets can reflect the failure or the cached data.
            WidgetUpdater.notifyUpdate(key);
            WeatherUtils.updateTransWidget(context);
        }
    }

    /**
     * Schedules a widget refresh after the given delay.
     */
    public void scheduleRefresh(long delay) {
        // The handler is made once, bound to this service's handleMessage.
        if (refreshHandler == null) {
            refreshHandler = new Handler(this);
        }
        // Clears any queued refresh so only one is ever pending, and each call restarts the delay.
        refreshHandler.removeMessages(refreshMessageId);
        // handleMessage reads only its what field.
        Message msg = new Message();
        msg.what = refreshMessageId;
        refreshHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Works even when no handler exists yet.
     */
    public void cancelRefresh() {
        if (refreshHandler != null)
            refreshHandler.removeMessages(refreshMessageId);
    }

    /**
     * A refresh message redraws the transparent widgets and queues the next one 30 minutes later,
     * which repeats until cancelRefresh. It always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case refreshMessageId:
                WeatherUtils.updateTransWidget(context);
                // The cycle continues only after onCreate has set context.
                if (context != null) {
                    scheduleRefresh(1800000L);
                }
                break;
            default:
                break;
        }
        return false;
    }
}
