/*
 * Every selection of the home pager goes to the adapter. When scrolling comes to rest on a
 * wrap-around copy, the pager jumps to the matching real page. The place list is shared by
 * reference, so its size is read fresh each time the pager settles.
 */
package com.briviro.asep.radar.live.weather.listener;

import android.support.v4.view.ViewPager;

import com.briviro.asep.radar.live.adapter.WeatherPagerAdapter;
import com.briviro.asep.radar.live.models.location.Address;

import java.util.ArrayList;

/**
 * Loads the page that becomes selected. The pager of WeatherPagerAdapter has a copy of the last
 * place before the first and a copy of the first after the last; once a swipe has settled on one
 * of these copies, the pager jumps without animation to the real page, so swiping wraps around.
 */
public class AddressPageChangeListener implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private WeatherPagerAdapter adapter;
    private ArrayList<Address> addressList;

    public AddressPageChangeListener(ViewPager viewPager, WeatherPagerAdapter adapter, ArrayList<Address> addressList) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        this.addressList = addressList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Called for copy pages too; the jump below selects the real page, and this runs again
        // with it.
        adapter.updateCurrentFragment(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Waiting for IDLE lets the settle animation finish before the jump; a jump during a drag
        // would cut it short.
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            return;
        }
        int count = addressList.size();
        // The copies exist only with two or more places: page 0 shows the last place (page count),
        // page count + 1 the first (page 1).
        if (count > 1) {
            // With 3 places the pages are 0..4: resting on 0 jumps to 3, and resting on 4 jumps to
            // 1.
            int current = viewPager.getCurrentItem();
            if (current == 0) {
                viewPager.setCurrentItem(count, false);
            } else if (current == count + 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
    }
}
