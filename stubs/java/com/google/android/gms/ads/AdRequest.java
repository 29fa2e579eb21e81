// Stand-in for Google Play services ads (not available here): an ad request; the stand-in never
// fills one, so every load ends with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
