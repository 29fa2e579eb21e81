/*
 * Runs the home screen of a weather app: a pager of saved addresses with an advertisement entry
 * kept at the end, a navigation drawer, a toolbar title, and buttons for the current location, the
 * lock screen and a gift ad. Addresses reach the screen three ways: the location service's
 * broadcast into addressReceiver, the IP lookup answer in onSuccess, and results from
 * MyLocationActivity or RadarActivity in onActivityResult. Each path refills addressList, runs
 * ensureAdInList, then builds or refreshes the pager. The flags locationRequested and hasWidget
 * decide which page is shown after a refresh. Five receivers registered in onCreate are
 * unregistered in onDestroy.
 */
package com.briviro.asep.radar.live;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.briviro.asep.radar.live.activities.ActivityContextProvider;
import com.briviro.asep.radar.live.activities.MyLocationActivity;
import com.briviro.asep.radar.live.activities.radar.RadarActivity;
import com.briviro.asep.radar.live.adapter.WeatherPagerAdapter;
import com.briviro.asep.radar.live.database.ApplicationModules;
import com.briviro.asep.radar.live.database.Preference;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.fragments.HourlyWeatherFragment;
import com.briviro.asep.radar.live.fragments.HourlyWeatherFragment2;
import com.briviro.asep.radar.live.fragments.NavigationDrawerFragment;
import com.briviro.asep.radar.live.fragments.WeatherDayFragment;
import com.briviro.asep.radar.live.models.FamousCity;
import com.briviro.asep.radar.live.models.LocationNetwork;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.models.location.Geometry;
import com.briviro.asep.radar.live.models.location.Location;
import com.briviro.asep.radar.live.network.BaseApplication;
import com.briviro.asep.radar.live.network.LocationFinder;
import com.briviro.asep.radar.live.network.RequestType;
import com.briviro.asep.radar.live.service.LocationService;
import com.briviro.asep.radar.live.service.NotificationService;
import com.briviro.asep.radar.live.service.ServiceLockScreen;
import com.briviro.asep.radar.live.util.AddressStore;
import com.briviro.asep.radar.live.util.AdUtils;
import com.briviro.asep.radar.live.util.AppLinks;
import com.briviro.asep.radar.live.util.LockScreenHelper;
import com.briviro.asep.radar.live.util.ScreenUtils;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.util.radar.RadarTypeUtils;
import com.briviro.asep.radar.live.custom.CustomViewPager;
import com.briviro.asep.radar.live.weather.CirclePageIndicator;
import com.briviro.asep.radar.live.weather.LockScreenListener;
import com.briviro.asep.radar.live.weather.SingleClickListener;
import com.briviro.asep.radar.live.weather.WeatherConstants;
import com.briviro.asep.radar.live.weather.listener.AddressPageChangeListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.graph.lib.ExitScreen;
import com.graph.lib.GraphLoader;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity also answers permission results, drawer item picks from NavigationDrawerFragment
 * and lock screen changes from the drawer, so the lock icon here follows changes made in the
 * drawer.
 */
public class MainActivity extends ActivityContextProvider implements ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.NavigationDrawerCallbacks, LockScreenListener {

    private ConnectivityManager connectivityManager;
    private CustomViewPager viewPager;
    /**
     * Entries shown by the pager, with the advertisement entry moved or added to the end by
     * ensureAdInList after every reload. Most paths clear and refill this same list;
     * reloadAddresses puts a new list in the field and then rebuilds the pager.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * widgetLocation and hasWidget come from the launching intent's extras in initViews. While
     * hasWidget is true, pager rebuilds select the page whose formatted address matches
     * widgetLocation.
     */
    private String widgetLocation;
    /**
     * firstSettings is true only on a launch where KEY_FIRT_SETTINGS was not yet stored. The GPS
     * prompt in onCreate and in the network-settings result depends on it.
     */
    private boolean hasWidget = false, lockScreenOn = false, firstSettings = false;
    private LinearLayout locationLayout, titleLayout, lockLayout;
    private RelativeLayout optionLayout;
    private ImageView lockImage, homeImage;
    private View locationImage, giftImage;
    private WeatherPagerAdapter adapter;
    private AlertDialog networkDialog;
    private LocationFinder locationHelper;
    private TextView titleView, lockTextView;
    private Toolbar toolbar;
    /**
     * Loaded from KEY_CURRENT_LOCATION in loadAddressList; it decides whether a missing current
     * address starts an IP lookup.
     */
    private boolean hasCurrentLocation;
    private CirclePageIndicator pageIndicator;
    private AddressPageChangeListener pageChangeListener;
    private AlertDialog exitDialog;
    /**
     * Set to the running activity near the end of onCreate.
     */
    public static MainActivity instance;
    /**
     * Receives onLockScreenChanged with mode "LOCK_HOME" whenever the home lock button or the
     * overlay-permission result changes the lock setting. It must be set through
     * setLockScreenListener before those paths run.
     */
    private LockScreenListener lockListener;
    /**
     * When true, the next address refresh with at least two entries moves the pager to page 1 and
     * clears the flag. It is set by the location button and on the first run, and cleared when the
     * user cancels the low accuracy dialog or denies the location permission.
     */
    private boolean locationRequested = false;
    /**
     * Stays zero until setHomeBackgroundRes is called; setSearchBackground falls back to bg1 in
     * that case.
     */
    private int backgroundResId;
    private int pendingCount = 0;
    private String currentTitle;
    /**
     * Set by localeReceiver. onRestoreInstanceState reads it to restart the activity so new
     * resources load.
     */
    public volatile boolean localeChanged = false;
    private InterstitialAd interstitialAd;
    /**
     * Cleared first in onDestroy. onSuccess and onError check it so an IP lookup answer that
     * arrives after destroy leaves the views alone.
     */
    public volatile boolean activityAlive = true;
    /**
     * Drives exitRunnable's polling. exitRunnable sets it to null once the exit screen is done.
     */
    private Handler handler = new Handler();
    /**
     * Counts reload attempts after the gift ad fails; reset to zero when it closes or after the
     * third retry.
     */
    private int giftRetryCount = 0;

    /**
     * Same retry scheme for the full-screen interstitial: up to three reloads after failures,
     * reset on a successful load.
     */
    private int interstitialRetryCount = 0;
    /**
     * Counts back-stack pops that found a loaded interstitial; showInterstitialAd uses it to show
     * only on some of them.
     */
    private int interstitialShowCount = 0;

    /**
     * Public fragment slots, set from outside this class. The bottom banner's load callback calls
     * setupBanner on whichever of them are non-null.
     */
    public HourlyWeatherFragment dayHoursFragment;
    public HourlyWeatherFragment2 hourListFragment;
    public WeatherDayFragment dayListFragment;

    /**
     * Static so the drawer fragment can be reached from receivers; assigned in initViews from the
     * fragment manager.
     */
    public static NavigationDrawerFragment navigationDrawer;


    /**
     * The drawer fragment's own listener is this activity (set in initViews); this setter fills
     * the separate lockListener used by the lock button and its dialogs.
     */
    public void setLockScreenListener(LockScreenListener lockListener) {
        this.lockListener = lockListener;
    }

    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    /**
     * Second stage of setupTitleMarquee: after the delay, the title switches from an end ellipsis
     * to a marquee. A repeat limit of -1 makes it scroll forever, and single-line plus focusable
     * are needed for a TextView marquee.
     */
    Runnable marqueeRunnable = new Runnable() {

        @Override
        public void run() {
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSingleLine(true);
            titleView.setFocusable(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state means fragments from a previous instance of this
        // activity are not recreated by the fragment manager.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        UtilsLib.preventCrashError(this);

        // Performs the IP-based location lookup for requestLocationIp; its answer comes back
        // through onSuccess and onError with RequestType.CURRENT_LOCATION_IP.
        locationHelper = new LocationFinder(this);
        // Fills the radar size statics before any radar screen is opened from here.
        initDimensions();

        // register a broadcast
        // KEY_FIRT_SETTINGS is stored true once the first run is set up. The first run turns the
        // current place on, so a fresh install has a place to show on the first page.
        firstSettings = !PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        if (firstSettings) {
            PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, this);
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
            // As after a tap on the location button, the first place found is shown on page 1.
            locationRequested = true;
        }

        // These five receivers must match the five unregister calls in onDestroy; unregistering
        // one that was never registered throws IllegalArgumentException.
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        // The location service's completion broadcast; addressReceiver reloads the stored list and
        // refreshes the pager.
        registerReceiver(addressReceiver, new IntentFilter("com.droidteam.weather.location.service"));
        registerReceiver(lockReceiver, new IntentFilter("com.briviro.asep.radar.live.unlock"));
        // ACTION_TIME_TICK arrives once a minute, so the shared time format setting follows
        // changes made in the system clock settings.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // load default cities
        loadFamousCities();

        // Request the current location
        if (WeatherUtils.isNetworkAvailable(this)) {
            // With permission held, the service starts unless this is the first run with GPS off.
            // Without it, the permission request's answer arrives in onRequestPermissionsResult.
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                // if permission granted
                if (!isGpsEnabled() && firstSettings) {
                    // The GPS prompt appears at most once: the flag is cleared in memory and the
                    // first run is stored as done before the dialog shows.
                    firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getActivityContext());
                    showGpsSettingsDialog();
                } else {
                    // On later runs the service starts even with GPS off; only the first run with
                    // GPS off shows the settings prompt.
                    startLocationService(); // GPS location
                }
            } else {
                // if permission not granted
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }
        }

        // Starts or stops the lock screen service to match the stored setting on every create.
        applyLockScreenState();

        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Reads the addresses, binds the views and schedules the pager setup, so it needs instance
        // and connectivityManager assigned just above.
        initViews();

        //init graph lib
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again after the 1.5 second delay, because the network may have dropped
                // since onCreate; ads and the graph library load only when online.
                if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                    initGraphLib();
                    loadAds();
                }
            }
        }, 1500);

        // Starts with the bg1 image; setHomeBackgroundRes later replaces it with the
        // weather-specific one.
        WeatherUtils.setBackgroundImage(this, R.drawable.bg1, homeImage);
        // Counts launches for the upgrade prompt after a short delay so the dialog appears over
        // the finished layout.
        checkProVersion();

    }

    private void checkProVersion() {
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the user picks "ok" or "no thanks", the disable flag is stored and the
                // launch counter is no longer touched.
                if (!SharedPreference.getBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", false)) {
                    // Counter rule, traced: launches store 1, 2, then 3, which shows the dialog
                    // and rewrites the count to 5. The next launches store 6, 7, 8, 9 and 10; 10
                    // shows it again, then 15, 20 and so on. So the prompt appears on the third
                    // launch and then every fifth launch after it.
                    int count = SharedPreference.getInt(getActivityContext(), "GET_PRO_APP_VERSION", 0) + 1;
                    SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", count);
                    if (count > 0 && (count == 3 || count % 5 == 0)) {
                        if (count == 3) {
                            // Jumping to 5 keeps the next showing five launches away, since the
                            // next run adds one and 10 is the next multiple of 5.
                            SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", 5);
                        }
                        showProVersionDialog();
                    }
                }
            }
        }, 500);
    }

    public void showProVersionDialog() {
        // Three choices: "ok" opens the pro version and stops the prompt; "no thanks" only stops
        // it; "later" keeps counting.
        new MaterialDialog.Builder(this)
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                        AppLinks.openProVersion(getActivityContext());
                    }
                }).neutralText(getString(R.string.lbl_no_thanks)).onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
            }
        }).build().show();
    }

    public boolean startLocationService() {
        // The low accuracy warning shows only when GPS is on but the mode is not high accuracy.
        // The service is started either way, and the method returns true on every path.
        if (!isLocationModeOn() && isGpsEnabled()) {
            showLowAccuracyDialog();
        }
        startService(new Intent(this, LocationService.class));
        return true;
    }

    /**
     * On KitKat and later, true only for high accuracy mode; a missing setting gives false. Before
     * KitKat, any non-empty list of allowed providers counts as on.
     */
    public boolean isLocationModeOn() {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            // The first half of the test follows from the second: any mode equal to high accuracy
            // is also not off.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            locationProviders = Settings.Secure.getString(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    private void showLowAccuracyDialog() {
        // Not cancelable, so the user must pick either settings or cancel and one of the two
        // callbacks always runs.
        new MaterialDialog.Builder(getActivityContext()).content(R.string.lbl_alert_gps_low_accuracy_mode).cancelable(false)
                .negativeText(R.string.button_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Cancelling clears locationRequested so the next address broadcast does not jump
                // pages, and removes any "detecting" progress dialog left by the location button.
                locationRequested = false;
                dismissProgressDialog();
            }
        }).positiveText(R.string.settings).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 116 brings the user back into onActivityResult, which starts the
                // service if GPS is now on and falls back to the IP lookup otherwise.
                startActivityForResult(settings, 116);
            }
        }).build().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the application the home screen is in the foreground; onPause makes the matching
        // call.
        BaseApplication.activityResumed();

        // The lock setting can change while the activity is away (from the lock screen itself or
        // the drawer), so the icon is reread on every resume.
        refreshLockIcon();

        // The adapter is null until the delayed setupViewPager in initViews has run, so resumes
        // before that skip the page refresh.
        if (adapter != null) {
            adapter.updateCurrentFragment(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.activityPaused();
    }

    @Override
    protected void onStop() {
        // Hides any soft keyboard left open by a search fragment before the activity goes to the
        // background.
        WeatherUtils.setSoftKeyboardVisible(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared before the receivers go away so late network answers in onSuccess and onError
        // are ignored.
        activityAlive = false;
        unregisterReceiver(addressReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockReceiver);
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    private void initDimensions() {
        // Radar size in dp: the screen width converted from pixels, plus 35. Example: a 1080 px
        // wide screen at density 3 gives 360 dp, so widthDp becomes 395; the height is fixed at
        // 220 dp.
        int widthPx = ScreenUtils.getScreenWidth(getActivityContext());
        RadarTypeUtils.widthDp = (int) UtilsLib.convertPixelsToDp(getActivityContext(), widthPx);
        RadarTypeUtils.widthDp += 35;

        RadarTypeUtils.heightDp = 220;
    }

    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on each minute tick to refresh the shared time format setting.
            WeatherConstants.TimeFormatSetting.update();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start so the ongoing notification alarm is in place whenever the user
        // opens the app with the option enabled.
        scheduleNotification();
    }

    public void scheduleNotification() {
        // Does nothing unless the ongoing notification option is stored as on.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            Intent myIntent = new Intent(MainActivity.this, NotificationService.class);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same service intent,
            // so calls from each onStart replace the alarm instead of stacking.
            PendingIntent pendingIntent = PendingIntent.getService(MainActivity.this, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // First delivery is now, then every 30 minutes (INTERVAL_HOUR / 2); RTC_WAKEUP lets it
            // wake the device.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                    AlarmManager.INTERVAL_HOUR / 2, pendingIntent);
            // Starts the service right away as well, so the notification does not wait for the
            // first alarm.
            startService(new Intent(this, NotificationService.class));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // After the system locale changes, the activity is relaunched in a new, cleared task and
        // this instance finishes, so every string and layout is reloaded in the new language.
        if (localeChanged) {
            Intent restartIntent = new Intent(this, MainActivity.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(restartIntent);
            finish();
        }
    }

    private void loadAds() {
        // All five ad loads are skipped while offline; the connectivity receiver calls this again
        // once a network returns.
        if (!UtilsLib.isNetworkConnect(getActivityContext())) {
            return;
        }

        loadTopBannerAd();
        loadGiftAd();
        loadBannerAd();
        loadBottomBannerAd();
        loadInterstitialAd();
    }

    private void loadTopBannerAd() {
        // The banner is kept in a shared static so other screens can place the same view; it stays
        // hidden until a load succeeds.
        WeatherConstants.topBannerView = AdUtils.createBannerAd(getActivityContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                WeatherConstants.topBannerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                WeatherConstants.topBannerView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadBottomBannerAd() {
        // Shared bottom banner; after it loads, the hourly fragments are told to place it.
        WeatherConstants.bottomBannerView = AdUtils.createBannerAd(getActivityContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                WeatherConstants.bottomBannerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                WeatherConstants.bottomBannerView.setVisibility(View.VISIBLE);

                // Either fragment slot can be null when the banner loads before the fragments
                // exist.
                if (hourListFragment != null)
                    hourListFragment.setupBanner();
                if (dayHoursFragment != null)
                    dayHoursFragment.setupBanner();
            }
        });
    }


    private void loadGiftAd() {
        // Hidden until the new gift ad reports a load, so the gift button never opens an ad that
        // is not ready.
        giftImage.setVisibility(View.GONE);
        WeatherConstants.giftInterstitialAd = AdUtils.createInterstitialAd(getActivityContext());
        WeatherConstants.giftInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                giftImage.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                giftImage.setVisibility(View.GONE);
                // After the user closes it, a fresh gift ad is requested at once so the button can
                // reappear.
                giftRetryCount = 0;
                WeatherConstants.giftInterstitialAd.loadAd(AdUtils.adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                giftImage.setVisibility(View.GONE);
                // A failure starts up to three more loads in a row. After the third retry fails
                // the counter resets to zero and no further load is asked for in that callback.
                if (giftRetryCount < 3) {
                    WeatherConstants.giftInterstitialAd.loadAd(AdUtils.adRequest);
                    giftRetryCount++;
                } else {
                    giftRetryCount = 0;
                }
            }
        });
    }

    private void loadInterstitialAd() {
        // Checked on every call, including the retries from the listener, so retries stop while
        // offline.
        if (!UtilsLib.isNetworkConnect(getActivityContext())) {
            return;
        }

        // A new InterstitialAd object is built on every call, so each reload after close or
        // failure replaces the field with a fresh instance.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A successful load resets the retry budget for the next round of failures.
                interstitialRetryCount = 0;
            }

            @Override
            public void onAdClosed() {
                // Closing the shown ad loads a new one, so showInterstitialAd has one ready for a
                // later back press.
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Same three-retry rule as the gift ad: counts 0, 1 and 2 reload; the fourth
                // failure resets the count and stops.
                if (interstitialRetryCount < 3) {
                    loadInterstitialAd();
                    interstitialRetryCount++;
                } else {
                    interstitialRetryCount = 0;
                }
            }
        });

        interstitialAd.loadAd(AdUtils.adRequest);
    }

    public boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location alone counts as off here.
        boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        DebugLog.loge("Location enable:  " + enabled);

        return enabled;
    }

    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        // Settings opens the location source screen with code 116; onActivityResult then decides
        // between the location service and the IP lookup.
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(settings, 116);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When the user asked for a location (button or first run), cancelling falls back
                // to the IP lookup with a progress dialog. Otherwise the location service is
                // started anyway.
                if (locationRequested) {
                    requestLocationIp(true);
                } else {
                    startService(new Intent(MainActivity.this, LocationService.class));
                }
                dialog.dismiss();
            }
        });
        // Not cancelable, so one of the two buttons must decide what happens next.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1010:
                // Granting does nothing more here; a denial shows a toast.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                } else {
                    UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }
                break;
            case 1004:
                // In the 1004 branch, a grant with GPS off shows the GPS prompt and stores the
                // first run as done, and a grant with GPS on starts the service. A denial falls back
                // to the IP lookup.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // The settings prompt is shown and the first run is stored as done.
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getActivityContext());
                    } else {
                        startLocationService();
                    }
                } else {
                    locationRequested = false;
                    requestLocationIp(true);
                }
        }
    }


    public boolean openWifiSettingsIfOffline() {
        boolean offline = false;
        // No active network, or one that is not connected, counts as offline.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            offline = true;
            // Opens the Wi-Fi settings with code 115; the result branch for 115 retries the
            // address steps once the user returns.
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 115);
        }
        return offline;
    }

    private void applyLockScreenState() {
        // Reads the stored lock screen choice; true starts the service and its helper, false stops
        // the service.
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockScreenService();
        } else {
            stopLockScreenService();
        }
    }

    private void startLockScreenService() {
        // The service is started even if it is already running.
        Intent lockService = new Intent(this, ServiceLockScreen.class);
        startService(lockService);

        // The helper starts it again only when it is not already running.
        if (!LockScreenHelper.getInstance().isLockScreenRunning(getActivityContext())) {
            LockScreenHelper.getInstance().startLockScreen(getActivityContext());
        }
    }

    private void stopLockScreenService() {
        Intent lockService = new Intent(this, ServiceLockScreen.class);
        stopService(lockService);
    }

    /**
     * Any exception from the graph library start-up is printed and swallowed so it cannot stop the
     * activity.
     */
    private void initGraphLib() {
        try {
            GraphLoader.init(this);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Created on first use by setupTitleMarquee and reused so each new title can cancel the
     * previous pending marquee switch.
     */
    private android.os.Handler titleHandler;

    /**
     * BroadcastReceiver receives the new address list
     */
    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "detecting" progress dialog ends once new addresses arrive.
            dismissProgressDialog();
            List<Address> list = ApplicationModules.getAddressList(context);

            // The list is refilled in place, then either the first pager setup happens or the
            // existing adapter is told the data changed.
            addressList.clear();
            addressList.addAll(list);
            ensureAdInList(addressList);
            if (adapter == null) {
                setupViewPager();
            } else {
                adapter.notifyDataSetChanged();
            }

            if (viewPager != null) {
                // locationRequested is set only by the location button and on the first run, and
                // cleared here, so other automatic refreshes do not move the page.
                if (addressList.size() >= 2 && locationRequested) {
                    locationRequested = false;
                    viewPager.setCurrentItem(1);
                }
            }
            // Page 1's neighbors are refreshed after each broadcast; viewPager is read here
            // without a null check.
            if (viewPager.getCurrentItem() == 1) {
                adapter.updateAdjacentFragment(1);
            }
        }
    };

    /**
     * Shows a progress dialog
     *
     * @param message
     */
    private void showProgressDialog(String message) {
        try {
            // Any dialog already showing is closed first, so at most one progress dialog is held
            // in progressDialog.
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            // Not cancelable by back or outside touch; it closes only through
            // dismissProgressDialog, called on results, errors, lost network or a cancelled low
            // accuracy prompt.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadAddressList() {
        // Fills the list before the pager exists; the delayed setupViewPager in initViews shows
        // it.
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getActivityContext()));
        ensureAdInList(addressList);

        // Cached in the field for later checks.
        hasCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // A network dialog appears only when offline. Online with current location on, a
        // stored current address without coordinates triggers the IP lookup.
        if (!WeatherUtils.isNetworkAvailable(this)) {
            showNetworkDialog();
        } else if (hasCurrentLocation) {
            Address currentAddress = ApplicationModules.getCurrentAddress(getActivityContext());
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                requestLocationIp(true);
            }
        }
    }

    private void requestLocationIp(boolean showProgressDialog) {
        // send a request
        if (!locationHelper.isDetecting() && WeatherUtils.isNetworkAvailable(this)) {
            // Reached only when no detection is already running and the device is online, so a tap
            // during a running lookup does not start a second one or stack dialogs.
            DebugLog.loge("requestLocationIP");
            if (showProgressDialog) {
                showProgressDialog(getString(R.string.alert_detecting_data));
            }
            // The answer is handled in onSuccess or onError under RequestType.CURRENT_LOCATION_IP.
            locationHelper.detectLocation(getActivityContext());
        }
    }

    /**
     * Dialog informs user connect network
     */
    private void showNetworkDialog() {
        // Settings opens the Wi-Fi screen only if still offline; cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWifiSettingsIfOffline();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        // Kept in networkDialog so the connectivity receiver and the network-settings result can
        // close it once a network appears.
        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * Setup Viewpager if location addresses changed
     */
    private void setupViewPager() {
        try {
            // A new adapter is built on every call, so each rebuild starts the pager over;
            // exceptions are swallowed, leaving the previous pager in place.
            adapter = new WeatherPagerAdapter(getSupportFragmentManager(), addressList);
            viewPager.setAdapter(adapter);
            pageIndicator.setViewPager(viewPager);
            final float density = getResources().getDisplayMetrics().density;
            // Indicator dots are 5 dp in radius; at density 3 that is 15 px.
            pageIndicator.setRadius(5 * density);
            pageChangeListener = new AddressPageChangeListener(viewPager, adapter, addressList);
            pageIndicator.setOnPageChangeListener(pageChangeListener);

            // With two or more entries the pager opens on page 1 instead of page 0.
            if (addressList.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Select viewpager by name location
     *
     * @param formattedAddress
     */
    private void selectAddress(String formattedAddress) {
        if (viewPager != null) {
            // The match ignores case and stops at the first entry with the same formatted address;
            // no match leaves the pager where it is.
            for (int i = 0; i < addressList.size(); i++) {
                if (addressList.get(i).getFormatted_address().equalsIgnoreCase(formattedAddress)) {
                    // The pager position is the list index plus one, so the entry at index 0 is
                    // shown as page 1 and index 2 as page 3.
                    viewPager.setCurrentItem(i + 1);
                    // A page the pager has not built yet misses its selection; it is filled
                    // once the pager has laid it out.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.updateCurrentFragment(viewPager.getCurrentItem());
                        }
                    });
                    return;
                }
            }
        }
    }

    /**
     * Reloads the address list and rebuilds the pager
     */
    public void reloadAddresses() {
        // A new list is built from the store and swapped into the field, so the pager must be
        // rebuilt right after.
        ArrayList<Address> list = new ArrayList<Address>(ApplicationModules.getAddressList(getActivityContext()));
        ensureAdInList(list);
        if (list != null) {
            addressList = list;
            setupViewPager();
            // After a rebuild, a widget launch goes back to its own city rather than staying on
            // page 1.
            if (hasWidget) {
                selectAddress(widgetLocation);
            }
        }
    }

    private void initViews() {
        // Read before loadAddressList to decide whether the location button is visible.
        final boolean hasCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        loadAddressList();

        Intent intent = getIntent();
        // Both extras are absent on a normal launch, giving null and false.
        widgetLocation = intent.getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget = intent.getBooleanExtra("KEY_HAS_WIDGET", false);

        viewPager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicatorHome);
        // The pager is filled one second later, after the layout is drawn; until then adapter
        // stays null and the address paths build the pager themselves if they run first.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupViewPager();
                // set widget
                if (hasWidget) {
                    selectAddress(widgetLocation);
                }
            }
        }, 1000);
        locationLayout = findViewById(R.id.llLocation);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        View drawerContainer = findViewById(R.id.navigation_drawer);
        optionLayout = findViewById(R.id.rl_option_home);
        titleLayout = findViewById(R.id.llTitleToolbar);
        homeImage = findViewById(R.id.ivHome);
        locationImage = findViewById(R.id.ivLocation);
        giftImage = findViewById(R.id.iv_gift_home);
        lockImage = findViewById(R.id.iv_lock_home);
        lockLayout = findViewById(R.id.ll_lock_home);
        lockTextView = findViewById(R.id.tv_lock_home);

        toolbar = findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        titleView = toolbar.findViewById(R.id.tvTitle);
        // The title starts as the advertisement label; the pages replace it through setTitleText.
        // setSelected(true) lets the marquee scroll once it is switched on.
        titleView.setText(getString(R.string.txt_advertisement));
        titleView.setSelected(true);
        giftImage.setVisibility(View.GONE);
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        navigationDrawer.setLockScreenListener(this);
        DisplayMetrics metrics = new DisplayMetrics();
        MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        assert drawerContainer != null;
        ViewGroup.LayoutParams params = drawerContainer.getLayoutParams();
        // The drawer takes 80% of the screen width; for example 1080 px wide gives 864 px.
        params.width = width * 8 / 10;

        if (hasCurrentLocation) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }

        // The drawer fragment wires its toggle to the toolbar here; setSupportActionBar comes
        // after, with its own title hidden because the custom title view replaces it.
        navigationDrawer.setupDrawer(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Pages stop taking clicks while the drawer is open and accept them again once it
                // closes.
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNavigationClick();
            }
        });

        titleLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The title opens the location list only when the drawer is closed. It uses code
                // 110 and locks the drawer closed until the back handling unlocks it.
                if (!NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                        Intent myLocation = new Intent(MainActivity.this, MyLocationActivity.class);
                        startActivityForResult(myLocation, 110);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        showNetworkDialog();
                    }
                }

            }
        });
        assert locationLayout != null;

        locationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clearing hasWidget stops the next IP answer from jumping back to the widget city
                // instead of page 1.
                hasWidget = false;
                // Marks this tap so the next address refresh moves to page 1, where the current
                // location is expected.
                locationRequested = true;

                if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                    if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                        //Location is enabled
                        if (isGpsEnabled()) {
                            // The progress dialog stays until addressReceiver or another path
                            // dismisses it.
                            showProgressDialog(getString(R.string.alert_detecting_data));
                            startLocationService();
                        } else {
                            //Location is not enabled, Prompt user to enable location
                            showGpsSettingsDialog();
                        }

                    } else {
                        // if permission not granted
                        RuntimePermissions.requestLocationPermission(getActivityContext());
                    }
                } else {
                    showNetworkDialog();
                }
            }
        });

        giftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WeatherUtils.isNetworkAvailable(getActivityContext())) {
                    showGiftAd();
                } else {
                    openWifiSettingsIfOffline();
                }
            }
        });

        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored setting rather than the field, since the lock screen or drawer
                // may have changed it.
                lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());
                // Clears a shared pending flag before the user's choice is applied.
                WeatherConstants.lockScreenPending = false;

                if (!lockScreenOn) {
                    // Turning the lock screen on needs the draw-over-apps permission; without it
                    // the permission request runs and the result branch for 1102 finishes the
                    // switch.
                    if (WeatherUtils.hasOverlayPermission(MainActivity.this)) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                        lockImage.setImageResource(R.drawable.ic_lock_home);
                        // Tells the listener first, then the toast, then starts the service.
                        lockListener.onLockScreenChanged(true, "LOCK_HOME");
                        Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();

                        startLockScreenService();
                    } else {
                        WeatherUtils.requestOverlayPermission(MainActivity.this);
                    }
                } else {
                    // Turning it off goes through a confirmation dialog instead of happening at
                    // once.
                    showLockOffDialog();
                }
            }
        });

        // Sets the icon from the stored value once all views are bound.
        refreshLockIcon();
    }

    public TextView getLockTextView() {
        return lockTextView;
    }

    public LinearLayout getAddLocationView() {
        return locationLayout;
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Only "turn off" changes anything: it stores false, swaps the icon, notifies the listener and
     * stops the service. "keep" leaves all as it was.
     */
    private void showLockOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivityContext());
                lockImage.setImageResource(R.drawable.ic_unlock_home);
                lockListener.onLockScreenChanged(false, "LOCK_HOME");
                stopLockScreenService();
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Shared by onResume, initViews and the 1102 result so the icon always shows the stored value.
     */
    private void refreshLockIcon() {
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());
        if (lockScreenOn) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Title, location add view set touchable
     *
     * @param touchable
     */
    public void setLocationClickable(boolean touchable) {
        // Title and the add-location layout turn on or off together.
        locationLayout.setClickable(touchable);
        titleLayout.setClickable(touchable);
    }

    public void setNavigationIcon(Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
    }

    /**
     * The text is set first, then the marquee timer restarts, then the title is kept in
     * currentTitle so the back handling can restore it after a fragment is popped.
     */
    public void setTitleText(String title) {
        titleView.setText(title);
        setupTitleMarquee();
        currentTitle = title;
    }

    public void setupTitleMarquee() {

        // Starts with a plain end ellipsis; marqueeRunnable switches to scrolling three seconds
        // later.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);
        if (titleHandler == null) {
            titleHandler = new android.os.Handler();
        }
        // Removing the pending run first means a new title within three seconds restarts the delay
        // instead of queueing a second switch.
        titleHandler.removeCallbacks(marqueeRunnable);

        titleHandler.postDelayed(marqueeRunnable, 3000);
    }

    /**
     * Title and location button set gone
     *
     * @param backgroundResId
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showBackgroundOnly(final int backgroundResId) {
        // Hides the pager, the location button and the option bar so only the background shows,
        // for full-screen fragments; the back handling makes the pager and option bar visible
        // again.
        homeImage.setBackgroundResource(backgroundResId);
        locationImage.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        optionLayout.setVisibility(View.GONE);
    }

    public void setSearchBackground(boolean active) {
        if (!active) {
            // Leaving search restores the weather background, or bg1 when none was set yet.
            if (backgroundResId != 0) {
                homeImage.setBackgroundResource(backgroundResId);
            } else {
                homeImage.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            homeImage.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    public void setHomeBackgroundRes(final int backgroundResId) {
        // The id is stored so search and the navigation button can return to this background.
        this.backgroundResId = backgroundResId;
        homeImage.setImageResource(backgroundResId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Read fresh, since the location list or radar screen may have changed the setting.
        boolean hasCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        if (requestCode == 115) {
            Address currentAddress = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isNetworkAvailable(this)) {
                // Back from Wi-Fi settings and now online: the network dialog is closed first.
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }

                // The GPS prompt here appears only on the first run, only when the current
                // location is on and the permission is held.
                if (RuntimePermissions.checkAccessLocationPermission(getActivityContext()) && hasCurrentLocation) {
                    if (!isGpsEnabled() && firstSettings) {
                        showGpsSettingsDialog();
                    }
                }


                // A current address with no stored coordinates starts the location service when
                // location is on and allowed, else the IP lookup. With coordinates in place, only
                // the pages around the current one are refreshed.
                if ((currentAddress == null || currentAddress.getGeometry() == null) && hasCurrentLocation) {
                    if (WeatherUtils.isLocationEnabled(getActivityContext()) && RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                        startLocationService();
                    } else {
                        requestLocationIp(true);
                    }
                } else {
                    if (adapter != null) {
                        adapter.updateAdjacentFragment(viewPager.getCurrentItem());
                    }
                }

            } else {
                showNetworkDialog();
            }
        }

        // Results from MyLocationActivity count only with RESULT_OK; data is read without a null
        // check.
        if (resultCode == RESULT_OK && requestCode == 110) {

            // When the location list was edited, the list is reloaded, the pager rebuilt and
            // WeatherUtils tells the rest of the app.
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                refreshAddressesAfterChange();
                setupViewPager();
                WeatherUtils.notifyAddressListChanged(this);
            }

            // A chosen address is selected after any rebuild, so the index lookup uses the new
            // list.
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectAddress(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }

        // Result settings location
        if (requestCode == 116) {
            // Back from the location source settings: with GPS now on the service runs behind a
            // progress dialog, otherwise the IP lookup runs.
            if (isGpsEnabled()) {
                showProgressDialog(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                requestLocationIp(true);
            }
        }

        // Overlay permission result: granted finishes turning the lock screen on with the same
        // steps as the lock button; refused reports it as off to the listener.
        if (requestCode == 1102) {
            if (WeatherUtils.hasOverlayPermission(this)) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                lockListener.onLockScreenChanged(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();

                startLockScreenService();
            } else {
                lockListener.onLockScreenChanged(false, "LOCK_HOME");
            }

            // Rereads the stored value so the icon matches whichever branch ran.
            refreshLockIcon();
        }

        // Back from RadarActivity (started with 888 in openRadar) with an address name: the list
        // is reloaded if it changed, then that address is selected.
        if (resultCode == RESULT_OK && requestCode == 888) {
            Bundle bundle = data.getExtras();
            if (bundle != null && bundle.containsKey("ADDRESS_NAME")) {
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    refreshAddressesAfterChange();
                    setupViewPager();
                    WeatherUtils.notifyAddressListChanged(this);
                }
                selectAddress(bundle.getString("ADDRESS_NAME"));
            }
        }
        // The superclass gets every result last, including codes not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshAddressesAfterChange() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getActivityContext()));
        ensureAdInList(addressList);
        // When the first entry is the current address without coordinates, an IP lookup with a
        // progress dialog is started; an empty list skips it.
        if (!addressList.isEmpty() && addressList.get(0).isCurrentAddress && addressList.get(0).getGeometry() == null) {
            requestLocationIp(true);
        }
        // The location button follows the stored current location setting, which
        // MyLocationActivity may have changed.
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext())) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }

    }

    /**
     * Dismisses the progress dialog
     */
    private void dismissProgressDialog() {
        try {
            // Safe to call when no dialog was shown. The field is cleared either way, so the next
            // showProgressDialog builds a new dialog.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load addresses from Preference
     */
    private void loadAddressesFromPreference() {
        try {
            dismissProgressDialog();
            addressList.clear();
            // The stored list is read twice, once for the null check and once to copy; a null list
            // leaves only the advertisement entry.
            if (Preference.getAddressList(this) != null) {
                addressList.addAll(Preference.getAddressList(this));
            }
            ensureAdInList(addressList);
            setupViewPager();
        } catch (Exception e) {
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any network error closes the progress dialog so the screen is not stuck on "detecting".
        super.onErrorResponse(error);
        dismissProgressDialog();
    }

    @Override
    public void onError(RequestType requestType, int statusCode, String result) {
        // The superclass handles the error first; only CURRENT_LOCATION_IP errors while the
        // activity is alive go further.
        super.onError(requestType, statusCode, result);
        // GIVE CURRENT LOCATION IP, IN CASE OF CAN'T GET
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && activityAlive) {
            dismissProgressDialog();

            // If an address with coordinates is already stored, the screen keeps it. Otherwise the
            // pager is rebuilt from Preference and the error text is shown as a toast.
            Address address = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
            }.getType(), getActivityContext());
            if (address != null && address.getGeometry() != null) {
                // do nothing
            } else {
                // if there is no this address save in Preference
                loadAddressesFromPreference();
                // The toast shows the raw result string passed to onError.
                UtilsLib.showToast(this, result);
            }
        }
    }


    /**
     * Success EVENT
     *
     * @param requestType
     * @param result
     * @param id
     */
    @Override
    public void onSuccess(RequestType requestType, String result, String id) {
        super.onSuccess(requestType, result, id);
        try {
            // Only the IP lookup while the activity is alive is handled; any exception in the
            // whole block is swallowed.
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && activityAlive) {
                // A response without "country_code" is ignored and the current screen stays as it
                // is.
                if (result.contains("country_code")) {
                    locationImage.setVisibility(View.VISIBLE);
                    // Get current location - SAVE IN PREFERENCE
                    LocationNetwork locationNetwork = parseLocation(result);
                    // The stored current address is updated in place, or a new one is made when
                    // none exists.
                    Address address = ApplicationModules.getCurrentAddress(getActivityContext());
                    if (address == null) {
                        address = new Address();
                    }

                    try {
                        // Formatted as city, comma, country with no space; for example city
                        // "Paris" and country "France" give "Paris,France".
                        address.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                        address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getActivityContext());
                        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);

                    } catch (Exception e) {
                        // If parsing failed, locationNetwork is null, the first call throws, and
                        // the address keeps its old name; a blank name becomes the "current
                        // location" label.
                        if (address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) {
                            address.setFormatted_address(getString(R.string.txt_current_location));
                        }
                    }

                    //UPDATE value of address
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getActivityContext());

                    // After saving, the list is reloaded and the pager refreshed the same way as
                    // in addressReceiver, including the move to page 1 when locationRequested is
                    // set.
                    addressList.clear();
                    addressList.addAll(ApplicationModules.getAddressList(getActivityContext()));
                    ensureAdInList(addressList);

                    // reload viewpager
                    dismissProgressDialog();
                    if (adapter == null) {
                        setupViewPager();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    if (viewPager != null) {
                        if (addressList.size() >= 2 && locationRequested) {
                            locationRequested = false;
                            viewPager.setCurrentItem(1);
                        }
                    }
                    if (viewPager.getCurrentItem() == 1) {
                        adapter.updateAdjacentFragment(1);
                    }
                    // A widget launch selects its own city after the refresh, moving off page 1 if
                    // needed.
                    if (hasWidget) {
                        // set widget
                        selectAddress(widgetLocation);

                    }
                    // The country from the lookup is stored for other screens.
                    AddressStore.saveCountry(this, locationNetwork.getCountry());
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Parse Location from json
     *
     * @param result
     * @return LocationNetwork, or null if it can't be parsed
     */
    private LocationNetwork parseLocation(String result) {
        LocationNetwork locationNetwork = null;
        try {
            Gson gson = new Gson();
            // Parses in two steps, to a JsonObject and then to LocationNetwork. Any malformed JSON
            // is printed and gives null.
            JsonObject jsonObject = gson.fromJson(result, JsonObject.class);
            locationNetwork = gson.fromJson(jsonObject,
                    new TypeToken<LocationNetwork>() {
                    }.getType());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationNetwork;
    }

    public void replaceFragment(Fragment fragment, boolean backstack) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Fragments replace the content of fragment_container; only with backstack true can
            // the back handling pop them.
            transaction.replace(R.id.fragment_container, fragment);
            if (backstack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception e) {
        }
    }

    private void showInterstitialAd() {
        // Only acts when an interstitial is loaded.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // Shows on the first pop that finds one loaded and then on every third: counts 0, 3, 6
            // show, while 1, 2, 4, 5 reload instead. The count rises only when an ad was loaded.
            if (interstitialShowCount == 0 || interstitialShowCount % 3 == 0)
                interstitialAd.show();
            else {
                loadInterstitialAd();
            }
            interstitialShowCount++;
        }
    }

    @Override
    public synchronized void onBackAction() {
        // Synchronized so two back actions from the lock screen interface run one after the other.
        handleBack();
    }

    public void handleBack() {
        try {
            // pop back stack if have any
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // popBackStack is asynchronous, so the count read below still includes the entry
                // being popped.
                getSupportFragmentManager().popBackStack();

                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                showInterstitialAd();
                WeatherUtils.setSoftKeyboardVisible(this, false);
                // A count of 1 here means the popped entry was the last one, so the home toolbar,
                // drawer, title and background come back. With 2 or more, another fragment remains
                // and only the pager and option bar are shown.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                    setSearchBackground(false);
                    // Set title
                    setTitleText(currentTitle);
                    // The menu icon returns in place of the back arrow the fragments set.
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    resetToolbarState();
                    optionLayout.setVisibility(View.VISIBLE);
                    setLocationViewsUnclickable(false);
                }
            } else {
                // With no fragments left, back first closes an open drawer; only a closed drawer
                // leads to the exit flow.
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else {
                    // When the exit screen is shown, the activity finishes only after it reports
                    // it is done. Otherwise the exit dialog appears unless "never show again" was
                    // saved.
                    if (ExitScreen.show(this, 1, WeatherConstants.exitAdConfig,
                            getString(R.string.app_name) + " bggraph" + getString(R.string.version_code))) {

                        finishAfterExitScreen();
                    } else {
                        // Same preference file and key that the exit dialog's checkbox writes.
                        SharedPreferences pref = getSharedPreferences("com.briviro.asep.radar.live.EXIT_APP_PREF", Context.MODE_PRIVATE);
                        boolean isCheckedRemember = pref.getBoolean("EXIT_APP_SEL", false);
                        if (!isCheckedRemember) {
                            showExitDialog();
                        } else {
                            finish();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishAfterExitScreen() {
        // Polling starts 100 ms later and repeats until the exit screen reports it has finished.
        handler.postDelayed(exitRunnable, 100);
    }

    // Polls until the exit screen is done, then finishes the activity
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks the exit screen every 100 ms; once it is done the finished flag is reset for
            // the next exit, the handler and runnable are released, and the activity finishes.
            if (ExitScreen.isFinished()) {
                ExitScreen.setFinished(false);
                handler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                handler = null;
                finish();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only sets the flag; the restart happens in onRestoreInstanceState when the system
            // recreates this activity.
            localeChanged = true;
        }
    };

    /**
     * Reset Toolbar
     */
    private void resetToolbarState() {
        // The title becomes tappable again and the location button is shown only while current
        // location is on.
        titleLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationImage.setEnabled(true);
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }

    private void loadBannerAd() {
        if (!UtilsLib.isNetworkConnect(getActivityContext())) {
            return;
        }

        // Large banner for the exit dialog, kept in a shared static so showExitDialog can place
        // it; hidden until loaded.
        WeatherConstants.exitBannerView = AdUtils.createLargeBannerAd(getActivityContext(), new AdListener() {


            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The static is checked before use because the callback can run before the
                // assignment above has finished.
                if (WeatherConstants.exitBannerView != null) {
                    WeatherConstants.exitBannerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (WeatherConstants.exitBannerView != null) {
                    WeatherConstants.exitBannerView.setVisibility(View.VISIBLE);
                }
            }



        });
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_exit_app_2, null);
        LinearLayout container = dialoglayout.findViewById(R.id.ll_ads_container_exit);
        // The preloaded exit banner is placed into the dialog's container.
        AdUtils.addBannerToContainer(container, WeatherConstants.exitBannerView);
        CheckBox cb = dialoglayout.findViewById(R.id.cb_never_show_again);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences pref = getSharedPreferences("com.briviro.asep.radar.live.EXIT_APP_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = pref.edit();
                // Every tick or untick is saved at once; true makes later back presses finish
                // without asking.
                ed.putBoolean("EXIT_APP_SEL", isChecked);
                ed.apply();
            }
        });
        builder.setView(dialoglayout);

        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed first and the finish waits 150 ms, so the dialog can go
                // away before the activity ends.
                exitDialog.dismiss();
                finishDelayed();
            }
        });
        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        exitDialog = builder.create();
        exitDialog.show();
    }

    private void finishDelayed() {
        // A fresh Handler on the main thread finishes the activity after 150 ms.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 150);
    }

    public void showGiftAd() {
        // A loaded gift ad is shown. Otherwise a new one is requested, and the gift button stays
        // hidden until it loads.
        if (WeatherConstants.giftInterstitialAd != null && WeatherConstants.giftInterstitialAd.isLoaded()) {
            WeatherConstants.giftInterstitialAd.show();
        } else {
            loadGiftAd();
        }
    }

    public void handleNavigationClick() {
        try {

            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Like handleBack, but shows no interstitial and puts back the stored background.
                // The count read after the asynchronous pop still includes the popped entry.
                getSupportFragmentManager().popBackStack();

                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);

                // Restores the weather background that a full-screen fragment replaced; zero if
                // setHomeBackgroundRes was never called.
                homeImage.setBackgroundResource(backgroundResId);

                WeatherUtils.setSoftKeyboardVisible(this, false);

                // A count above 1 means fragments remain under the popped one, so the back arrow
                // stays. Otherwise the home state returns as in handleBack.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));

                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                    setSearchBackground(false);

                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    resetToolbarState();

                    setTitleText(currentTitle);
                    setLocationViewsUnclickable(false);

                    optionLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else {
                    // With no fragments, the navigation button toggles the drawer.
                    NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemSelected(int position) {
        // Drawer item 0 opens the location list (online only) with code 110 and locks the drawer;
        // item 1 jumps to page 1; others do nothing.
        switch (position) {
            case 0:
                if (WeatherUtils.isNetworkAvailable(MainActivity.this)) {
                    Intent myLocation = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(myLocation, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkDialog();
                }
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }

    /**
     * Same launch as the title tap, but with no network or drawer-state check.
     */
    public void openMyLocation() {
        Intent myLocation = new Intent(MainActivity.this, MyLocationActivity.class);
        startActivityForResult(myLocation, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * true turns both views unclickable, false makes them clickable again.
     */
    public void setLocationViewsUnclickable(boolean unclickable) {
        if (unclickable) {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }
    }

    // Moves the advertisement entry to the end of the list, adding one if missing
    private void ensureAdInList(ArrayList<Address> addressList) {
        // Only the first entry marked as an ad is moved. Example: [ad, A, B] becomes [A, B, ad],
        // and [A, B] becomes [A, B, new ad]. A second ad entry would stay where it is.
        try {
            if (addressList == null) {
                addressList = new ArrayList<>();
            }
            Address adAddress = null;
            for (int i = 0; i < addressList.size(); ++i) {
                if (addressList.get(i).isAdView()) {
                    adAddress = addressList.get(i);
                    // The loop stops right after the removal, so the shifted indices are never
                    // visited.
                    addressList.remove(i);
                    break;
                }
            }
            if (adAddress != null) {
                addressList.add(adAddress);
            } else {
                // A missing ad entry is created with the advertisement label and the ad flag set
                // to true.
                adAddress = new Address(getString(R.string.txt_advertisement), true);
                addressList.add(adAddress);
            }


        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onLockScreenChanged(boolean status, String mode) {
        // Called by the drawer fragment; only the home lock icon changes here, since the drawer
        // already stored the new value.
        if (status) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    private void loadFamousCities() {
        // The famous cities are seeded from the "Famous_Cities" asset only when none are stored,
        // so later launches keep the stored copy.
        List<FamousCity> list = ApplicationModules.getInstance().getFamousCities(this);
        if (list == null || list.isEmpty()) {
            AddressStore.saveFamousCities(this, WeatherUtils.loadJsonFromAsset(this, "Famous_Cities"));
        }
    }

    public void openRadar() {
        if (adapter != null) {
            try {
                // The adapter maps the pager position to a list index.
                int position = adapter.getRealPosition(viewPager.getCurrentItem());
                Address address = addressList.get(position);
                // When the current page is the advertisement entry and there are at least two
                // entries, the entry before it is used instead.
                if (address.isAdView()&& addressList.size()>=2) {
                    address = addressList.get(position - 1);
                }
                // An address without coordinates gets a geometry at latitude 0, longitude 0, so
                // the radar still opens, centred on that point.
                if (address != null && address.getGeometry() != null
                        && address.getGeometry().getLocation() != null) {
                } else {
                    if (address == null) {
                        address = new Address();
                    }
                    Location location = new Location(0.0, 0.0);
                    address.setGeometry(new Geometry(location));
                }
                // The radar screen receives a key built from latitude and longitude, not the
                // address itself.
                String addressId = WeatherUtils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
                Intent intent = new Intent(getActivityContext(), RadarActivity.class);
                intent.putExtra("ADDRESS_ID", addressId);
                // SINGLE_TOP reuses a radar screen already on top; code 888 returns its picked
                // address to onActivityResult.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Any exception while picking the address is logged and no radar screen opens.
                startActivityForResult(intent, 888);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * ConnectivityManager broadcastreceiver
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            boolean isOnline = false;
            try {
                // A failing network check counts as offline.
                isOnline = WeatherUtils.isNetworkAvailable(MainActivity.this);
            } catch (Exception e) {
            }

            try {
                if (isOnline) {
                    // network still Active
                    if (networkDialog != null && networkDialog.isShowing()) {
                        // Coming back online closes the network dialog and reloads every ad.
                        networkDialog.dismiss();
                    }
                    //show ads
                    loadAds();

                    // get current location IP
                    boolean hasCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    // A missing current address with the option on starts an IP lookup. Otherwise
                    // the list is rebuilt from the store and the pager is set up again.
                    Address currentAddress = ApplicationModules.getCurrentAddress(getActivityContext());
                    if (currentAddress == null && hasCurrentLocation) {
                        requestLocationIp(true);
                    } else {
                        reloadAddresses();
                    }
                } else {
                    //lost network
                    dismissProgressDialog();
                    // Losing the network closes any progress dialog and shows a "network not
                    // found" toast.
                    Toast.makeText(getActivityContext(), getActivityContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {

            }
        }
    };

    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Rereads the stored lock setting after an unlock broadcast and sets the icon to
            // match.
            boolean lockOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
            if (lockOn) {
                lockImage.setImageResource(R.drawable.ic_lock_home);

            } else {
                lockImage.setImageResource(R.drawable.ic_unlock_home);
            }

            // The drawer's onResume is called directly so its own lock switch shows the stored
            // value.
            if (navigationDrawer != null) {
                navigationDrawer.onResume();
            }
        }
    };

}
