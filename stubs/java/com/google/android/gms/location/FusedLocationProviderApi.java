// Stand-in for Google Play services location (not available here): the fused provider hands on
// the device's last known location from android.location.LocationManager (GPS, then network,
// then passive provider) to the listener, once, on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    // The caller holds the location permission; without it LocationManager throws SecurityException.
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location found = null;
        for (String provider : PROVIDERS) {
            found = manager.getLastKnownLocation(provider);
            if (found != null) break;
        }
        // With no cached fix, the listener is never called, and with a fix it is called at most
        // once; Play services waits for fresh fixes and keeps sending them as the request sets.
        if (found == null) return;

        final Location location = found;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Updates stop when the client disconnects.
                if (client.isConnected()) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
