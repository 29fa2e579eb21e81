/*
 * Keeps the saved addresses, the index of the one shown, its coordinates and the unit settings,
 * and turns them into radar content for a RadarView. Each selection path (by location key, by
 * name, next, previous) reloads the address list, sets addressIndex and leads to selectAddress.
 * selectAddress reads the coordinates, updates selectedKey, then calls refreshRadar and
 * showAddress. refreshRadar reloads units first, which also rebuilds the view's temperature panel,
 * then builds from the saved radar type. View callbacks are skipped when no view is attached.
 */
package com.briviro.asep.radar.live.activities.radar;

import android.content.Context;

import com.briviro.asep.radar.live.base.BasePresenter;
import com.briviro.asep.radar.live.database.ApplicationModules;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.models.AppSettings;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.util.radar.RadarUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class RadarPresenter extends BasePresenter<RadarView> {
    private Context context;
    private List<Address> addresses = new ArrayList<>();
    /**
     * Location key of the shown address, starting as the key passed by the activity. Empty means
     * pick the first address.
     */
    private String selectedKey = "";
    private double latitude = 0, longitude = 0;
    /**
     * Survives list reloads, so it can point past a shorter list until selectAddress clamps it.
     */
    private int addressIndex = 0;

    //Region Setting Variable
    private AppSettings settings;
    private String temperatureUnit = "", speedUnit = "";
    //End Region

    public RadarPresenter(Context context, String addressId) {
        this.selectedKey = addressId;
        this.context = context;
    }

    @Override
    public void detachView() {
        super.detachView();
    }


    // -------- Region Show radar map --------

    public void refreshRadar() {
        loadSettings();
        String url = RadarUrlBuilder.buildUrl(PreferenceHelper.getRadarType(context), latitude, longitude, settings);
        if (getView() != null)
            getView().loadRadarUrl(url);
    }

    public void selectAddressByLocation() {
        loadSettings();
        loadAddressList();
        if (addresses != null) {
            // With no key, the first address is shown. With a key, the first address whose
            // location key matches is shown; if none match, nothing loads. Addresses whose
            // geometry throws are skipped.
            if (selectedKey.isEmpty()) {
                addressIndex = 0;
                selectAddress();
            } else
                for (int i = 0; i < addresses.size(); i++) {
                    Address a = addresses.get(i);
                    if (a == null) continue;
                    try {
                        if (WeatherUtils.getLocationKey(a.getGeometry().getLocation().getLat(), a.getGeometry().getLocation().getLng()).equals(selectedKey)) {
                            addressIndex = i;
                            selectAddress();
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
        }
    }

    public void loadAddressList() {
        addresses = ApplicationModules.getAddressList(context);
        if (getView() != null && addresses != null) {
            // Arrows appear only with two or more addresses.
            if (addresses.size() > 1) {
                getView().setNavigationButtonsVisible(true);
            } else
                getView().setNavigationButtonsVisible(false);
        }
    }

    /**
     * Clamps the index to the last entry (index 3 with 2 addresses becomes 1). Any exception is
     * swallowed, leaving the previous coordinates and radar in place.
     */
    public void selectAddress() {
        try {
            if (!addresses.isEmpty()) {
                if (addressIndex >= addresses.size())
                    addressIndex = addresses.size() - 1;

                addresses = ApplicationModules.getAddressList(context);
                Address address = addresses.get(addressIndex);
                latitude = address.getGeometry().getLocation().getLat();
                longitude = address.getGeometry().getLocation().getLng();

                selectedKey = WeatherUtils.getLocationKey(latitude, longitude);
                // Runs before showAddress so the new coordinates are already used when building.
                refreshRadar();
                if(getView()!=null) {
                    getView().showAddress(address);
                }
            }
        } catch (Exception e) {
        }
    }

    public String getFirstAddressName() {
        addresses = ApplicationModules.getAddressList(context);
        // Returns an empty string when no addresses are saved.
        return !addresses.isEmpty() ? addresses.get(0).getFormatted_address() : "";
    }

    /**
     * If the name is not found, the current index is kept and selectAddress shows whatever it
     * points at. Nothing happens without an attached view.
     */
    public void selectAddressByName(String address) {
        loadAddressList();
        if (addresses != null && address != null ) {
            if(getView() != null) {
                for (int i = 0; i < addresses.size(); i++) {
                    if (addresses.get(i).getFormatted_address().equals(address)) {
                        addressIndex = i;
                        break;
                    }
                }
                selectAddress();
            }
        }
    }

    public void selectNextAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses != null && !addresses.isEmpty()) {
            if (getView() != null) {
                // Wraps from the last address to the first. With 3 addresses, next from 2 gives 0.
                if (addressIndex < addresses.size() - 1)
                    addressIndex++;
                else
                    addressIndex = 0;
                selectAddress();
            }
        }
    }

    public void selectPreviousAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses != null && !addresses.isEmpty()) {
            if (getView() != null) {
                // Wraps from the first to the last. With 3 addresses, previous from 0 gives 2.
                if (addressIndex > 0)
                    addressIndex--;
                else
                    addressIndex = addresses.size() - 1;
                selectAddress();
            }
        }
    }

    // -------- End Region --------

    /*
    * Load user's unit settings from preferences
     */
    private void loadSettings(){
        // Load temperature unit
        if(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)))
            temperatureUnit = "F";
        else
            temperatureUnit = "C";

        // Load speed unit
        if(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context)))
            speedUnit = "Kmh";
        else
            speedUnit = "Mph";

        // Build the settings and pass them to the view
        settings = new AppSettings(temperatureUnit, speedUnit);
        // Units come from string preferences parsed as booleans: only "true" (any case) gives F or
        // Kmh, and a missing or other value gives C or Mph. Each call hands new settings to the
        // view.
        if(getView() != null)
            getView().showTemperatureView(settings);
    }
}
