// Stand-in for Google Play services maps (not available here): only the listener type the app
// implements.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
