/*
 * Builds the app's side drawer: a set of navigation rows and a set of toggles whose states are
 * stored through PreferenceHelper and pushed to the rest of the app. Unit and time-format toggles
 * write string flags and fire the WeatherConstants change notifiers. The notification toggles arm
 * or cancel AlarmManager alarms that start NotificationService and AlarmService, and the lock
 * screen toggle starts or stops ServiceLockScreen and reports through a LockScreenListener. The
 * ignoreToggleChanges flag is shared by the lock screen listener and every place that sets that
 * toggle from code. The host must implement NavigationDrawerCallbacks, and setupDrawer and
 * setLockScreenListener must be called before the drawer and lock screen paths are used, since
 * those paths read drawerLayout, drawerToggle and lockScreenListener without null checks.
 */
package com.briviro.asep.radar.live.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.briviro.asep.radar.live.MainActivity;
import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.models.Settings;
import com.briviro.asep.radar.live.service.AlarmService;
import com.briviro.asep.radar.live.service.NotificationService;
import com.briviro.asep.radar.live.service.ServiceLockScreen;
import com.briviro.asep.radar.live.util.AppLinks;
import com.briviro.asep.radar.live.util.ContextHelper;
import com.briviro.asep.radar.live.util.LockScreenHelper;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.weather.LockScreenListener;
import com.briviro.asep.radar.live.weather.WeatherConstants;
import com.briviro.asep.radar.live.widgets.WidgetProvider;
import com.briviro.asep.radar.live.widgets.WidgetProviderTrans;
import com.google.gson.reflect.TypeToken;
import com.graph.lib.FeedbackMailer;
import com.utility.SharedPreference;

import java.util.Calendar;

public class NavigationDrawerFragment extends BaseWeatherFragment implements View.OnClickListener, LockScreenListener {
    /**
     * Receives the new lock screen state when the toggle turns it on or the confirmation dialog
     * turns it off; it is dereferenced without a null check, so it must be set before the user
     * flips the lock screen toggle.
     */
    private LockScreenListener lockScreenListener;
    /**
     * Captured in onCreate; the cast there means the fragment can only be hosted by MainActivity,
     * and this same reference unregisters the receiver in onDestroy.
     */
    private MainActivity hostActivity;
    private View rootView;
    /**
     * Found in setupViews, so they are null until onCreateView has run; onResume, the unlock
     * receiver and the unit callbacks all dereference them.
     */
    private ToggleButton distanceToggle, lockScreenToggle, dailyNotificationToggle, ongoingNotificationToggle, temperatureToggle, timeFormatToggle;

    /**
     * Holds the source tag passed with the latest onLockScreenChanged call.
     */
    private String lockSource;
    /**
     * Created in onCreate; its areNotificationsEnabled answer decides whether the two notification
     * toggles act or only show a toast.
     */
    private ContextHelper notificationHelper;

    /**
     * Supplies the listener that the lock screen toggle and the confirmation dialog report to.
     */
    public void setLockScreenListener(LockScreenListener listener) {
        this.lockScreenListener = listener;
    }

    /**
     * Rereads the three stored switches, so changes made elsewhere while the fragment was paused
     * show up when it returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only the lock screen listener consults this flag, so the daily and ongoing listeners
        // still run here if their stored state differs from what the toggle shows.
        ignoreToggleChanges = true;
        // The daily flag is stored as a string, unlike the other two booleans, so it goes through
        // parseBoolean; any value other than "true", ignoring case, reads as false.
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        ignoreToggleChanges = false;
    }

    /**
     * Registered in onCreate for the com.briviro.asep.radar.live.unlock action and unregistered in
     * onDestroy; each broadcast resyncs the lock screen and daily toggles from storage.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ignoreToggleChanges = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
            ignoreToggleChanges = false;
        }
    };
    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Shared preference tracking whether the user has opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Static, so they are shared by all instances and outlive any one of them; they are set only
     * in setupDrawer and stay null until it runs. closeDrawerIfOpen and selectItem check
     * drawerLayout for null, while the location row and onOptionsItemSelected use these fields
     * directly and so need setupDrawer to have run.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    private static ActionBarDrawerToggle drawerToggle;
    /**
     * Loaded from default SharedPreferences in onCreate and flipped to true, in memory and in
     * storage, on the first drawer open.
     */
    private boolean userLearnedDrawer;
    /**
     * Starts at 1, the position onClick uses for the home row; restored from saved state and
     * reported to the callbacks by selectItem.
     */
    private int selectedPosition = 1;
    // Set while the lock screen toggle is changed from code, so its listener skips that change.
    private boolean ignoreToggleChanges = false;

    /**
     * Builds the notification helper, reads the learned-drawer flag and registers the unlock
     * receiver, which must be paired with the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationHelper = new ContextHelper(getContext());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
        // On recreation the saved position replaces the default 1; Bundle.getInt gives 0 if the
        // key is absent.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        // Throws ClassCastException if the host activity is not a MainActivity.
        hostActivity = (MainActivity) getActivity();
        // Registered on the activity rather than per view, so it lives from here until onDestroy
        // regardless of whether the view exists.
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.briviro.asep.radar.live.unlock"));
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Uses the same hostActivity that registered the receiver, so each instance's register and
        // unregister stay paired.
        hostActivity.unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the selected position after the activity is recreated.
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        // setupViews finds every view through rootView, so the inflate must come first.
        setupViews();
        // Hands this fragment to MainActivity as a LockScreenListener; onLockScreenChanged then
        // moves the toggle without running the listener's enable or disable actions.
        hostActivity.setLockScreenListener(this);
        return rootView;
    }

    /**
     * Wires every row and toggle. The initial setChecked calls all come before the listeners are
     * attached, so the starting states never trigger saves, alarms, the overlay request or the
     * turn-off dialog.
     */
    public void setupViews() {
        TextView version = rootView.findViewById(R.id.tv_version);

        // Shows the app_version label followed by the installed versionName; any failure leaves
        // the text view as inflated.
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String versionText = getResources().getString(R.string.app_version) + " " + packageInfo.versionName;
            version.setText(versionText);
        } catch (Exception e) {

        }
        LinearLayout llNavigation, llHome, llShare, llFeedback, llReport, llRate, llMoreApp, llLocation, llRemoveAds, llWeatherRadar;
        llNavigation = rootView.findViewById(R.id.llNavigation);
        llHome = rootView.findViewById(R.id.llHome);
        llShare = rootView.findViewById(R.id.llShare);
        llFeedback = rootView.findViewById(R.id.llfeedback);
        llReport = rootView.findViewById(R.id.llReportProblem);
        llRate = rootView.findViewById(R.id.llRate);
        llMoreApp = rootView.findViewById(R.id.llMoreApp);
        llLocation = rootView.findViewById(R.id.llLocation);
        llRemoveAds = rootView.findViewById(R.id.llRemoveAds);
        llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
        temperatureToggle = rootView.findViewById(R.id.tgTemperature);
        distanceToggle = rootView.findViewById(R.id.tgDistance);
        timeFormatToggle = rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        llReport.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llRemoveAds.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);

        // Reads a stored Settings object via a Gson TypeToken for the Settings type, falling back
        // to a default Settings when nothing is stored; these values only feed the else branch
        // below.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), getContext());
        if (settings == null) {
            settings = new Settings();
        }
        // The unit and format choices are always remembered: the toggles save and notify, and show
        // the saved state when the drawer is set up again.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", getActivity());
        // Read back as a string and parsed; declared final so the anonymous listeners below can
        // capture it.
        final boolean rememberSettings = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));
        // When the system reports notifications blocked, the daily toggle stops responding to taps
        // and the ongoing toggle is shown off; the stored values applied just after may still
        // change these checked states.
        if (notificationHelper.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }
        // Stored string flags parse to false when missing, so with nothing saved all three unit
        // toggles start unchecked.
        if (rememberSettings) {
            timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            distanceToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
            ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            temperatureToggle.setChecked(settings.isTemperatureF);
            distanceToggle.setChecked(settings.isDistanceKm);
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        // Saves the choice as "true" or "false", then, when the ongoing toggle is on, cancels and
        // reschedules the half-hour alarm, which also starts NotificationService at once, and
        // finally notifies temperature observers.
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());
                    }
                    if (ongoingNotificationToggle.isChecked()) {
                        cancelNotifications();
                        scheduleNotifications();
                    }
                    WeatherConstants.TemperatureSetting.notifyChanged();
                }
            }
        });
        // Same save-and-notify pattern as temperature, without touching notifications.
        distanceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "false", getActivity());
                    }
                    WeatherConstants.DistanceSetting.notifyChanged();

                }
            }
        });

        // Besides saving and notifying, refreshes both widget providers and, when the ongoing
        // toggle is on, calls scheduleNotifications directly without cancelling first, unlike the
        // temperature listener.
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
                    }
                    WeatherConstants.TimeFormatSetting.notifyChanged();
                    updateWidgets();
                    if (ongoingNotificationToggle.isChecked()) {
                        scheduleNotifications();
                    }
                }
            }
        });
        // Turning off never acts at once; it opens a confirmation dialog. Turning on is handled
        // below depending on the overlay permission.
        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is cleared here, so one programmatic change is swallowed. Each caller
                // that sets it clears it again after its setChecked, even when nothing changed.
                if (ignoreToggleChanges) {
                    ignoreToggleChanges = false;
                } else {
                    if (!isChecked) {
                        confirmLockScreenOff();
                    } else {
                        // With the overlay permission the choice is stored, reported and the
                        // service started; without it only the permission request is made and
                        // nothing is stored here.
                        if (WeatherUtils.hasOverlayPermission(getActivity())) {
                            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                            lockScreenListener.onLockScreenChanged(true, "LOCK_SETTINGS");
                            startLockScreen();
                        } else {
                            WeatherUtils.requestOverlayPermission(getActivity());
                        }
                    }
                }
            }
        });
        // Acts only while notifications are enabled; otherwise it only shows a toast, and nothing
        // is stored or scheduled.
        dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notificationHelper.areNotificationsEnabled()) {
                    if (isChecked) {
                        // scheduleDailyAlarms clears the three slots before arming them, so
                        // enabling again leaves one alarm per slot.
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same guard as the daily toggle; on, it arms the half-hour repeating alarm and starts
        // NotificationService at once, off, it cancels that alarm and removes notification 1122.
        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notificationHelper.areNotificationsEnabled()) {
                    if (isChecked) {
                        scheduleNotifications();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                    } else {
                        cancelNotifications();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Starts ServiceLockScreen every time, but asks LockScreenHelper to start its lock screen only
     * when isLockScreenRunning is false, so a repeated enable does not start it twice.
     */
    private void startLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent serviceIntent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(serviceIntent);
        if (!LockScreenHelper.getInstance().isLockScreenRunning(getContext())) {
            LockScreenHelper.getInstance().startLockScreen(getContext());
        }
    }

    /**
     * The dialog cannot be dismissed, so one button must be picked. Turn off stops
     * ServiceLockScreen, stores false and reports it; Keep puts the toggle back on.
     */
    private void confirmLockScreenOff() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setMessage(R.string.txt_off_lock_screen);
        alert.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent serviceIntent = new Intent(getActivity(), ServiceLockScreen.class);
                getActivity().stopService(serviceIntent);
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                lockScreenListener.onLockScreenChanged(false, "LOCK_SETTINGS");
            }
        });
        alert.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ignoreToggleChanges = true;
                // The toggle is unchecked at this point, so setChecked(true) is a real change; the
                // listener sees the raised flag, clears it and skips the enable path.
                lockScreenToggle.setChecked(true);
            }
        });
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Does nothing until setupDrawer has set drawerLayout.
     */
    private void closeDrawerIfOpen() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
    }

    /**
     * Tells every placed instance of both widget providers that the collection behind
     * adapter_view_flipper changed, so their lists reload; with no widgets placed, getAppWidgetIds
     * gives an empty array and nothing happens.
     */
    private void updateWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(getContext());
        manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(new ComponentName(getContext(), WidgetProvider.class)), R.id.adapter_view_flipper);
        manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(new ComponentName(getContext(), WidgetProviderTrans.class)), R.id.adapter_view_flipper);
    }

    /**
     * Positions 0 and 1 go through selectItem, so selectedPosition and the host callbacks stay in
     * step; the other rows close the drawer and hand off to helpers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llLocation:
                closeDrawerIfOpen();
                // This row uses drawerLayout directly, so it needs setupDrawer to have run; the
                // lock keeps the drawer from being swiped open.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            // Clicks on this row are taken but do nothing.
            case R.id.llNavigation:
                break;
            case R.id.llHome:
                selectItem(1, true);
                closeDrawerIfOpen();
                break;
            case R.id.llShare:
                closeDrawerIfOpen();
                AppLinks.shareApp(getActivity());
                break;
            case R.id.llfeedback:
                closeDrawerIfOpen();
                // The subject joins the feedback subject string, a fixed tag and the version_code
                // string; problem reports use the same form with their own subject and hint.
                String mailSubject = getString(R.string.feedback_mail_sub_str) + " exampledev" + getString(R.string.version_code);
                String mailText = getString(R.string.feedback_hint_str);
                FeedbackMailer.sendMail(getContext(), WeatherConstants.FEEDBACK_EMAIL, mailSubject, mailText);
                break;
            case R.id.llReportProblem:
                closeDrawerIfOpen();
                mailSubject = getString(R.string.report_incorrect_st) + " exampledev" + getString(R.string.version_code);
                mailText = getString(R.string.report_hint_str);
                FeedbackMailer.sendMail(getContext(), WeatherConstants.FEEDBACK_EMAIL, mailSubject, mailText);
                break;
            case R.id.llRate:
                closeDrawerIfOpen();
                AppLinks.rateApp(getContext());
                break;
            case R.id.llMoreApp:
                closeDrawerIfOpen();
                AppLinks.openMoreApps(getContext());
                break;
            case R.id.llRemoveAds:
                closeDrawerIfOpen();
                showGetProDialog();
                break;
            case R.id.llWeatherRadar:
                closeDrawerIfOpen();
                // openRadar is only reached when the fragment's context is a MainActivity.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
        }
    }

    /**
     * OK and No thanks both set GET_PRO_APP_VERSION_DISABLE to true, and OK also opens the pro
     * version; Later has no callback, so it stores nothing.
     */
    public void showGetProDialog() {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                        AppLinks.openProVersion(getContext());
                    }
                })
                .neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                    }
                })
                .build()
                .show();
    }

    /**
     * Must run once the activity's views exist, because the drawer view is looked up in the
     * activity by fragmentId; it fills the static fields and attaches a toggle whose open and
     * close callbacks refresh the options menu.
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can finish closing after the fragment is detached; isAdded guards
                // getActivity(), which would then be null.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // Only the first open writes the learned flag; apply stores it in the background.
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().supportInvalidateOptionsMenu();
            }
        };

        this.drawerLayout.addDrawerListener(drawerToggle);

        // Posted to the drawer's message queue, so it runs after setupDrawer returns; it hides the
        // drawer indicator and syncs the toggle with the drawer state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    /**
     * Fails fast, with a clear message, when the host activity does not implement
     * NavigationDrawerCallbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selectItem, which checks for null, stops calling a detached activity.
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // drawerToggle is set only in setupDrawer, so this needs it to have run; the toggle
        // handles the home button and every other item goes to super.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Records the position, closes the drawer when asked and one is set, then tells the host;
     * while detached only the position changes.
     */
    public void selectItem(int position, boolean closeDrawer) {
        selectedPosition = position;
        if (drawerLayout != null && closeDrawer) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onItemSelected(selectedPosition);
        }
    }

    /**
     * Mirrors a lock screen change reported from elsewhere without running the toggle's actions,
     * and keeps the source tag in lockSource.
     */
    @Override
    public void onLockScreenChanged(boolean enabled, String from) {
        ignoreToggleChanges = true;
        lockScreenToggle.setChecked(enabled);
        ignoreToggleChanges = false;
        this.lockSource = from;
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        // If the stored value differs, setChecked runs the distance listener. That listener writes
        // the same value back and notifies DistanceSetting.
        distanceToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
    }

    /**
     * As with distance, a differing stored value runs the temperature listener, which saves again,
     * notifies, and reschedules notifications when the ongoing toggle is on.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
    }

    /**
     * A differing stored value runs the time format listener, which also refreshes the widgets.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
    }

    /**
     * Repeats every half hour starting now under request code 0, with RTC_WAKEUP waking the
     * device.
     */
    private void scheduleNotifications() {
        final Intent serviceNotifi = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(getActivity(), 0, serviceNotifi, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, pi);
        // NotificationService is also started at once with its own intent, alongside the alarm.
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    private void cancelNotifications() {
        Intent serviceNotifi = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // Built from the same class and request code as in scheduleNotifications, so the cancel
        // matches that alarm.
        PendingIntent pi = PendingIntent.getService(getActivity(), 0, serviceNotifi, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pi);
        // Also removes the posted notification with id 1122.
        NotificationManagerCompat.from(getContext()).cancel(1122);
    }

    /**
     * Arms daily alarms at 06:00, 12:00 and 18:00 under request codes 111, 112 and 113; the
     * intents differ only in an extra, which intent matching ignores, so the distinct codes are
     * what keep the three PendingIntents apart.
     */
    private void scheduleDailyAlarms() {
        cancelDailyAlarms();
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12, 0, 0);
        scheduleAlarm(113, 18, 0, 0);
    }

    /**
     * Passes the hour to AlarmService as the HOUR_OF_DAY extra and repeats every 24 hours from the
     * first trigger.
     */
    private void scheduleAlarm(int requestCode, int hour, int minute, int second) {
        Intent service = new Intent(getActivity(), AlarmService.class);
        service.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(getActivity(), requestCode, service, PendingIntent.FLAG_CANCEL_CURRENT);
        // The next time at the given hour, with milliseconds left at their current value. At 14:30,
        // the 06:00 and 12:00 slots are already past today, so they start tomorrow.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // One added day is enough, because the time was just set within today.
        if (calendar.before(Calendar.getInstance())) calendar.add(Calendar.DAY_OF_MONTH, 1);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }

    /**
     * Must use the same three request codes as scheduleDailyAlarms; leaving out the HOUR_OF_DAY
     * extra does not matter, since extras are ignored when matching.
     */
    private void cancelDailyAlarms() {
        Intent service = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(getActivity(), 111, service, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(getActivity(), 112, service, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(getActivity(), 113, service, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onItemSelected(int position);
    }
}
