// Stand-in for Google Play services ads (not available here): a native express ad view, filled
// no more than the banner it extends.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}
