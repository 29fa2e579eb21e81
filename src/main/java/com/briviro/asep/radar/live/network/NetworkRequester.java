/*
 * Issues HTTP GET requests through the application's shared Volley request queue and reports each
 * outcome to a caller-supplied callback. All four methods build the same kind of StringRequest,
 * which decodes the body as UTF-8 and turns off Volley's response cache. They differ in how
 * results reach the caller: a simple success flag plus text, or a RequestCallback2 that gets the
 * request type and a mapped error code. Each method can first cancel queued requests with the same
 * tag, so a newer request replaces older ones for that tag. Callbacks fire when Volley delivers
 * the result, after the method has returned.
 */
package com.briviro.asep.radar.live.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.net.HttpURLConnection;

public class NetworkRequester {

    /**
     * Hands the raw decoded body to the callback unchanged, with no post-processing. On failure it
     * passes false and the error's string form. No retry policy is set, so Volley's default
     * timeout and retries apply.
     */
    public void getWithContext(Context context, String url, final String tag, boolean isCancelAll, final RequestCallback callback) {
        StringRequest requestObject = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (callback != null)
                            callback.onResult(true, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null)
                            callback.onResult(false, String.valueOf(error));
                    }
                }) {
            // Replaces StringRequest's default parsing, which picks the charset from the
            // Content-Type header, so the body is always read as UTF-8.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                String parsed;
                Response<String> stringResponse = null;
                try {
                    parsed = new String(response.data, "UTF-8");
                    stringResponse = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                // Stays null if decoding or cache-header parsing throws, so no success Response is
                // built in that case.
                return stringResponse;
            }
        };

        // Responses are never stored in Volley's cache, so every call goes to the network instead
        // of reusing an earlier answer for the same URL.
        requestObject.setShouldCache(false);

        try {
            // Removes pending requests queued under the same tag before this one is added, so
            // repeated calls with one tag leave only the newest in flight.
            if (isCancelAll)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);

            BaseApplication.getInstance().addToRequestQueue(requestObject, tag);
        } catch (Exception e) {

        }
    }

    /**
     * Runs the body through WeatherUtils.processResponse before the callback sees it, and uses a
     * single 5-second attempt.
     */
    public void getWithCallback(final String url, final String tag, boolean isCancelAll, final RequestCallback callback) {
        StringRequest requestObject = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        response = WeatherUtils.processResponse(response);
                        DebugLog.logd("response: " + response);
                        // A null result from processResponse becomes an empty string, so on
                        // success the callback always gets a non-null value.
                        if (callback != null)
                            callback.onResult(true, response == null ? "" : response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.loge("TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\n" + error);
                        if (callback != null)
                            callback.onResult(true, error);
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                String parsed;
                Response<String> stringResponse = null;
                try {
                    parsed = new String(response.data, "UTF-8");
                    stringResponse = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return stringResponse;
            }
        };

        // Sets a 5000 ms socket timeout, 0 retries and a 0 backoff multiplier, so a slow server
        // fails after one 5-second attempt instead of being retried.
        requestObject.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));

        requestObject.setShouldCache(false);

        try {
            if (isCancelAll)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);

            BaseApplication.getInstance().addToRequestQueue(requestObject, tag);
        } catch (Exception e) {

        }

        // Logs when the request was queued, not when it finished; the response arrives later
        // through the listeners.
        DebugLog.loge("getResponseFromRequestGet TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss"));
    }

    /**
     * Reports through RequestCallback2 and echoes requestType back, so one listener can tell apart
     * several kinds of request. On success the id argument is always an empty string.
     */
    public void getWithListener(final String url, final String tag, boolean isCancelAll, final RequestCallback2 callback, final RequestType requestType) {
        StringRequest requestObject = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        response = WeatherUtils.processResponse(response);
                        DebugLog.logd("response: " + response);

                        if (callback != null)
                            callback.onSuccess(requestType, response, "");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", error.toString());

                        if (callback != null) {
                            // Maps each Volley error class to a numeric code: timeout to 408, no
                            // connection to 201, auth failure to 401, server error to 100, network
                            // error to 102, parse error to 103. NoConnectionError is a subclass of
                            // NetworkError in Volley, so it has to be tested first, or it would
                            // get 102. A VolleyError that matches none of these branches produces
                            // no callback at all.
                            if (error instanceof com.android.volley.TimeoutError) {
                                callback.onError(requestType, HttpURLConnection.HTTP_CLIENT_TIMEOUT, "Network Error");
                            } else if (error instanceof com.android.volley.NoConnectionError) {
                                callback.onError(requestType, HttpURLConnection.HTTP_CREATED, "Network Error");
                            } else if (error instanceof com.android.volley.AuthFailureError) {
                                callback.onError(requestType, HttpURLConnection.HTTP_UNAUTHORIZED, "Network Error");
                            } else if (error instanceof com.android.volley.ServerError) {
                                callback.onError(requestType, 100, "Network Error");
                            } else if (error instanceof com.android.volley.NetworkError) {
                                callback.onError(requestType, 102, "Network Error");
                            } else if (error instanceof com.android.volley.ParseError) {
                                callback.onError(requestType, 103, "Network Error");
                            }
                        }
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                String parsed;
                Response<String> stringResponse = null;
                try {
                    parsed = new String(response.data, "UTF-8");
                    stringResponse = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return stringResponse;
            }
        };

        requestObject.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));

        requestObject.setShouldCache(false);

        try {
            if (isCancelAll)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);

            BaseApplication.getInstance().addToRequestQueue(requestObject, tag);
        } catch (Exception e) {

        }
    }

    /**
     * Works like getWithListener, but passes extraTag back as the third argument of onSuccess, so
     * the caller can match a response to the item it asked for. The error callback does not carry
     * extraTag.
     */
    public void getWithListenerTag(final String url, final String tag, boolean isCancelAll, final RequestCallback2 callback, final RequestType requestType, final String extraTag) {
        StringRequest requestObject = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DebugLog.logd("response: " + WeatherUtils.processResponse(response));

                        if (callback != null)
                            callback.onSuccess(requestType, WeatherUtils.processResponse(response), extraTag);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", error.toString());
                        DebugLog.loge("TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\n" + error);
                        if (callback != null) {
                            if (error instanceof com.android.volley.TimeoutError) {
                                callback.onError(requestType, HttpURLConnection.HTTP_CLIENT_TIMEOUT, "Network Error");
                            } else if (error instanceof com.android.volley.NoConnectionError) {
                                callback.onError(requestType, HttpURLConnection.HTTP_CREATED, "Network Error");
                            } else if (error instanceof com.android.volley.AuthFailureError) {
                                callback.onError(requestType, HttpURLConnection.HTTP_UNAUTHORIZED, "Network Error");
                            } else if (error instanceof com.android.volley.ServerError) {
                                callback.onError(requestType, 100, "Network Error");
                            } else if (error instanceof com.android.volley.NetworkError) {
                                callback.onError(requestType, 102, "Network Error");
                            } else if (error instanceof com.android.volley.ParseError) {
                                callback.onError(requestType, 103, "Network Error");
                            }
                        }
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                String parsed;
                Response<String> stringResponse = null;
                try {
                    parsed = new String(response.data, "UTF-8");
                    stringResponse = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return stringResponse;
            }
        };

        requestObject.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));

        requestObject.setShouldCache(false);

        try {
            if (isCancelAll)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);

            BaseApplication.getInstance().addToRequestQueue(requestObject, tag);

            // Sits inside the try, so it is skipped when queueing throws, unlike the matching log
            // in getWithCallback.
            DebugLog.loge("getResponseFromRequestGet TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss"));
        } catch (Exception e) {

        }
    }
}
