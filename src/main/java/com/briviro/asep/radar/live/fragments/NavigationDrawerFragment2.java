/*
 * Builds the navigation drawer: it shows the app version, turns row taps into NavigationItem
 * values for the host's callback, and runs the settings toggles. Unit and time-format toggles save
 * string preferences and fire the WeatherConstants change notifications. The ongoing toggle drives
 * a half-hourly AlarmManager schedule for NotificationService, and the daily toggle drives three
 * daily alarms for AlarmService. The lock screen toggle starts or stops ServiceLockScreen behind
 * an overlay-permission check and a confirm dialog. The ignoreLockChange flag is shared by the
 * lock listener, the dialog, onActivityResult and the unlock receiver. initViews must run before
 * onResume, because it assigns the toggle fields that onResume reads.
 */
package com.briviro.asep.radar.live.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.briviro.asep.radar.live.util.navigation.NavigationItem;
import com.briviro.asep.radar.live.weather.WeatherConstants;
import com.briviro.asep.radar.live.widgets.WidgetProvider;
import com.briviro.asep.radar.live.widgets.WidgetProviderTrans;
import com.google.gson.reflect.TypeToken;
import com.graph.lib.FeedbackMailer;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.Calendar;

/**
 * The fragment itself is the click listener for every drawer row and dispatches on the view id in
 * onClick, while each toggle gets its own change listener in initViews.
 */
public class NavigationDrawerFragment2 extends BaseWeatherFragment implements View.OnClickListener{
    /**
     * Tells whether the app may post notifications; the daily and ongoing toggles check it before
     * scheduling or saving anything.
     */
    private ContextHelper notificationHelper;

    private View rootView;

    private ToggleButton lockScreenToggle;
    /**
     * Kept as fields, unlike the other toggles, because onResume, the dialog callbacks and the
     * unlock receiver reset them after initViews returns.
     */
    private ToggleButton dailyToggle;
    private ToggleButton ongoingToggle;

    // Set before a programmatic change of the lock screen toggle so its listener skips it once.
    private boolean ignoreLockChange = false;
    /**
     * Receives the chosen drawer item; it may stay null, in which case navigate does nothing.
     */
    private NavigationCallback callback;

    /**
     * The arguments bundle is empty; the fragment reads no arguments.
     */
    public static NavigationDrawerFragment2 newInstance() {
        Bundle args = new Bundle();
        NavigationDrawerFragment2 fragment = new NavigationDrawerFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be set before the user taps a row; taps made while it is null are dropped by navigate.
     */
    public void setCallback(NavigationCallback callback) {
        this.callback = callback;
    }

    public interface NavigationCallback {
        void onNavigationItemSelected(NavigationItem item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because initViews and the toggle listeners use it.
        notificationHelper = new ContextHelper(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // initViews assigns the three toggle fields, so it must run before onResume touches them.
        initViews();
        try {
            // Lets another component ask the drawer to refresh the lock and daily toggles from
            // preferences; a failed registration is swallowed so the drawer still shows.
            getActivity().registerReceiver(unlockReceiver,  new IntentFilter("com.briviro.asep.radar.live.unlock"));
        } catch (Exception e) { }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the saved states on every resume so changes made while the drawer was hidden
        // show up; the daily flag is stored as a string, the other two as booleans.
        dailyToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
    }

    public void initViews() {
        final TextView txtVersion = rootView.findViewById(R.id.tv_version);

        // A failed package lookup leaves the version label as laid out instead of stopping the
        // drawer from building.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version =  getResources().getString(R.string.app_version) + " " + pInfo.versionName;
            txtVersion.setText(version);
        } catch (Exception e) {}

        final LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
        final LinearLayout llHome = rootView.findViewById(R.id.llHome);
        final LinearLayout llShare = rootView.findViewById(R.id.llShare);
        final LinearLayout llRate = rootView.findViewById(R.id.llRate);
        final LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
        final LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        final LinearLayout llRemoveAds = rootView.findViewById(R.id.llRemoveAds);
        LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);

        final ToggleButton tgTemperature = rootView.findViewById(R.id.tgTemperature);
        final ToggleButton tgDistance = rootView.findViewById(R.id.tgDistance);
        final ToggleButton tgTimeFormat = rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        dailyToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingToggle = rootView.findViewById(R.id.tg_notifi_ongoing);


        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        LinearLayout llfeedback = rootView.findViewById(R.id.llfeedback);
        LinearLayout llReportprob = rootView.findViewById(R.id.llReportProblem);
        llfeedback.setOnClickListener(this);
        llReportprob.setOnClickListener(this);

        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llRemoveAds.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        // The radar row gets a listener but is hidden, so its onClick case is reached only if the
        // visibility is changed elsewhere.
        llWeatherRadar.setVisibility(View.GONE);

        // Falls back to a default Settings object when nothing is stored, so the else branch below
        // never reads from null.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS",new TypeToken<Settings>(){}.getType(),getActivity());
        if(settings==null)
            settings=new Settings();

        // The unit and format choices are always remembered: the toggles save and notify, and show
        // the saved state when the drawer is set up again.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", getActivity());
        final boolean rememberSetting = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));
        // These initial states are set before any listener is attached, so they schedule and save
        // nothing; the ongoing state is then replaced by the saved value in the branch below.
        if(notificationHelper.areNotificationsEnabled()) {
            // When notifications are blocked the daily toggle cannot be tapped at all, while the
            // ongoing toggle stays tappable and shows a toast instead.
            dailyToggle.setClickable(true);
            ongoingToggle.setChecked(true);
        }else{
            dailyToggle.setClickable(false);
            ongoingToggle.setChecked(false);
        }

        // Each key keeps one form: the string ones are read with getStringKey plus parseBoolean,
        // the boolean ones with getBooleanSPR.
        if (rememberSetting) {
            tgTimeFormat.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            tgTemperature.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            tgDistance.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
            dailyToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
            ongoingToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            tgTimeFormat.setChecked(settings.isTimeFormat12);
            tgTemperature.setChecked(settings.isTemperatureF);
            tgDistance.setChecked(settings.isDistanceKm);
            dailyToggle.setChecked(settings.isDailyNotification);
            ongoingToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        // Listeners are attached only after the restored states are set, so restoring does not
        // write back or reschedule anything.
        tgTemperature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (rememberSetting) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());
                    }

                    // The running half-hourly notification is cancelled and started again so its
                    // next update uses the new unit; when the ongoing toggle is off the schedule
                    // is left alone.
                    if (ongoingToggle.isChecked()) {
                        cancelNotifications();
                        scheduleNotifications();
                    }
                    WeatherConstants.TemperatureSetting.notifyChanged();
                }
            }
        });
        tgDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (rememberSetting) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "false", getActivity());
                    }
                    WeatherConstants.DistanceSetting.notifyChanged();
                }
            }
        });
        tgTimeFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (rememberSetting) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
                    }
                    WeatherConstants.TimeFormatSetting.notifyChanged();
                    // The widgets are told their flipper data changed so they redraw times in the
                    // new format.
                    updateWidgets();
                    if (ongoingToggle.isChecked()) {
                        // Only rescheduled here: scheduleNotifications replaces the pending intent
                        // and starts the service at once.
                        scheduleNotifications();
                    }
                }
            }
        });

        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // A programmatic change consumes the flag once and returns, so reverting the
                // toggle neither reopens the off dialog nor restarts the lock screen.
                if (ignoreLockChange) {
                    ignoreLockChange = false;
                    return;
                }

                if (!isChecked) {
                    // Turning off is not applied here; the dialog decides, and the saved value
                    // stays true until the user confirms.
                    showLockScreenOffDialog();
                } else {
                    // Without overlay permission only the request is made and nothing is saved;
                    // onActivityResult checks the permission again and then finishes the enable or
                    // reverts the toggle.
                    if (!WeatherUtils.hasOverlayPermission(getActivity())) {
                        WeatherUtils.requestOverlayPermission(getActivity());
                    } else {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        enableLockScreen();
                    }
                }
            }
        });

        dailyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // With notifications blocked only a toast is shown: nothing is scheduled or saved,
                // so the stored value stays as it was and onResume shows it again.
                if(notificationHelper.areNotificationsEnabled()){
                    if(isChecked){
                        // Alarms are set before the flag is saved; the value is written as a
                        // string, matching how onResume and initViews read this key.
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                    }else{
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION","false",getActivity());
                    }
                }else{
                    Toast.makeText(getActivity(), R.string.txt_enable_notification , Toast.LENGTH_LONG).show();
                }
            }
        });

        // Works like the daily toggle but for the half-hourly ongoing notification, and saves its
        // flag as a boolean.
        ongoingToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(notificationHelper.areNotificationsEnabled()){
                    if(isChecked){
                        scheduleNotifications();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                    }else{
                        cancelNotifications();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                    }
                }else{
                    Toast.makeText(getActivity(), R.string.txt_enable_notification , Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void updateWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
        // Each provider is looked up by its component; each array holds the ids of that provider's
        // placed widgets and may be empty.
        int appWidgetIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(getActivity(), WidgetProvider.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.adapter_view_flipper);
        int appWidgetIdTrans[] = appWidgetManager.getAppWidgetIds(new ComponentName(getActivity(), WidgetProviderTrans.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIdTrans, R.id.adapter_view_flipper);
    }

    private void enableLockScreen() {
        Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);

        // The helper is started only when it is not already running, so enabling twice does not
        // start it a second time; the service start above runs every time.
        if (!LockScreenHelper.getInstance().isLockScreenRunning(getActivity())){
            LockScreenHelper.getInstance().startLockScreen(getActivity());
        }
    }

    private void showLockScreenOffDialog() {
        // Not cancelable, so the user must pick a button; back or an outside tap cannot close it
        // with the toggle off and the preference still on.
        new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .content(R.string.txt_off_lock_screen)
                .positiveText(R.string.txt_turn_off)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Confirming stops the service and then clears the saved flag; the toggle
                        // is already unchecked from the user's tap.
                        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
                        getActivity().stopService(intent);
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                    }
                })
                .negativeText(R.string.txt_keep)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The flag is set first so the lock listener swallows this setChecked
                        // instead of treating it as the user turning the lock screen on.
                        ignoreLockChange = true;
                        lockScreenToggle.setChecked(true);
                    }
                })
                .build()
                .show();
    }

    /**
     * Sets a repeating wake-up alarm that fires NotificationService every half hour starting now,
     * then starts the service directly so a notification appears without waiting for the alarm.
     * With request code 0 and FLAG_CANCEL_CURRENT, any earlier pending intent for the same service
     * is replaced, so two calls leave one schedule.
     */
    private void scheduleNotifications() {
        Intent alarmIntent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    /**
     * Builds a pending intent equal to the scheduled one (same service, request code 0) so
     * AlarmManager.cancel matches it, then removes the posted notification with id 1122.
     */
    private void cancelNotifications() {
        Intent alarmIntent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        NotificationManagerCompat.from(getActivity()).cancel(1122);
    }

    /**
     * Clears the three alarms first so turning the toggle on again does not stack duplicates; each
     * slot has its own request code so the three pending intents stay distinct.
     */
    private void scheduleDailyAlarms(){
        cancelDailyAlarms();
        scheduleAlarm(111,6,0,0);
        scheduleAlarm(112,12,00,00);
        scheduleAlarm(113,18,00,00);
    }

    /**
     * Only hour, minute and second are set, so the milliseconds stay as they are now.
     * Example: at 14:30:12.345, (12, 0, 0) gives tomorrow 12:00:00.345.
     */
    private void scheduleAlarm(int id,int h_of_day,int min_of_day,int sec_of_day){
        // The extra carries the slot's hour to AlarmService; intent comparison for pending intents
        // ignores extras, so cancelDailyAlarms can match these without it.
        Intent alarmIntent = new Intent(getActivity(), AlarmService.class);
        alarmIntent.putExtra("HOUR_OF_DAY", h_of_day);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), id, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, h_of_day);
        calendar.set(Calendar.MINUTE, min_of_day);
        calendar.set(Calendar.SECOND, sec_of_day);
        // A start time already past today moves to tomorrow, so it is not delivered right away.
        if (calendar.before(Calendar.getInstance())) calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Repeats every INTERVAL_DAY from that first time; for example, called at 14:30, the
        // 6-hour slot first fires tomorrow at 06:00 and the 18-hour slot today at 18:00.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pendingIntent);

    }

    /**
     * Recreates the pending intents for request codes 111, 112 and 113 without the hour extra;
     * because comparison ignores extras, each one matches the alarm that scheduleAlarm set for
     * that code.
     */
    private void cancelDailyAlarms(){
        Intent alarmIntent = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntentMorning = PendingIntent.getService(getActivity(), 111, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent pendingIntentAfter = PendingIntent.getService(getActivity(), 112, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent pendingIntentLater = PendingIntent.getService(getActivity(), 113, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntentMorning);
        alarmManager.cancel(pendingIntentAfter);
        alarmManager.cancel(pendingIntentLater);
    }

    /**
     * Rows that do not pick a screen pass null, so NavigationCallback implementations must accept
     * a null item.
     */
    private void navigate(NavigationItem item) {
        if (callback != null) {
            callback.onNavigationItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission is checked directly for this request code rather than trusting
        // resultCode.
        if (requestCode == 1102) {
            if (!WeatherUtils.hasOverlayPermission(getActivity())) {
                UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));
                // The flag is set before unchecking so the lock listener does not open the
                // turn-off dialog for a lock screen that was never enabled.
                ignoreLockChange = true;
                lockScreenToggle.setChecked(false);
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                enableLockScreen();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering throws if the receiver was never registered, as when registration in
            // onCreateView failed; the catch lets destruction continue.
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception e) {  }
        super.onDestroy();
    }

    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is raised around the refresh and lowered after it: if the lock toggle does
            // not actually change, its listener never runs, and the flag would otherwise stay set
            // and swallow the user's next tap. The daily toggle has no such guard, so a change
            // there runs its listener and schedules or cancels the alarms.
            ignoreLockChange=true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            dailyToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
            ignoreLockChange = false;
        }
    };

    @Override
    public void onClick(View v) {
        // Ids without a case do nothing; every action row calls navigate(null) before its own
        // action.
        switch (v.getId()){
            case R.id.llLocation:
                navigate(NavigationItem.MANAGER_LOCATION);
                break;
            case R.id.llHome:
                navigate(NavigationItem.HOME);
                break;
            case R.id.llWeatherRadar:
                navigate(NavigationItem.WEATHER_FORECAST);
                break;
            case R.id.llRemoveAds:
                navigate(null);
                showGetProDialog();
                break;
            case R.id.llRate:
                navigate(null);
                AppLinks.rateApp(getActivity());
                break;
            case R.id.llMoreApp:
                navigate(null);
                AppLinks.openMoreApps(getActivity());
                break;
            case R.id.llfeedback:
                navigate(null);
                // The subject joins the feedback subject string, " bggraph" and the version_code
                // string; the report row builds the same form with its own subject and hint.
                String feedbackSubject = getString(R.string.feedback_mail_sub_str)+ " bggraph"+getString(R.string.version_code);
                String feedbackText = getString(R.string.feedback_hint_str);
                FeedbackMailer.sendMail(getContext(),WeatherConstants.FEEDBACK_EMAIL,feedbackSubject,feedbackText);
                break;
            case R.id.llReportProblem:
                navigate(null);
                String reportSubject = getString(R.string.report_incorrect_st)+ " bggraph"+getString(R.string.version_code);
                String reportText = getString(R.string.report_hint_str);
                FeedbackMailer.sendMail(getContext(),WeatherConstants.FEEDBACK_EMAIL,reportSubject,reportText);
                break;
            case R.id.llShare:
                navigate(null);
                AppLinks.shareApp(getActivity());
                break;
        }
    }

    /**
     * Both the positive and the neutral button set GET_PRO_APP_VERSION_DISABLE to true, and only
     * the positive one also opens the pro version; the negative button just closes the dialog.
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
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SharedPreference.setBoolean(getContext(),"GET_PRO_APP_VERSION_DISABLE",true);
                    }
                }).build()
                .show();
    }
}
