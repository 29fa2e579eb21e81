/*
 * Turns a Location passed in an intent into a readable address and sends it back through a
 * ResultReceiver, which also comes from the intent. A Geocoder result is split into
 * comma-separated fragments to build a full form and a short form made of the last two fragments.
 * A user setting picks which form is sent, and both forms are cached in AddressStore under the
 * coordinates rounded to four decimals. When the geocoder gives nothing or a step throws,
 * lookupCachedAddress answers from that cache, or sends code 1 if no entry exists.
 */
package com.briviro.asep.radar.live.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.briviro.asep.radar.live.util.AddressStore;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Assigned in onHandleIntent before any result is sent; sendResult uses it and does not check
     * it for null.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            try {
                Location location = intent.getParcelableExtra("com.briviro.asep.radar.live.LOCATION_DATA_EXTRA");

                try {
                    Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                    // Get the receiver passed to this service through an extra.
                    resultReceiver = intent.getParcelableExtra("com.briviro.asep.radar.live.RECEIVER");

                    List<Address> addresses = null;

                    try {
                        // An IOException or IllegalArgumentException leaves addresses null, which
                        // sends the request to the cache lookup below.
                        addresses = geocoder.getFromLocation(
                                location.getLatitude(),
                                location.getLongitude(),
                                // Get just a single address.
                                1);
                    } catch (IOException ioException) {
                        // Network or other I/O problems.
                    } catch (IllegalArgumentException illegalArgumentException) {
                        // Invalid latitude or longitude values.
                    }

                    // Handle case where no address was found.
                    DecimalFormat df = new DecimalFormat("#.####");

                    if (addresses == null || addresses.size() == 0) {
                        // Geocoder returned no match, so an earlier result cached for these
                        // rounded coordinates is used instead.
                        lookupCachedAddress(location);
                    } else {
                        Address address = addresses.get(0);
                        ArrayList<String> addressFragments = new ArrayList<>();
                        ArrayList<String> shortFragments = new ArrayList<>();

                        // Collect the parts of the address lines; current devices put the whole
                        // address in line 0, its parts separated by commas
                        try {
                            // The index is inclusive; when the address has no lines, the maximum
                            // index is -1 and the loop does not run, leaving the fragment list
                            // empty.
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                for (String part : address.getAddressLine(i).split(",")) {
                                    addressFragments.add(part.trim());
                                }
                            }
                        } catch (Exception e) {
                        }

                        // Craft shortened version of address
                        if (addressFragments.size() > 2) {
                            // Only use last two part of the full address
                            shortFragments.add(addressFragments.get(addressFragments.size() - 2));
                            // For fragments "A", "B", "C", "D" the short form is "C, D"; with one
                            // or two fragments the short form equals the full one.
                            shortFragments.add(addressFragments.get(addressFragments.size() - 1));
                        } else {
                            shortFragments.addAll(addressFragments);
                        }

                        String fullAddress = TextUtils.join(", ", addressFragments);
                        String shortAddress = TextUtils.join(", ", shortFragments);

                        if (!WeatherUtils.isFullAddressEnabled(this)) {
                            sendResult(0, shortAddress);
                        } else {
                            sendResult(0, fullAddress);
                        }

                        // Cache address
                        GeoPlace cityInfo = new GeoPlace();
                        // Rounds to at most four decimals, for example 10.123456 to "10.1235".
                        // This is the same formatting lookupCachedAddress uses, so saved and
                        // looked-up keys match.
                        cityInfo.latitude = df.format(location.getLatitude());
                        cityInfo.longitude = df.format(location.getLongitude());
                        cityInfo.full_address_name = fullAddress;
                        cityInfo.short_address_name = shortAddress;
                        AddressStore.saveGeoPlace(this, cityInfo);
                    }
                } catch (Exception e) {
                    // Any failure after the location was read falls back to the cache, so the
                    // caller still gets a result.
                    lookupCachedAddress(location);
                }
            } catch (Exception e) {
            }
        }
    }

    private void lookupCachedAddress(Location location) {
        DecimalFormat df = new DecimalFormat("#.####");

        // Looks up the entry by the same four-decimal strings used when it was saved, so nearby
        // points that round alike share one entry.
        GeoPlace cityInfo = AddressStore.getGeoPlace(this, df.format(location.getLatitude()), df.format(location.getLongitude()));
        if (cityInfo != null) {
            if (!WeatherUtils.isFullAddressEnabled(this)) {
                sendResult(0, cityInfo.short_address_name);
            } else {
                sendResult(0, cityInfo.full_address_name);
            }
        } else {
            // Code 1 tells the receiver that no address was found; code 0 always carries an
            // address string.
            sendResult(1, "No address found");
        }
    }

    private void sendResult(int messageCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.briviro.asep.radar.live.RESULT_DATA_KEY", message);
        // The text travels under the RESULT_DATA_KEY extra, and the caller reads the result code
        // to decide how to use it.
        resultReceiver.send(messageCode, bundle);
    }

}
