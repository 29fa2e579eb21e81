// Stand-in for the maker's unpublished promo/ad loader com.graph.lib.GraphLoader (not available
// here): loads nothing.
package com.graph.lib;

import android.app.Activity;

public class GraphLoader {

    public static void init(Activity activity) {
    }
}
