/*
 * Builds view and share intents for the app's store listings. The share text carries the web
 * listing for this package, while rating, the paid edition and the developer's other apps go
 * through open, which tries the store app's scheme first and falls back to the web page.
 */
package com.briviro.asep.radar.live.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.briviro.asep.radar.live.R;

/**
 * Store and share links. Callers include services, so every intent starts a new task.
 */
public class AppLinks {

    private static final String STORE_APP_URL = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    public static void shareApp(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // Uses the web form of the listing, so the text can be opened on a device without the
        // store app.
        send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + ": " + STORE_WEB_URL + context.getPackageName());
        Intent chooser = Intent.createChooser(send, context.getString(R.string.lbl_share_app));
        // The chooser, not the inner send intent, is what gets started, so the flag goes on the
        // chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    /**
     * The paid edition's store page.
     */
    public static void openProVersion(Context context) {
        // Appends ".pro" to this app's package name, e.g. "x.y" becomes "x.y.pro".
        openStorePage(context, context.getPackageName() + ".pro");
    }

    /**
     * The developer's other apps in the store.
     */
    public static void openMoreApps(Context context) {
        String query = "search?q=pub:" + context.getString(R.string.developer_name);
        // The same publisher query goes to both the store scheme and the web address.
        open(context, "market://" + query, "https://play.google.com/store/" + query);
    }

    private static void openStorePage(Context context, String packageName) {
        open(context, STORE_APP_URL + packageName, STORE_WEB_URL + packageName);
    }

    /**
     * Opens the store app, or the store web page where no store app is installed.
     */
    private static void open(Context context, String storeUri, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException leads here; if nothing handles the web address
            // either, that second exception reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
