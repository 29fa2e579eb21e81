/*
 * Application class that owns the app-wide Volley request queue and keeps a static reference to
 * itself. Code without a Context, such as the LocationFinder and WeatherLoader timeouts, can reach
 * the queue through it and cancel requests by tag. It also holds a static visibility flag that
 * callers set through activityResumed and activityPaused.
 */
package com.briviro.asep.radar.live.network;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class BaseApplication extends MultiDexApplication {

	public static final String TAG = BaseApplication.class.getSimpleName();
	private RequestQueue requestQueue;
	private static BaseApplication instance;

	/**
	 * Changes only through the two static methods below; no lifecycle callback in this class
	 * updates it.
	 */
	private static boolean activityVisible;
	public static boolean isActivityVisible() {
		return BaseApplication.activityVisible;
	}
	public static void activityResumed() {
		BaseApplication.activityVisible = true;
	}
	public static void activityPaused() {
		BaseApplication.activityVisible = false;
	}

	public static synchronized BaseApplication getInstance() {
		if(instance == null)
			instance = new BaseApplication();
		return instance;
	}

	public RequestQueue getRequestQueue() {
		// Built once, on first use, with the application context.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return requestQueue;
	}
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored here so getInstance returns the running application.
		instance = this;
		MultiDex.install(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
