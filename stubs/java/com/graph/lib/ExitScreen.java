// Stand-in for the maker's unpublished promo exit screen com.graph.lib.ExitScreen (not available
// here): never shows, so show answers false and the app's own exit dialog runs.
package com.graph.lib;

import android.app.Activity;

public class ExitScreen {

    private static boolean finished = false;

    public static boolean show(Activity activity, int type, Object config, String tag) {
        return false;
    }

    public static boolean isFinished() {
        return finished;
    }

    public static void setFinished(boolean value) {
        finished = value;
    }
}
