// Stand-in for Google Play services common (not available here): the result code of a
// Play services check or connection.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
