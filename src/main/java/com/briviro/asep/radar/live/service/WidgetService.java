/*
 * Keeps home-screen widgets current while the service runs. onCreate sets up a location finder, a
 * weather loader that calls back into this service, a refresh message sent every 30 minutes, and a
 * minute-tick receiver that redraws the widgets. A start intent carrying WIDGET_REFRESH and an
 * Address leads to refreshWidget. refreshWidget either starts location detection or uses cached
 * weather under 30 minutes old, and otherwise requests new weather. onSuccess and onError store
 * results, update WidgetUpdater's keys and pendingKeys, and redraw through
 * WeatherUtils.updateWidget. The context field is assigned in onCreate, so each other method
 * relies on onCreate having run.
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
 * Acts as the Handler callback for the periodic refresh and as the request callback for the loader
 * and location results.
 */
public class WidgetService extends Service implements Handler.Callback, RequestCallback2 {

    /**
     * It is built with this service. onSuccess handles CURRENT_LOCATION_IP responses, which turn a
     * detected place into a current address.
     */
    private LocationFinder locationFinder;
    /**
     * Set to this service in onCreate. The clock receiver and the delayed runnables use it, and
     * handleMessage reschedules only while it is non-null.
     */
    private Context context;

    /**
     * refresh data & handle message
     */
    private final int refreshMessageId = 22;
    /**
     * Created lazily by scheduleRefresh on the calling thread. onCreate makes the first call, so
     * the handler uses that thread's looper.
     */
    private Handler refreshHandler;
    /**
     * Created with this service as callback, so weather results arrive in onSuccess and onError.
     */
    private WeatherLoader weatherLoader;

    /**
     * Receives ACTION_TIME_TICK once a minute, which keeps the widget clock current between
     * weather refreshes.
     */
    private BroadcastReceiver clockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.logd("Refresh clock");
            // Uses the service's own context rather than the receiver's parameter.
            WeatherUtils.updateWidget(WidgetService.this.context);
        }
    };

    /**
     * The 30-minute cycle is scheduled before the receiver is registered, so a registration
     * failure, which is only logged, does not stop periodic refreshes.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        locationFinder = new LocationFinder(this);
        weatherLoader = new WeatherLoader(this);
        // 1800000 ms is 30 minutes.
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
     * Only intents whose extras contain WIDGET_REFRESH trigger work; any other start, including a
     * null intent, just returns the default result.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            try {
                Bundle extras = intent.getExtras();
                if (extras.containsKey("WIDGET_REFRESH")) {
                    // If ADDRESS_ENTITY is missing or not an Address, the exception from the next
                    // lines lands in the catch, and no refresh happens.
                    Address address = (Address) extras.getSerializable("ADDRESS_ENTITY");
                    DebugLog.logd("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
                    refreshWidget(address);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }

        }
        // The restart behaviour is left to the base Service default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }

    /**
     * Be sure to cancel the refresh timer before destroying
     * the service.
     */
    @Override
    public void onDestroy() {
        // Removes the pending refresh message so that handleMessage does not run after the service
        // is gone.
        cancelRefresh();
        // This is guarded because the receiver may never have been registered if onCreate's
        // registration threw.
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


        // A null address is ignored.
        if (address != null) {
            DebugLog.logd("address_id: " + address.getFormatted_address());

            // only refresh weather when screen is on
            boolean isScreenOn = true;
            // Defaults to true, so a PowerManager failure still allows the refresh.
            try {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // isInteractive is used from API 21; older releases use isScreenOn.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    isScreenOn = powerManager.isInteractive();
                } else {
                    isScreenOn = powerManager.isScreenOn();
                }

            } catch (Exception e) {
            }

            // With the screen off nothing is fetched or redrawn here; the next periodic or manual
            // refresh tries again.
            if (isScreenOn) {
                // A current-location address without coordinates starts detection instead of a
                // weather request. A detected place then returns to this method through onSuccess.
                if (address.isCurrentAddress && address.getGeometry() == null) {
                    locationFinder.detectLocation(context);

                    /*
                     * Start location service to detect city
                     */
                    if (LockScreenHelper.getInstance().isLocationRequired(context)) {
                        // LocationService starts only when LockScreenHelper reports that location
                        // is required.
                        Intent detectLocationCity = new Intent(context, LocationService.class);
                        context.startService(detectLocationCity);
                    }
                } else {
                    // This branch expects geometry and location to be present.
                    double latitude = address.getGeometry().getLocation().getLat();
                    double longitude = address.getGeometry().getLocation().getLng();
                    // The cache is read before the zero check, and the check discards it.
                    WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(context, latitude, longitude);


                    // A latitude or longitude of exactly 0.0 ends the refresh with no request and
                    // no redraw.
                    if (latitude == 0.0 || longitude == 0.0)
                        return;

                    // Cached weather under 1800000 ms (30 minutes) old is reused. For example,
                    // data from 20 minutes ago skips the network, while data from 40 minutes ago
                    // is requested again.
                    if (weatherEntity != null &&
                            (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 1800000L) {
                        // update location
                        WidgetUpdater.notifyUpdate(WeatherUtils.getLocationKey(latitude, longitude));

                        // delay 1s to share data
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WeatherUtils.updateWidget(context);
                            }
                        }, 1000L);

                    } else {
                        // The key joins the coordinates with a comma; for example, 21.03 and
                        // 105.85 give "21.03,105.85".
                        weatherLoader.setRequestKey(latitude + "," + longitude);
                        weatherLoader.fetchWeatherIfStaleHalfHour(latitude, longitude, 0L);
                    }

                }
            }
        }
    }

    /**
     * WEATHER_REQUEST results are stored and drawn. CURRENT_LOCATION_IP results become the current
     * address and then lead to a weather request.
     */
    @Override
    public void onSuccess(RequestType requestType, String data, String key) {
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            // A failed parse gives null, and then nothing is saved, notified or redrawn.
            WeatherEntity entity = WeatherUtils.parseWeatherEntity(data);
            if (entity != null) {
                entity.setUpdatedTime(System.currentTimeMillis());

                // A null key skips the save, but the key is still passed to notifyUpdate and
                // checked against pendingKeys.
                if (key != null) {
                    /* Save data to database */
                    ApplicationModules.getInstance().saveWeatherData(context, key, entity);
                }
                // The redraw is delayed by 1 s after notifyUpdate, so the saved data is in place
                // before the widgets read it.
                WidgetUpdater.notifyUpdate(key);
                // delay 1s to share data
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WeatherUtils.updateWidget(context);
                    }
                }, 1000L);

                // Clears an earlier failure mark recorded by onError for this key.
                if (WidgetUpdater.pendingKeys.contains(key)) {
                    WidgetUpdater.pendingKeys.remove(key);
                }
            }
        } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            // If parsing fails, the address gets the txt_advertisement text and no geometry, is
            // not saved, and no weather is requested for it, so no new detection starts.
            LocationNetwork locationNetwork = parseLocation(data);
            // A new current address is built on each response. If detection succeeded it is saved
            // under KEY_OBJECT_ADDRESS, which NotificationService also reads.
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
            // The widgets are redrawn before the weather request, so the new place name appears
            // first.
            WeatherUtils.updateWidget(context);
            // request weather
            if (address.getGeometry() != null) refreshWidget(address);
        }
    }

    /**
     * Parses in two steps, first to a JsonObject and then to LocationNetwork. Any exception, such
     * as malformed JSON, is printed and null is returned.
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
     * Only weather failures are handled; failed location requests are ignored.
     */
    @Override
    public void onError(RequestType requestType, int responseCode, String key) {
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {

            // check if widget failed
            WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(context, key);
            // The key is marked as failed only when nothing is cached under it, so a widget with
            // older data keeps showing that data.
            if (weatherEntity == null) {
                WidgetUpdater.pendingKeys.add(key);
            }

            // Redraws at once, without the 1 s delay used on success.
            WidgetUpdater.notifyUpdate(key);
            WeatherUtils.updateWidget(context);
        }
    }

    /**
     * Schedules a widget refresh after the given delay.
     */
    public void scheduleRefresh(long delay) {
        // The handler is created once and reused, and it delivers messages to handleMessage.
        if (refreshHandler == null) {
            refreshHandler = new Handler(this);
        }
        // Removing any queued refresh keeps at most one pending, so repeated calls restart the
        // countdown instead of stacking messages.
        refreshHandler.removeMessages(refreshMessageId);
        // Its what field is the only thing handleMessage checks.
        Message msg = new Message();
        msg.what = refreshMessageId;
        refreshHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Safe to call before scheduleRefresh has run, since the handler may still be null.
     */
    public void cancelRefresh() {
        if (refreshHandler != null)
            refreshHandler.removeMessages(refreshMessageId);
    }

    /**
     * Each refresh message redraws the widgets and queues the next one 30 minutes later, which
     * forms a repeating cycle until cancelRefresh runs. It returns false, but messages here have
     * no other handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case refreshMessageId:
                WeatherUtils.updateWidget(context);
                // Rescheduling depends on context, which onCreate sets.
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
