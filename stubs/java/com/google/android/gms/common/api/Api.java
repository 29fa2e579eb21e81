// Stand-in for Google Play services common (not available here): names an API a client is built
// for.
package com.google.android.gms.common.api;

public final class Api {
}
