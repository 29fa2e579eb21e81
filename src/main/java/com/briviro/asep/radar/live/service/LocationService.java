/*
 * Keeps the device's current address up to date in the background. A start command connects a
 * Google Play services client, which asks the fused location provider for one high-accuracy fix
 * and passes it to FetchAddressIntentService along with an AddressReceiver. If that service
 * reports failure or an empty address, the code falls back to a Volley reverse-geocode request
 * whose JSON reply is parsed with Gson. A successful path saves an Address under
 * "KEY_OBJECT_ADDRESS", sends the location-service broadcast and refreshes the ongoing
 * notification. The location field and the addressPending flag are shared by these callbacks, and
 * a provider-change receiver reconnects when GPS is switched on.
 */
package com.briviro.asep.radar.live.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.models.GeoPlace;
import com.briviro.asep.radar.live.models.address.AddressLocation;
import com.briviro.asep.radar.live.models.address.Components;
import com.briviro.asep.radar.live.models.address.CurrentLocation;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.models.location.Geometry;
import com.briviro.asep.radar.live.network.UrlBuilder;
import com.briviro.asep.radar.live.network.RequestCallback2;
import com.briviro.asep.radar.live.network.RequestType;
import com.briviro.asep.radar.live.network.NetworkRequester;
import com.briviro.asep.radar.live.util.AddressStore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LocationService extends Service implements Response.ErrorListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, LocationSource.OnLocationChangedListener, RequestCallback2 {

    /**
     * Stays null when Play services are not reported as available; connectClient tries to build it
     * again before each connect.
     */
    private GoogleApiClient apiClient;
    private Context context;
    private AddressReceiver resultReceiver;
    /**
     * Set by startAddressFetch and cleared when AddressReceiver gets any result, so onConnected
     * can restart a lookup that had not answered before the client reconnected.
     */
    protected boolean addressPending = false;
    /**
     * Last non-null fix from the fused provider; read by startFetchService and by both geocoding
     * paths to build the saved geometry.
     */
    protected Location location;


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // A Handler created in onCreate is bound to the service's main thread, so
        // AddressReceiver.onReceiveResult runs there as well.
        resultReceiver = new AddressReceiver(new Handler());
        buildApiClient();
        // Fires whenever a location provider is switched on or off; the matching unregister is in
        // onDestroy.
        registerReceiver(providerReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    /**
     * Builds the client but does not connect it. If the availability check or the builder throws,
     * the location-service broadcast is sent and the client stays null.
     */
    protected synchronized void buildApiClient() {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception e) {
            sendBroadcast(new Intent("com.droidteam.weather.location.service"));
        }
    }

    private void connectClient() {
        // A connected client is dropped first so that connect() opens a new connection, which
        // calls onConnected again and issues a fresh single-update request.
        disconnectClient();
        if (apiClient == null) {
            buildApiClient();
        }
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    private void disconnectClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With GPS on, a reconnect gets a new fix; otherwise the address for the last stored
            // fix is looked up again, which does nothing if no fix has arrived yet.
            if (isGpsEnabled()) {
                connectClient();
            } else {
                refreshAddress();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command reconnects, so each startService call leads to one new location
        // request.
        connectClient();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(providerReceiver);
        disconnectClient();
        super.onDestroy();

    }

    @Override
    public void onConnected(Bundle bundle) {
        if (context != null) {
            try {
                if (hasLocationPermission(context)) {
                    LocationRequest locationRequest = LocationRequest.create();
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    locationRequest.setInterval(10000);
                    locationRequest.setFastestInterval(1000);
                    // setNumUpdates(1) ends the request after the first fix, which arrives at
                    // onLocationChanged; the 10 s and 1 s intervals only shape how that one fix is
                    // delivered.
                    locationRequest.setNumUpdates(1);
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
                } else {
                    DebugLog.loge("Location permission not granted");
                }
                // Runs even when permission is missing, reusing the stored location for a lookup
                // that was started earlier and never answered.
                if (addressPending) {
                    startAddressFetch();
                }
            } catch (Exception ex) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return fineLocation == PackageManager.PERMISSION_GRANTED && coarseLocation == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects the same client right away after a suspension.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        disconnectClient();
        // The broadcast goes out without a new address being saved, so receivers are signalled but
        // read whatever address was stored before.
        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored, so the previous location stays in use.
        if (location != null) {
            this.location = location;
            startAddressFetch();
        }
    }

    private void refreshAddress() {
        if (location != null) {
            startAddressFetch();
        }
    }

    /**
     * Only the GPS provider is checked, so a device with just network location enabled counts as
     * off; any exception also leaves the result false.
     */
    public boolean isGpsEnabled() {
        boolean gpsEnabled = false;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        return gpsEnabled;
    }


    private void fetchAddress(double lat, double lng) {
        try {
            // Without a network nothing is sent and no broadcast follows; otherwise the reply
            // comes back to onSuccess or onError tagged RequestType.ADDRESS_DETAILS.
            if (WeatherUtils.isNetworkAvailable(this)) {
                new NetworkRequester().getWithListener(UrlBuilder.buildReverseGeocodeUrl(lat, lng), "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        sendUpdateBroadcast();
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String requestTag) {
        // Only the first result is used. The saved Address carries the full formatted address
        // unless the full-address setting is off, in which case the short "region, country" text
        // replaces it; the GeoPlace keeps both forms.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            if (response != null && !response.isEmpty()) {
                CurrentLocation currentLocation = parseAddress(response);
                // An unparsable reply or an empty result list sends the broadcast without saving
                // anything; a null or empty response sends nothing at all.
                if (currentLocation != null && !currentLocation.getResults().isEmpty()) {
                    try {
                        String formatted_address = currentLocation.getResults().get(0).getFormatted_address();
                        String short_address = formatAddress(currentLocation.getResults().get(0));
                        if (!WeatherUtils.isFullAddressEnabled(context)) {
                            formatted_address = short_address;
                        }
                        Address address = new Address();
                        Geometry geometry = new Geometry(new com.briviro.asep.radar.live.models.location.Location(location.getLatitude(), location.getLongitude()));
                        address.setFormatted_address(formatted_address);
                        address.setGeometry(geometry);
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
                        refreshNotification();
                        WeatherUtils.onLocationUpdated(context);
                        // "#.####" keeps at most four decimals and drops trailing zeros, in the
                        // default locale's format: 21.028511 becomes "21.0285" and 105.8 stays
                        // "105.8".
                        DecimalFormat df = new DecimalFormat("#.####");
                        GeoPlace geoPlace = new GeoPlace();
                        geoPlace.latitude = df.format(location.getLatitude());
                        geoPlace.longitude = df.format(location.getLongitude());
                        geoPlace.full_address_name = formatted_address;
                        geoPlace.short_address_name = short_address;
                        AddressStore.saveGeoPlace(this, geoPlace);

                    } catch (Exception ex) {
                    }
                } else {
                    sendBroadcast(new Intent("com.droidteam.weather.location.service"));
                }
            }
        }
    }

    /**
     * Joins the long names of components typed administrative_area_level_1 or country, in their
     * listed order, with ", " between them; for example a city, "California" (level 1) and "United
     * States" (country) give "California, United States". If neither type appears the result is
     * "", and the full formatted address is returned only when reading the components throws.
     */
    private String formatAddress(AddressLocation addressLocation) {
        if (addressLocation == null) {
            return "";
        }
        try {
            StringBuilder shortAddressBuilder = new StringBuilder();
            ArrayList<Components> addressComponents = addressLocation.address_components;
            for (int i = 0; i < addressComponents.size(); i++) {
                if (addressComponents.get(i).types.contains("administrative_area_level_1")) {
                    shortAddressBuilder.append(shortAddressBuilder.length() > 0 ? ", " : "").append(addressComponents.get(i).long_name);
                }
                if (addressComponents.get(i).types.contains("country")) {
                    shortAddressBuilder.append(shortAddressBuilder.length() > 0 ? ", " : "").append(addressComponents.get(i).long_name);
                }
            }
            return shortAddressBuilder.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return addressLocation.getFormatted_address();
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMessage) {
        // Errors for other request types are ignored.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            sendUpdateBroadcast();
        }
    }

    private void sendUpdateBroadcast() {
        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
    }


    /**
     * Parses to a JsonObject first and then maps it onto CurrentLocation; any parse error returns
     * null, which onSuccess handles like an empty result.
     */
    private CurrentLocation parseAddress(String result) {
        CurrentLocation currentLocation = null;
        try {
            Gson gson = new Gson();
            JsonObject object = gson.fromJson(result, JsonObject.class);
            currentLocation = gson.fromJson(object, new TypeToken<CurrentLocation>() {
            }.getType());

        } catch (Exception e) {
        }
        return currentLocation;
    }


    /**
     * The flag is raised before the service starts, so if startService throws, the next
     * onConnected tries again.
     */
    public void startAddressFetch() {
        addressPending = true;
        startFetchService();
    }


    protected void startFetchService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            // The receiver and the current fix travel as extras; results come back to
            // AddressReceiver on the main thread.
            intent.putExtra("com.briviro.asep.radar.live.RECEIVER", resultReceiver);
            intent.putExtra("com.briviro.asep.radar.live.LOCATION_DATA_EXTRA", location);
            context.startService(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Receives FetchAddressIntentService's answer. A result code of 0 with non-empty text is saved
     * directly, and every other outcome falls back to the network reverse geocode.
     */
    class AddressReceiver extends ResultReceiver {

        /**
         * Create a new ResultReceive to receive results.  Your
         * {@link #onReceiveResult} method will be called from the thread running
         * <var>handler</var> if given, or from an arbitrary thread if null.
         */
        public AddressReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared before any check, so a result dropped below still ends the pending state.
            addressPending = false;
            String addressOutput = resultData.getString("com.briviro.asep.radar.live.RESULT_DATA_KEY");
            // With no stored fix there are no coordinates to save or to geocode, so the result is
            // ignored.
            if (location == null) {
                return;
            }
            if (resultCode == 0) {
                if (addressOutput != null && !addressOutput.isEmpty()) {
                    // This path saves only the address text and geometry; unlike onSuccess it
                    // stores no GeoPlace and ignores the full-address setting.
                    Address address = new Address();
                    address.setFormatted_address(addressOutput);
                    address.setGeometry(new Geometry(new com.briviro.asep.radar.live.models.location.Location(location.getLatitude(), location.getLongitude())));
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                    sendBroadcast(new Intent("com.droidteam.weather.location.service"));
                    refreshNotification();
                } else {
                    fetchAddress(location.getLatitude(), location.getLongitude());
                }
            } else {
                DebugLog.loge("ERROR: " + addressOutput);
                fetchAddress(location.getLatitude(), location.getLongitude());
            }
        }
    }

    /**
     * The notification is rescheduled only when the "KEY_NOTIFICATION_ONGOING" preference is true.
     */
    public void refreshNotification() {
        WeatherUtils.onLocationUpdated(this);
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            scheduleNotification();
        }
    }

    private void scheduleNotification() {
        Intent intent = new Intent(this, NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for NotificationService with
        // request code 0, so repeated calls keep a single alarm.
        PendingIntent pintent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // First fires now, then every 30 minutes; RTC_WAKEUP wakes the device for it.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pintent);
        // Also starts NotificationService directly, besides the alarm's first firing.
        startService(new Intent(this, NotificationService.class));
    }
}
