/*
 * Shows the saved locations read from Preference in a list and lets the user add, delete or pick
 * one, and switch the current-location setting stored under "KEY_CURRENT_LOCATION". Adding opens
 * SearchLocationActivity with request code 115, and onActivityResult reloads the list from
 * Preference and rebuilds the adapter. The adapter reports changes through onDataChanged and taps
 * through onItemClick. The toggle, onActivityResult and onDataChanged each set changed, call
 * WeatherUtils.notifyAddressListChanged and may restart NotificationService. Back, toolbar
 * navigation and onClose all go through finishWithResult, which keeps the screen open while no
 * saved location exists and current location is off.
 */
package com.briviro.asep.radar.live.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.briviro.asep.radar.live.R;
import com.briviro.asep.radar.live.adapter.SavedLocationAdapter;
import com.briviro.asep.radar.live.util.AdUtils;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.database.Preference;
import com.briviro.asep.radar.live.database.PreferenceHelper;
import com.briviro.asep.radar.live.models.location.Address;
import com.briviro.asep.radar.live.service.NotificationService;
import com.briviro.asep.radar.live.weather.OnCloseListener;
import com.briviro.asep.radar.live.weather.WeatherConstants;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both adapter callbacks, so each SavedLocationAdapter built here receives this
 * activity for them.
 */
public class MyLocationActivity extends ActivityContextProvider implements SavedLocationAdapter.DataChangeListener, OnCloseListener {

    Toolbar toolbar;
    private LinearLayout bannerLayout;
    private LinearLayout addLocationLayout;
    private ToggleButton currentLocationToggle;
    private View editButton;
    private View deleteButton;
    private RecyclerView recyclerView;

    private SavedLocationAdapter adapter;

    /**
     * Replaced rather than edited whenever the saved list is reloaded; a null or empty Preference
     * result becomes a fresh empty list, so size checks never see null.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    /**
     * True while rows can be selected for deletion; in this mode the delete button replaces the
     * edit button, and every new adapter is built with this flag.
     */
    private boolean editMode = false;
    private boolean currentLocationEnabled = false;
    /**
     * Set by any add, delete or toggle, and decides whether the result intent carries
     * KEY_ADDRESS_LIST_BE_CHANGED back to the caller.
     */
    private boolean changed = false;
    private Address firstAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_location);
        initViews();
        loadBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadBanner() {
        AdUtils.loadBanner(bannerLayout, WeatherConstants.BANNER_AD_UNIT);
    }

    private void initViews() {
        // Null and empty are handled alike here, both ending in an empty list for the adapter.
        if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
            addressList = Preference.getAddressList(this);
        } else {
            addressList = new ArrayList<>();
        }
        if (addressList.size() > 0) {
            firstAddress = addressList.get(0);
        }
        toolbar = findViewById(R.id.toolbar_edit);
        bannerLayout = findViewById(R.id.ll_banner_edit);
        addLocationLayout = findViewById(R.id.ll_add_location);
        currentLocationToggle = findViewById(R.id.tg_current_location);
        editButton = findViewById(R.id.iv_edit_location);
        deleteButton = findViewById(R.id.iv_delete_location);
        recyclerView = findViewById(R.id.rv_my_location);


        adapter = new SavedLocationAdapter(this, addressList, editMode, this, this);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Delete stays hidden until enterEditMode swaps it with the edit button.
        deleteButton.setVisibility(View.GONE);

        toolbar.setNavigationIcon(R.drawable.ic_back);

        // The toggle is set from the stored value before its listener is attached; setChecked
        // after attaching would fire the listener and mark the list as changed.
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());
        currentLocationToggle.setChecked(currentLocationEnabled);
        TextView autoDetectionText = findViewById(R.id.auto_detection_text);
        if (currentLocationEnabled) {
            autoDetectionText.setTextColor(Color.WHITE);
        } else {
            autoDetectionText.setTextColor(Color.BLACK);
        }

        currentLocationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Any flip counts as a change, even one back to the starting value.
                changed = true;
                if (isChecked) {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());
                    currentLocationEnabled = true;
                    autoDetectionText.setTextColor(Color.WHITE);
                } else {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, getActivityContext());
                    currentLocationEnabled = false;
                    autoDetectionText.setTextColor(Color.BLACK);
                }
                WeatherUtils.notifyAddressListChanged(getActivityContext());
                startNotificationService();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, pressing delete just leaves edit mode and restores the
                // edit button; otherwise the adapter's confirmDelete takes over.
                if (adapter != null) {
                    if (adapter.hasNoSelection()) {
                        editMode = false;
                        deleteButton.setVisibility(View.GONE);
                        editButton.setVisibility(View.VISIBLE);
                        adapter.setSelectionMode(false);
                    } else {
                        adapter.confirmDelete(0);
                    }
                }
            }
        });

        addLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyLocationActivity.this, SearchLocationActivity.class);
                // Code 115 is the one onActivityResult checks; SearchLocationActivity sets
                // RESULT_OK only after it stored a new address.
                startActivityForResult(intent, 115);
            }
        });

        // The edit button shows only when there are saved locations to select.
        editButton.setVisibility(addressList.size() > 0 ? View.VISIBLE : View.GONE);
    }


    @Override
    public synchronized void onClose() {
        // Sends the close callback through the same check as back.
        finishWithResult();
    }

    // Leaves only when at least one location (saved or current) is available
    private void finishWithResult() {
        // The stored flag decides, not the field. Example: no saved addresses and the toggle off
        // shows the toast and stays open; one saved address, or the toggle on, closes with
        // RESULT_OK.
        final boolean isCurrentLocationSelected = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());
        if ((Preference.getAddressList(getActivityContext()) != null && Preference.getAddressList(getActivityContext()).size() != 0) || isCurrentLocationSelected) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            if (changed) {
                intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            finish();
        } else {
            Toast.makeText(getActivityContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search, such as picking an address that was already saved, leaves the list
        // and buttons untouched.
        if (resultCode == RESULT_OK && requestCode == 115) {
            changed = true;
            if ((Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0)) {
                addressList = Preference.getAddressList(this);
            } else {
                addressList = new ArrayList<>();
            }
            // Selections are copied from the old adapter to the new one, so an add made during
            // edit mode keeps rows already selected.
            List<String> selectedAddresses = new ArrayList<>();
            if (adapter != null) {
                selectedAddresses = adapter.getSelectedAddresses();
            }
            adapter = new SavedLocationAdapter(this, addressList, editMode, this, this);
            adapter.setSelectedAddresses(selectedAddresses);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Buttons follow the stored list: empty hides both, otherwise the edit button returns
            // unless edit mode is showing delete.
            if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
                editButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            } else if (!editMode) {
                editButton.setVisibility(View.VISIBLE);
            }
            WeatherUtils.notifyAddressListChanged(getActivityContext());
            startNotificationService();
        }
    }

    private void startNotificationService() {
        // The service is started only when the ongoing notification setting is on; otherwise this
        // does nothing.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            Intent notificationIntent = new Intent(this, NotificationService.class);
            startService(notificationIntent);
        }
    }

    private void enterEditMode() {
        // Repeated taps while already in edit mode do nothing.
        if (!editMode) {
            editMode = true;
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            UtilsLib.showToast(this, getString(R.string.lbl_select_addresses_to_delete));
            if (adapter == null) {
                adapter = new SavedLocationAdapter(this, addressList, editMode, this, this);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setSelectionMode(editMode);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean isLongClick) {
        // Only a tap on a row's ll_my_location view picks that address. The screen closes directly
        // with its formatted address, skipping the finishWithResult check, since a row exists.
        switch (view.getId()) {
            case R.id.ll_my_location:
                Intent intent = new Intent();
                if (changed) {
                    intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
                }
                intent.putExtra("KEY_FORMATTED_ADDRESS", addressList.get(position).getFormatted_address());
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onDataChanged() {
        // Outside edit mode the list and adapter are kept; in edit mode the list is reloaded from
        // Preference and a new adapter is built with edit mode still on.
        if (editMode) {
            if ((Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0)) {
                addressList = Preference.getAddressList(this);
            } else {
                addressList = new ArrayList<>();
            }
            adapter = new SavedLocationAdapter(this, addressList, editMode, this, this);
            recyclerView.setAdapter(adapter);
        }
        changed = true;

        // An empty list hides both buttons; editMode itself is left as it is.
        if (addressList.size() == 0) {
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
        WeatherUtils.notifyAddressListChanged(getActivityContext());
        startNotificationService();
    }
}
