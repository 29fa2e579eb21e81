/*
 * Stores the user's saved places as one Gson list through PreferenceHelper; every change reads the
 * whole list, edits it in memory and writes it all back.
 */
package com.briviro.asep.radar.live.database;

import android.content.Context;

import com.briviro.asep.radar.live.models.location.Address;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The places the user saved, kept in order as one Gson list.
 */
public class Preference {

    private static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    /**
     * Returns null when nothing was ever saved.
     */
    public static ArrayList<Address> getAddressList(Context context) {
        return PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST, new TypeToken<ArrayList<Address>>() {
        }.getType(), context);
    }

    private static void saveAddressList(Context context, ArrayList<Address> addresses) {
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }

    public static void addDataBase(Context context, Address address) {
        // Nothing checks for duplicates, so adding the same place twice stores it twice.
        ArrayList<Address> addresses = getAddressList(context);
        if (addresses == null) {
            addresses = new ArrayList<>();
        }
        addresses.add(address);
        saveAddressList(context, addresses);
    }

    /**
     * Removes the address at the index, counted in the order getAddressList returns.
     */
    public static void removeDataBase(Context context, int index) {
        ArrayList<Address> addresses = getAddressList(context);
        // Indices out of range, including negative ones, change nothing and write nothing. This
        // index differs from one in ApplicationModules.getAddressList, which puts the current
        // place first while that setting is on.
        if (addresses != null && index >= 0 && index < addresses.size()) {
            addresses.remove(index);
            saveAddressList(context, addresses);
        }
    }

    /**
     * Removes every saved address whose formatted address equals the given text.
     */
    public static void removeAddressInDB(Context context, String formattedAddress) {
        ArrayList<Address> addresses = getAddressList(context);
        if (addresses == null) {
            return;
        }
        // Walks backwards so that removals don't skip the element after the one removed.
        for (int i = addresses.size() - 1; i >= 0; i--) {
            // Null text matches nothing, yet the list is still written back below.
            if (formattedAddress != null && formattedAddress.equals(addresses.get(i).getFormatted_address())) {
                addresses.remove(i);
            }
        }
        saveAddressList(context, addresses);
    }
}
