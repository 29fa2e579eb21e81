package com.briviro.asep.radar.live.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.briviro.asep.radar.live.fragments.HomeWeatherFragment;
import com.briviro.asep.radar.live.models.location.Address;

import java.util.ArrayList;

/**
 * Pages one HomeWeatherFragment per address. With two or more addresses, a copy of the last
 * address comes first and a copy of the first comes last. Example with 3 addresses: pages 0 to 4
 * show addresses 2, 0, 1, 2, 0.
 */
public class WeatherPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Address> addresses = new ArrayList<>();
    SparseArray<Fragment> fragments = new SparseArray<>();
    private boolean enabled = true;

    public WeatherPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;

        // A null list is treated as empty, so the pager has zero pages.
        if (this.addresses == null) {
            this.addresses = new ArrayList<>();
        }

        resetFragments();
    }

    /**
     * Reserves a slot per page; with more than one address two extra
     * pages wrap around at both ends.
     */
    private void resetFragments() {
        // Slot count matches getCount(); a null slot means that page's fragment is built on demand
        // in getItem.
        fragments.clear();

        int count   = addresses.size();
        int space   = count > 1 ? count + 2 : count;

        for (int i = 0; i < space; i++) {
            fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        int realPosition = getRealPosition(position);

        // Fragments are cached per page, so a wrap-around page gets its own instance apart from
        // the page showing the same address.
        if (fragments.get(position) == null) {
            // The flag is false only for page 1, the first address.
            fragments.put(position, HomeWeatherFragment.newInstance(addresses.get(realPosition),
                    position != 1 ? true : false));
        }

        return fragments.get(position);
    }

    /**
     * Maps a page position to the address index; pages 0 and count + 1 wrap around.
     */
    public int getRealPosition(int position) {
        int count = this.addresses.size();

        // With a single address there are no wrap-around pages and page 0 maps to index 0 (count -
        // 1).
        if (position == 0) {
            return count - 1;
        } else if (position == count + 1) {
            return 0;
        }

        return position - 1;
    }

    @Override
    public int getCount() {
        int count = this.addresses.size();
        return count > 1 ? count + 2 : count;
    }

    /**
     * Updates the fragment at the given page with its address,
     * unless the page is one of the wrap-around pages.
     * @param position
     */
    public void updateCurrentFragment(int position) {
        int count = this.addresses.size();
        int newPosition = position;
        boolean shouldUpdate = true;

        if (position == 0) {
            newPosition = count - 1;
            // A single address has no wrap-around pages, so its page 0 is updated.
            shouldUpdate = count == 1;
        } else if (position == count + 1) {
            newPosition = 0;
            shouldUpdate = false;
        } else {
            newPosition = position - 1;
        }

        // Only fragments already built by getItem are updated, and wrap-around pages are skipped.
        if (fragments.get(position) != null && shouldUpdate) {
            HomeWeatherFragment homeWeatherFragment = (HomeWeatherFragment)
                    fragments.get(position);

            homeWeatherFragment.updateAddress(addresses.get(newPosition),
                    newPosition == 0 ? true : false);

            homeWeatherFragment.refreshAdVisibility();
        }
    }

    /**
     * Updates the fragment at the given page with its address.
     * @param position
     */
    public void updateAdjacentFragment(int position) {
        int count       = this.addresses.size();
        int newPosition = position;

        if (position == 0) {
            newPosition = count - 1;
        } else if (position == count + 1) {
            newPosition = 0;
        } else {
            newPosition = position - 1;
        }

        // Unlike updateCurrentFragment, wrap-around pages are updated too, and ad visibility is
        // left alone.
        if (fragments.get(position) != null) {
            ((HomeWeatherFragment) fragments.get(position)).updateAddress(addresses.get(newPosition),
                    newPosition == 0 ? true : false);
        }
    }

    /**
     * Looks up the fragment at the given page.
     * @param position
     */
    public void checkFragment(int position) {
        try {
            if (fragments.get(position) != null) {
                HomeWeatherFragment fragment = (HomeWeatherFragment) fragments.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of addresses.
     */
    public int getAddressCount() {
        return addresses == null ? 0 : addresses.size();
    }
}
