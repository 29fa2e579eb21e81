// Stand-in for Google Play services ads (not available here): the banner sizes callers pick from.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * Unlike the library's sizes, these carry no width or height.
     */
    public static final AdSize BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
