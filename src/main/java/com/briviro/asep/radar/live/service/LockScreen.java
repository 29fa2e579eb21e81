/*
 * Builds the weather lock screen from two windows added through the WindowManager: an empty
 * zero-size view and the inflated full-screen layout. onCreate first checks overlay permission,
 * and without it opens the settings screen and stops. Otherwise it binds the views, shows weather
 * cached under "KEY_ADD_DATABASE_WEATHER", then loads data for the first saved address. The local
 * store is used when its data is under 15 minutes old, and the network otherwise. Every non-null
 * WeatherEntity rebuilds the pager adapter, and the page index decides whether a left or right
 * swipe unlocks.
 */
package com.briviro.asep.radar.live.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briviro.asep.radar.live.MainActivity;
import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.adapter.LockScreenAdapter;
import com.briviro.asep.radar.live.util.AppLinks;
import com.briviro.asep.radar.live.util.ContextHelper;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.database.ApplicationModules;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.models.weather.WeatherEntity;
import com.briviro.asep.radar.live.network.BaseApplication;
import com.briviro.asep.radar.live.network.RequestCallback2;
import com.briviro.asep.radar.live.network.RequestType;
import com.briviro.asep.radar.live.network.WeatherLoader;
import com.briviro.asep.radar.live.weather.CirclePageIndicatorLockScreen;
import com.briviro.asep.radar.live.weather.ActionListener;
import com.briviro.asep.radar.live.weather.UnlockListener;
import com.briviro.asep.radar.live.weather.kenburnsview.KenBurnsView;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

/**
 * Service that draws the weather lock screen as a full-screen overlay window. It shows cached
 * weather first, then refreshes it. Unlock buttons, swipes and onUnlock() all remove the window
 * through onDestroy.
 */
public class LockScreen extends Service implements Response.ErrorListener, LockScreenAdapter.Callback, RequestCallback2, ActionListener, UnlockListener {

    private KenBurnsView background;
    private ViewPager viewPager;
    private LockScreenAdapter pagerAdapter;
    private CirclePageIndicatorLockScreen pageIndicator;
    private SwipeRefreshLayout refreshLayout;
    private SwipeLayout swipeLayout;
    /**
     * Starts as an empty Address so it is never null; loadWeather replaces it with the first saved
     * address, and onSuccess saves fetched weather under its coordinates.
     */
    private Address address = new Address();
    /**
     * Latest entity shown, coming from the preference cache, the local store or a network reply; a
     * failed parse in onSuccess sets it to null.
     */
    private WeatherEntity weather;
    private WindowManager windowManager;
    private Context context;
    private ContextHelper contextHelper;
    /**
     * overlayView becomes its own zero-size window and rootView holds the inflated layout;
     * onDestroy removes both.
     */
    private View overlayView, rootView;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On API 23 and later, drawing overlays needs user approval. Without it, the settings screen
     * for this package opens (NEW_TASK, since a service has no task) and false leads onCreate to
     * stop. With it, the windows are added here, so overlayView, rootView and windowManager must
     * exist before this is called.
     */
    public boolean checkOverlayPermission() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                granted = false;
            } else {
                addOverlayViews();
            }
        } else {
            addOverlayViews();
        }
        return granted;
    }

    public void addOverlayViews() {
        // A 0×0 TYPE_SYSTEM_OVERLAY window that takes no focus and lets touches outside it reach
        // the windows behind.
        final WindowManager.LayoutParams localParams = new WindowManager.LayoutParams(0, 0,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        WindowManager manager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        manager.addView(overlayView, localParams);

        // Full-screen TYPE_SYSTEM_ALERT window holding the layout; FLAG_WATCH_OUTSIDE_TOUCH
        // reports outside touches as ACTION_OUTSIDE, and without FLAG_NOT_FOCUSABLE this window
        // can take focus.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(rootView, params);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        contextHelper = new ContextHelper(context);
        overlayView = new View(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent because it becomes a window root rather than a child view.
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_lock_screen, null);
        if (checkOverlayPermission()) {
            // Views must be bound before showWeather and loadWeather, which both use them.
            bindViews();
            // Shown at once even if stale; when nothing is cached the value is null and
            // showWeather builds an empty adapter.
            weather = PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", new TypeToken<WeatherEntity>() {
            }.getType(), context);
            showWeather(weather);
            loadWeather();
            int currentApiVersion = Build.VERSION.SDK_INT;
            // Below Honeycomb no flags are set. From ICS on, the layout extends under the system
            // bars and the navigation bar is hidden, with sticky immersive mode letting the bars
            // reappear only briefly after an edge swipe.
            if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB && currentApiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rootView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {
            stopSelf();
        }
    }

    private void bindViews() {
        swipeLayout = rootView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = rootView.findViewById(R.id.viewpager_lock_screen);
        background = rootView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = rootView.findViewById(R.id.indicator_lock);
        final float density = getResources().getDisplayMetrics().density;
        // A radius of 5 dp in pixels; a density of 3.0 gives 15 px.
        pageIndicator.setRadius(5 * density);
        // The pull gesture is off, but the spinner is still driven by setRefreshing during loads.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWeather();
            }
        });

        // Prevent from scrolling weather views
        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Page 0 is shown first, so the left swipe is the starting unlock direction.
        enableLeftSwipe();
    }

    private void enableLeftSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Dragging from the left edge pulls img_background out; only this direction is enabled.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    private void enableRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    private void updateSwipeMode() {
        // Page 0 unlocks with a left swipe and page 1 with a right swipe; any other page leaves
        // the current mode unchanged.
        if (viewPager.getCurrentItem() == 0)
            enableLeftSwipe();
        else if (viewPager.getCurrentItem() == 1)
            enableRightSwipe();
    }

    private void loadWeather() {
        refreshLayout.setRefreshing(true);
        // If no address is saved, the previous value stays, which is the empty Address on first
        // load and so skips the fetch.
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses != null && !addresses.isEmpty()) {
            address = addresses.get(0);
        }
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double latitude = address.getGeometry().getLocation().getLat();
            double longitude = address.getGeometry().getLocation().getLng();
            if (WeatherUtils.isNetworkAvailable(this)) {
                weather = ApplicationModules.getInstance().getWeatherData(this, latitude, longitude);
                // The limit is 15 × 60 × 1000 = 900000 ms: data updated 10 minutes ago (600000 ms)
                // is shown from the store, while data from 20 minutes ago goes to the network.
                if (weather != null
                        && (System.currentTimeMillis() - weather.getUpdatedTime()) < 15 * 60 * 1000) {
                    DebugLog.loge("\n" + "Use data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    showWeather(weather);
                    refreshLayout.setRefreshing(false);
                } else {
                    // The reply comes back to onSuccess or onError tagged
                    // RequestType.LOCK_WEATHER, and those turn the spinner off.
                    new WeatherLoader(RequestType.LOCK_WEATHER, this).fetchWeatherIfStaleHalfHour(latitude, longitude, 0);
                }
            } else {
                // Without a network the weather already shown is kept.
                Toast.makeText(this, getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                refreshLayout.setRefreshing(false);
            }
        } else {
            refreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onAction(View view, boolean isChecking) {
        // Each case that closes the lock screen removes its windows before moving on, so the
        // full-screen alert window is gone before the share or rate screen opens.
        switch (view.getId()) {
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                AppLinks.shareApp(context);
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                AppLinks.rateApp(context);
                break;
            case R.id.iv_camera_lock:
                // If the app is not running it is started from its launch intent. If it runs with
                // no visible activity, the current MainActivity is finished and a new one starts
                // in a cleared task. If it is visible, nothing is launched and the screen just
                // unlocks.
                if (!WeatherUtils.isAppRunning(context, "com.briviro.asep.radar.live")) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.briviro.asep.radar.live");
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);
                    }
                } else {
                    if (!BaseApplication.isActivityVisible()) {
                        MainActivity.getInstance().finish();
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
            case R.id.tvDoneLock:
                // Closes and sends the unlock broadcast only when the "KEY_LOCK_SCREEN" preference
                // is false; otherwise the tap does nothing.
                if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    stopSelf();
                    onDestroy();
                    sendBroadcast(new Intent("com.briviro.asep.radar.live.unlock"));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // removeView throws when the views were never attached, as when overlay permission was
            // missing; the catch absorbs that.
            if (rootView != null && windowManager != null) {
                windowManager.removeView(rootView);
                windowManager.removeView(overlayView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // pagerAdapter is still null when the views were never bound; the catch covers that
            // case too.
            pagerAdapter.unregisterTimeTick();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String requestTag) {
        if (requestType.equals(RequestType.LOCK_WEATHER)) {
            refreshLayout.setRefreshing(false);
            weather = WeatherUtils.parseWeatherEntity(response);
            if (weather != null) {
                // Stamped with the current time so the next loadWeather within 15 minutes reads
                // this copy from the store.
                weather.setUpdatedTime(System.currentTimeMillis());
                // Requests are only sent once this address has coordinates, so its geometry is
                // available for the save.
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(this, address.getGeometry().getLocation().getLat(),
                            address.getGeometry().getLocation().getLng(), weather);
                }
                showWeather(weather);
            }
            refreshLayout.setRefreshing(false);
        }
    }

    private void showWeather(WeatherEntity weather) {
        if (weather != null) {
            // The background image follows the icon of the current conditions.
            background.setImageResource(WeatherUtils.getBackgroundResource(weather.getCurrently().getIcon()));
            String title = weather.getAddressFormatted();
            // The adapter binds its weather only when it is built, so new weather gets a new
            // adapter; the old one's clock receiver is released first.
            if (pagerAdapter != null) {
                pagerAdapter.unregisterTimeTick();
            }
            pagerAdapter = new LockScreenAdapter(this, weather, title, this, this, this, contextHelper, viewPager);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
        } else {
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenAdapter(this, null, null, this, this, this, contextHelper, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        }
        pagerAdapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // enable slide to unlock right/left
                updateSwipeMode();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {
            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {
                // onOpen closes the lock screen by the same path as the unlock button.
                onUnlock();
            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {

            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {
                // Restores full opacity when a partial drag springs back.
                viewPager.setAlpha(1.0f);
            }

            @Override
            public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {
                // Fades the pages with the drag distance: offset 0 gives alpha 1, 150 px gives 0.5
                // and 300 px gives 0.
                viewPager.setAlpha((300 - Math.abs(leftOffset)) / (float) 300);
            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {

            }
        });
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        // A failed request only stops the spinner; the weather on screen is unchanged.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMessage) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onInteraction() {
        // Stops the pager's parents, including the swipe layout, from taking over the gesture a
        // child view is handling.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onUnlock() {
        // Ends the service and removes both windows, the same as the unlock button.
        stopSelf();
        onDestroy();
    }
}
