// Stand-in for Google Play services location (not available here): receives a location from
// FusedLocationApi.requestLocationUpdates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
