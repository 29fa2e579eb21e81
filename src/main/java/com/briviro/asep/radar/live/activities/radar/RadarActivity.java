/*
 * Shows a weather radar for one saved address in a WebView, with a banner ad, a navigation drawer,
 * a drop menu for picking the radar type and arrows for stepping through addresses. The activity
 * is the view of a RadarPresenter: onCreate reads an optional location key, attaches itself, binds
 * widgets and asks the presenter to select an address. The presenter then calls back through
 * showAddress, loadRadarUrl, showTemperatureView and setNavigationButtonsVisible.
 * RadarUrlBuilder.useHtmlContent switches between an HTML-content layout with a forecast button
 * and a URL layout with a temperature panel. Back, the switch and forecast buttons and the HOME
 * and WEATHER_FORECAST drawer items all leave through finishWithResult.
 */
package com.briviro.asep.radar.live.activities.radar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.activities.MyLocationActivity;
import com.briviro.asep.radar.live.base.BaseActivity;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.fragments.NavigationDrawerFragment2;
import com.briviro.asep.radar.live.models.AppSettings;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.models.radar.RadarType;
import com.briviro.asep.radar.live.util.AdUtils;
import com.briviro.asep.radar.live.util.ScreenUtils;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.util.radar.RadarTypeUtils;
import com.briviro.asep.radar.live.util.radar.RadarUrlBuilder;
import com.briviro.asep.radar.live.util.navigation.NavigationItem;
import com.briviro.asep.radar.live.weather.WeatherConstants;
import com.briviro.asep.radar.live.activities.radar.view.DropMenuView;
import com.briviro.asep.radar.live.activities.radar.view.TemperatureRadarView;
import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends BaseActivity implements View.OnClickListener, RadarView {

    /**
     * The activity itself, kept for the many utility and preference calls that need a Context.
     */
    private Context context;
    /**
     * Created in onCreate with the address key from the intent and detached in onDestroy.
     */
    private RadarPresenter presenter;

    /**
     * Reset to false whenever a radar type is chosen or reload is pressed, because both of those
     * also hide the menu.
     */
    private boolean isDropMenuOpen = false;

    //Region Views
    private FrameLayout navigationMenuFrame, dropMenuFrame;
    private LinearLayout adsContainer;
    private RelativeLayout progressLayout;
    private TextView progressText, addressText, typeText;
    private WebView webView;
    private ImageView reloadButton, closeRadarButton, dropMenuIcon, weatherForecastButton;
    private ImageView weatherSwitchButton;
    private View nextRadarButton, previousRadarButton;
    private ViewGroup  menuButton, dropMenuButton;
    //End Region

    private DropMenuView dropMenuView;
    private TemperatureRadarView temperatureView;
    private RelativeLayout changePageLayout;
    private FrameLayout temperatureFrame;
    private NavigationDrawerFragment2 navigationMenuFragment;
    private DrawerLayout drawerLayout;
    /**
     * isAddressListChanged becomes true once MyLocationActivity reports a changed list and is
     * never reset, so finishWithResult keeps passing the flag on to the caller.
     */
    private boolean isRefreshLoading = false, isAddressListChanged = false;
    /**
     * selectedAddress holds the formatted address on screen, returned as ADDRESS_NAME and used to
     * reselect after a list change. addressId is the location key from the ADDRESS_ID extra, and
     * empty means start at the first saved address.
     */
    private String selectedAddress = "", addressId = "";

    //Region Web View Loading
    private int appliedBannerHeight = 0;
    /**
     * Created lazily on first use and shared by resetLoadingTimeout, onPageFinished and onDestroy.
     */
    private Handler handler;
    /**
     * Runs 90 s after the latest page start unless onPageFinished removed it first. It stops the
     * load and hides the progress overlay.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (webView != null) {
                webView.stopLoading();
                progressLayout.setVisibility(View.GONE);
            }
        }
    };
    //End Region

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_map);
        context = this;

        // Must run before the presenter is built, since the presenter takes addressId as its
        // starting key.
        readIntentExtras();

        presenter = new RadarPresenter(context, addressId);
        presenter.attachView(this);

        // Needs the presenter to exist: in HTML mode bindViews calls updateRadarSize, which can
        // call presenter.refreshRadar.
        bindViews();
        initLoadingDialog();

        // Comes last because the presenter calls straight back into the bound views (showAddress,
        // loadRadarUrl, showTemperatureView).
        presenter.selectAddressByLocation();
    }

    private void readIntentExtras(){
        // getExtras is null when the activity is started without extras, so the key then stays
        // empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("ADDRESS_ID"))
            addressId = getIntent().getStringExtra("ADDRESS_ID");
    }

    private void bindViews() {
        navigationMenuFrame = findViewById(R.id.fr_navigation_menu_radar);
        adsContainer = findViewById(R.id.ll_ads_radar);
        progressLayout = findViewById(R.id.rl_progress);
        progressText = findViewById(R.id.tv_progress);
        weatherSwitchButton = findViewById(R.id.iv_switch_weather);
        weatherForecastButton = findViewById(R.id.fab_weather_forecast);
        reloadButton = findViewById(R.id.btn_radar_reload);
        closeRadarButton = findViewById(R.id.iv_close_radar);
        dropMenuIcon = findViewById(R.id.iv_drop_menu);
        nextRadarButton = findViewById(R.id.iv_next_radar);
        previousRadarButton = findViewById(R.id.iv_previous_radar);
        webView = findViewById(R.id.web_view_radar);
        addressText = findViewById(R.id.tv_address_radar);
        typeText = findViewById(R.id.tv_type_radar);
        dropMenuButton = findViewById(R.id.btn_drop_menu_radar);
        menuButton = findViewById(R.id.btn_menu_radar);
        drawerLayout = findViewById(R.id.drawer_layout_radar);
        changePageLayout = findViewById(R.id.fr_change_page);

        // Hidden by default; only showForecastLayout, used in HTML mode, makes it visible.
        weatherForecastButton.setVisibility(View.GONE);

        menuButton.setOnClickListener(this);
        dropMenuButton.setOnClickListener(this);
        nextRadarButton.setOnClickListener(this);
        previousRadarButton.setOnClickListener(this);
        weatherSwitchButton.setOnClickListener(this);
        weatherForecastButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        addressText.setOnClickListener(this);

        dropMenuFrame = findViewById(R.id.fr_drop_menu_radar);
        temperatureFrame = findViewById(R.id.fr_temperature_radar);
        // In HTML mode the radar is first sized for no banner. Because appliedBannerHeight is
        // still 0, updateRadarSize(0) only stores sizes and does not refresh.
        if(RadarUrlBuilder.useHtmlContent){
            updateRadarSize(0);
            showForecastLayout();
        }else{
            temperatureFrame.setVisibility(View.VISIBLE);
        }

        // Shows the title of the saved type before any address has loaded.
        typeText.setText(RadarTypeUtils.getRadarTitle(context, PreferenceHelper.getRadarType(context)));

        // Initialize the Navigation fragment and attach to the navigation menu frame
        navigationMenuFragment = NavigationDrawerFragment2.newInstance();
        // setCallback(this) sends drawer selections to onNavigationItemSelected.
        WeatherUtils.addFragment(getSupportFragmentManager(), "TAG_NAVIGATION_MENU", navigationMenuFragment, R.id.fr_navigation_menu_radar);
        navigationMenuFragment.setCallback(this);
    }

    /**
     * Only sets up the banner. When offline no banner is created and no ad callbacks run, so
     * updateRadarSize is never triggered from here.
     */
    public void initLoadingDialog() {
        //Check access Internet before show Ads
        if (UtilsLib.isNetworkConnect(context)) {
            // The banner is created only while online and is kept in a static field. Its callbacks
            // resize the radar for a 0 dp or 50 dp banner. updateRadarSize must run before
            // appliedBannerHeight is updated, because it compares against the old value to decide
            // whether to refresh.
            WeatherConstants.bannerAdView = AdUtils.createBannerAd(getActivityContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    updateRadarSize(0);
                    appliedBannerHeight = 0;
                    if (WeatherConstants.bannerAdView != null)
                        WeatherConstants.bannerAdView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    updateRadarSize(50);
                    appliedBannerHeight = 50;
                    if (WeatherConstants.bannerAdView != null)
                        WeatherConstants.bannerAdView.setVisibility(View.VISIBLE);
                }
            });
            // Puts the shared banner into this screen's ad container.
            AdUtils.addBannerToContainer(adsContainer, WeatherConstants.bannerAdView);
        }
    }

    /**
     * Sizes the radar area as screen height minus status bar minus (adHeight + 56) dp, and stores
     * width and height in dp in static RadarTypeUtils fields. Example, if the conversion uses a
     * density of 3: screen 1080x1920 px, status bar 72 px, banner 50 dp. Then 106 dp is 318 px,
     * radarHeight = 1920 − (318 + 72) = 1530 px, which is 510 dp tall, and the width is 360 dp.
     */
    private void updateRadarSize(int adHeight) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int statusHeight = ScreenUtils.getStatusBarHeight(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);

        int radarHeight = screenHeight - (UtilsLib.convertDPtoPixel(context, adHeight + 56) + statusHeight);

        // The casts truncate any fractional dp.
        RadarTypeUtils.radarWidth = (int) UtilsLib.convertPixelsToDp(context, screenWidth);
        RadarTypeUtils.radarHeight = (int) UtilsLib.convertPixelsToDp(context, radarHeight);

        // The radar reloads only when the banner height changes, e.g. 0 to 50 after the ad loads.
        if (appliedBannerHeight != adHeight)
            presenter.refreshRadar();
    }

    /**
     * HTML-mode layout: drops the temperature panel and switch button for the forecast button and
     * centres the page-change arrows. The existing layout params are changed and reapplied.
     */
    private void showForecastLayout(){
        temperatureFrame.setVisibility(View.GONE);

        weatherSwitchButton.setVisibility(View.GONE);
        weatherForecastButton.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) changePageLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        changePageLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Only the temperature radar depends on temperature data, so other types are not reloaded.
        // No saved type ("") is shown as the default type, TEMPERATURE.
        String type = PreferenceHelper.getRadarType(context);
        if (type.isEmpty() || type.equals(RadarTypeUtils.RadarType2.TEMPERATURE.toString()))
            presenter.refreshRadar();
    }

    /**
     * Only wind, pressure, clouds and waves reload after a distance unit change. An empty saved
     * type matches none of them, so the default type is not reloaded here.
     */
    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        if (PreferenceHelper.getRadarType(context).equals(RadarTypeUtils.RadarType2.WIND.toString())
                ||PreferenceHelper.getRadarType(context).equals(RadarTypeUtils.RadarType2.PRESSURE.toString())
                ||PreferenceHelper.getRadarType(context).equals(RadarTypeUtils.RadarType2.CLOUDS.toString())
                ||PreferenceHelper.getRadarType(context).equals(RadarTypeUtils.RadarType2.WAVES.toString())) {
            presenter.refreshRadar();
        }
    }

    @Override
    public void showAddress(Address address) {
        // Kept for finishWithResult and for reselecting by name after the address list changes.
        selectedAddress = address.getFormatted_address();
        addressText.setText(selectedAddress);
        // Refreshes the title too, since the saved type may differ from what bindViews showed.
        typeText.setText(RadarTypeUtils.getRadarTitle(context, PreferenceHelper.getRadarType(context)));
    }

    /**
     * In HTML mode the argument is HTML markup loaded with an empty base URL; otherwise it is
     * loaded as an address with zoom enabled. Both the chrome and page clients are replaced on
     * every call.
     */
    @Override
    public void loadRadarUrl(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Load radar URL
        if (RadarUrlBuilder.useHtmlContent) {
            webView.loadDataWithBaseURL("", url, "text/html", "UTF-8", null);
            webView.getSettings().setAppCacheEnabled(true);
        }else{
            webView.loadUrl(url);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setAllowContentAccess(true);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress text is best-effort; any exception is ignored so loading continues.
                try {
                    // Progress percent
                    progressText.setText(newProgress + "%");
                } catch (Exception e) {
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.loge("url: " + url);
                // The page stays hidden behind the progress overlay until onPageFinished, and each
                // start restarts the 90 s timeout.
                webView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                resetLoadingTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    progressLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    // Covers a finish that arrives when no start has created the handler yet.
                    if (handler == null) handler = new Handler();
                    handler.removeCallbacks(timeoutRunnable);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * Removing the old callback before posting keeps a single pending timeout, always due 90000 ms
     * after the latest page start.
     */
    private void resetLoadingTimeout() {
        if (handler == null)
            handler = new Handler();
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 90000);
    }

    /**
     * refreshRadar reads the type from preferences, not from this argument, so the chosen type has
     * to be saved before this is called.
     */
    @Override
    public void onRadarTypeChanged(RadarType type) {
        isDropMenuOpen = false;
        typeText.setText(type.title);
        presenter.refreshRadar();
        hideDropMenu();
    }

    /**
     * Called from every presenter loadSettings. Clearing the frame first replaces the panel
     * instead of stacking a new one on each refresh.
     */
    @Override
    public void showTemperatureView(AppSettings settings) {
        if(temperatureFrame != null) {
            temperatureFrame.removeAllViews();
            temperatureView = new TemperatureRadarView(getActivityContext(), this, settings);
            temperatureFrame.addView(temperatureView);
        }
    }

    /**
     * The presenter shows the arrows only when two or more addresses are saved.
     */
    @Override
    public void setNavigationButtonsVisible(boolean isVisible) {
        if (isVisible) {
            nextRadarButton.setVisibility(View.VISIBLE);
            previousRadarButton.setVisibility(View.VISIBLE);
        } else {
            nextRadarButton.setVisibility(View.GONE);
            previousRadarButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_menu_radar:
                drawerLayout.openDrawer(Gravity.START);
                break;

            case R.id.tv_address_radar:
                // Request code 110 is handled in onActivityResult; the MANAGER_LOCATION drawer
                // item uses the same code.
                startActivityForResult(new Intent(context, MyLocationActivity.class), 110);
                break;

            case R.id.btn_drop_menu_radar:
                toggleDropMenu();
                break;

            case R.id.iv_previous_radar:
                if (UtilsLib.isNetworkConnect(context)) {
                    presenter.selectPreviousAddress();
                } else
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                break;

            case R.id.iv_next_radar:
                if (UtilsLib.isNetworkConnect(context)) {
                    presenter.selectNextAddress();
                } else
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                break;

            // Both the switch and forecast buttons return to the caller, and only while online.
            case R.id.iv_switch_weather:
                if (UtilsLib.isNetworkConnect(context)){
                    finishWithResult();
                }else
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                break;
            case R.id.fab_weather_forecast:
                if (UtilsLib.isNetworkConnect(context)){
                    finishWithResult();
                }else
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                break;

            // Reload also closes the drop menu and resets its flag.
            case R.id.btn_radar_reload:
                presenter.refreshRadar();
                isDropMenuOpen = false;
                hideDropMenu();
                break;

        }
    }

    /**
     * Always returns RESULT_OK with ADDRESS_NAME. The list-changed extra is added only after
     * MyLocationActivity has reported a change.
     */
    public void finishWithResult() {
        Intent i = new Intent();
        i.putExtra("ADDRESS_NAME", selectedAddress);
        if (isAddressListChanged)
            i.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * The drawer is closed first. HOME returns the first saved address name rather than the one on
     * screen; other items only close the drawer.
     */
    @Override
    public void onNavigationItemSelected(NavigationItem selectedItem) {

        // Close the navigation menu
        if (drawerLayout.isDrawerOpen(Gravity.START) == true) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        if (selectedItem != null) {
            if (selectedItem == NavigationItem.HOME) {
                selectedAddress = presenter.getFirstAddressName();
                finishWithResult();
            } else if (selectedItem == NavigationItem.MANAGER_LOCATION) {
                startActivityForResult(new Intent(context, MyLocationActivity.class), 110);
            } else if (selectedItem == NavigationItem.WEATHER_FORECAST) {
                finishWithResult();
            }
        }
    }

    /**
     * Toggle the drop menu for change radar type
     */
    private void toggleDropMenu() {
        if (!isDropMenuOpen) {
            if (!UtilsLib.isNetworkConnect(context)) {
                UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                return;
            }
        }
        isDropMenuOpen = !isDropMenuOpen;
        if (isDropMenuOpen) {
            showDropMenu();
        } else {
            hideDropMenu();
        }
    }

    /**
     * Show the drop menu for change radar type
     */
    private void showDropMenu() {
        dropMenuFrame.setVisibility(View.VISIBLE);
        closeRadarButton.setVisibility(View.VISIBLE);
        dropMenuIcon.setVisibility(View.GONE);
        temperatureFrame.setVisibility(View.GONE);
        if (dropMenuFrame != null) {
            dropMenuView = new DropMenuView(getActivityContext(), this);
            dropMenuFrame.addView(dropMenuView);
        }
    }

    /**
     * Hide the drop menu for change radar type
     */
    private void hideDropMenu() {
        dropMenuFrame.removeAllViews();
        dropMenuFrame.setVisibility(View.GONE);
        closeRadarButton.setVisibility(View.GONE);
        if (!RadarUrlBuilder.useHtmlContent)
            temperatureFrame.setVisibility(View.VISIBLE);
        dropMenuIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the OK result of MyLocationActivity. Both extras may arrive together, and
        // the formatted address then wins because it is selected last.
        if ((resultCode == RESULT_OK) && (requestCode == 110)) {

            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                isAddressListChanged = true;
                // Reselects the address on screen by name. If it was removed, the presenter keeps
                // its index and clamps it to the new list.
                presenter.selectAddressByName(selectedAddress);

                WeatherUtils.notifyAddressListChanged(this);
            }

            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                String formatted_address = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                presenter.selectAddressByName(formatted_address);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes an open drawer first; otherwise it returns the result like the other exits.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START) == true) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            finishWithResult();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The timeout is cancelled before the WebView is stopped and destroyed. Detaching
            // makes later presenter callbacks skip the view. Exceptions are swallowed so
            // super.onDestroy always runs.
            if (handler != null) handler.removeCallbacks(timeoutRunnable);
            webView.stopLoading();
            presenter.detachView();
            webView.destroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
