/*
 * Finds the device's location from its IP address in a two-step network flow and reports the
 * outcome to a RequestCallback2 as CURRENT_LOCATION_IP. detectLocation needs a stored API key; if
 * none is stored and none has been requested yet, it runs requestApiKey first. requestApiKey saves
 * the received key and calls detectLocation again. Each step arms its own 10-second timeout
 * Runnable on a Handler, and starting either step removes both pending timeouts, so at most one is
 * armed. The volatile flags are shared between the request callbacks and the timeout tasks, which
 * check them to decide whether a request is still outstanding.
 */
package com.briviro.asep.radar.live.network;

import android.content.Context;
import android.os.Handler;

import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.utility.DebugLog;

public class LocationFinder {

    /**
     * Shared by both steps: 10 * 1000 = 10000 ms.
     */
    private static int timeoutMillis = 10 * 1000;

    /**
     * Set once requestApiKey runs and never cleared in this class, so a key is fetched at most
     * once per instance; later calls with no stored key go straight to the lookup.
     */
    private boolean apiKeyRequested = false;
    private RequestType requestType = RequestType.CURRENT_LOCATION_IP;
    private RequestCallback2 callback;
    private Handler handler;
    private volatile boolean isDetecting = false;
    /**
     * False only while a key request is outstanding; keyTimeoutTask acts only if it is still false
     * when it runs.
     */
    private volatile boolean isKeyReady = true;
    /**
     * False only while the IP lookup is outstanding; networkTimeoutTask acts only if it is still
     * false when it runs.
     */
    private volatile boolean isNetworkReady = true;

    // constructors

    public LocationFinder(RequestCallback2 callback) {
        this.callback = callback;
        // Handler() binds to the Looper of the constructing thread, so the timeouts run on that
        // thread, and that thread must have a Looper.
        handler = new Handler();
    }

    // getters

    public boolean isDetecting() {
        return isDetecting;
    }

    // detection methods

    /**
     * Find current address from current IP</p>
     *
     * @param context Context
     */
    public void detectLocation(final Context context) {
        // A null context returns without calling back, so the caller gets no result at all.
        if (context == null)
            return;

        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);

        // For example, a first call with nothing stored fetches a key and returns here; the key
        // callback later re-enters with the key now saved.
        if (apiKey.isEmpty() && !apiKeyRequested) {
            requestApiKey(context);
            return;
        }

        DebugLog.logd("getAddressFromNetwork");
        // Set before sending so networkTimeoutTask, armed below, sees the lookup as outstanding.
        isNetworkReady = false;
        isDetecting = true;
        String apiUrl = UrlBuilder.buildIpFindUrl(apiKey);
        NetworkRequester networkRequester = new NetworkRequester();
        networkRequester.getWithContext(context, apiUrl, "GET_ADDRESS_FROM_NETWORK",
                true, new RequestCallback() {
                    @Override
                    public void onResult(boolean isSuccess, Object data) {
                        // Both flags and both timeouts are cleared before the result is judged, so
                        // a pending timeout cannot fire after this response.
                        isDetecting = false;
                        isNetworkReady = true;
                        handler.removeCallbacks(networkTimeoutTask);
                        handler.removeCallbacks(keyTimeoutTask);
                        if (isSuccess) {
                            DebugLog.logd("response: " + data);
                            // A success counts only if the text contains "country_code"; anything
                            // else falls through to the -101 error.
                            if (data != null
                                    && !String.valueOf(data).isEmpty()
                                    && String.valueOf(data).contains("country_code")) {
                                callback.onSuccess(requestType, String.valueOf(data), "");
                                return;
                            }
                        }
                        if (callback != null)
                            callback.onError(requestType, -101,
                                    "Detect current location failed.");
                    }
                });
        // Arms the lookup timeout after the request is sent; the catch swallows any Handler
        // failure, and the request then has no timeout.
        try {
            handler.removeCallbacks(networkTimeoutTask);
            handler.removeCallbacks(keyTimeoutTask);
            handler.postDelayed(networkTimeoutTask, timeoutMillis);
        } catch (Exception ignored) {
        }
    }

    // request methods

    private void requestApiKey(final Context context) {
        // Set before sending so keyTimeoutTask sees the key as outstanding and isDetecting covers
        // the whole two-step flow.
        apiKeyRequested = true;
        isKeyReady = false;
        isDetecting = true;
        NetworkRequester networkRequester = new NetworkRequester();
        networkRequester.getWithCallback(UrlBuilder.buildApiKeyUrl(), "REQUEST_TAG_GET_KEY",
                true, new RequestCallback() {
                    @Override
                    public void onResult(boolean isSuccess, Object data) {
                        isKeyReady = true;
                        handler.removeCallbacks(networkTimeoutTask);
                        handler.removeCallbacks(keyTimeoutTask);
                        if (isSuccess) {
                            String result = String.valueOf(data);
                            DebugLog.logd("apiKey received");
                            // Text that is empty or contains "com.android.volley" or "Exception"
                            // counts as a failed key fetch.
                            if (!result.isEmpty()
                                    && !result.contains("com.android.volley")
                                    && !result.contains("Exception")) {
                                // Writes the key only when it differs from the stored one. It then
                                // re-enters detectLocation, which takes the lookup branch because
                                // the key is now present and apiKeyRequested is true.
                                if (!result.equals(PreferenceHelper.getApiKeyFindLocation(context)))
                                    PreferenceHelper.saveApiKeyFindLocation(context, result);
                                detectLocation(context);
                            } else if (callback != null) {
                                isDetecting = false;
                                callback.onError(requestType, -101,
                                        "Detect current location failed.");
                            }
                        } else {
                            isDetecting = false;
                            if (callback != null)
                                callback.onError(requestType, -101,
                                        "Detect current location failed.");
                        }
                    }
                });
        try {
            handler.removeCallbacks(networkTimeoutTask);
            handler.removeCallbacks(keyTimeoutTask);
            // Arms the key timeout; the re-entered detectLocation later replaces it with the
            // lookup timeout.
            handler.postDelayed(keyTimeoutTask, timeoutMillis);
        } catch (Exception ignored) {
        }
    }

    // timeout tasks

    Runnable networkTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!isNetworkReady) {
                isDetecting = false;
                DebugLog.loge("Cancel get location from network");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                if (callback != null)
                    callback.onError(requestType, -101,
                            "Detect current location failed.");
            }
        }
    };

    /**
     * Same guard for the key step: if isKeyReady is still false after 10 seconds, it cancels the
     * REQUEST_TAG_GET_KEY requests and reports -101.
     */
    Runnable keyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!isKeyReady) {
                isDetecting = false;
                DebugLog.loge("Cancel get API key");
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                if (callback != null)
                    callback.onError(requestType, -101,
                            "Detect current location failed.");
            }
        }
    };
}
