/*
 * Base screen class. It records itself as the current activity on create and on resume, builds a
 * loading dialog, and registers for temperature and distance unit callbacks. The callbacks are
 * empty here for subclasses to override. onDestroy dismisses the dialogs and unregisters from both
 * settings, pairing each registration made in onCreate. Touches that end outside a focused
 * EditText hide the soft keyboard, and activity results are forwarded to every attached support
 * fragment.
 */
package com.briviro.asep.radar.live.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briviro.asep.radar.live.activities.ActivityContextProvider;
import com.briviro.asep.radar.live.util.WeatherUtils;
import com.briviro.asep.radar.live.weather.WeatherConstants;
import com.briviro.asep.radar.live.weather.listeners.TemperatureUnitListener;
import com.briviro.asep.radar.live.weather.listeners.DistanceUnitListener;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements ActivityView, TemperatureUnitListener, DistanceUnitListener {

    private ProgressDialog progressDialog;
    private MaterialDialog loadingDialog;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before and after the touch is dispatched. v tells whether an EditText was
        // focused when the touch arrived, and w is the view focused afterwards.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        View w = getCurrentFocus();
        // The touch may have cleared the focus, leaving no view to measure.
        if (v instanceof EditText && w != null) {
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // The raw screen coordinate minus w's screen origin gives the offset inside w. Adding
            // getLeft turns that into parent coordinates, which is the space getLeft and getRight
            // use. Example: w at screen x 100 with left 20 and a raw x of 150 gives 150 + 20 − 100
            // = 70.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            // Only the finger lifting counts, and only when it lifts outside w's bounds.
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus can return null here. The resulting exception is swallowed,
                    // and the keyboard then stays open.
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    //ignore  the exception
                }
            }
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity is set before super.onCreate so that it is already current during the work
        // super does.
        ActivityContextProvider.setCurrentActivity(this);
        super.onCreate(savedInstanceState);
        initLoadingDialog();
        WeatherConstants.TemperatureSetting.register(this);
        WeatherConstants.DistanceSetting.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // It is set again on resume, because another activity may have become current while this
        // one was in the background.
        ActivityContextProvider.setCurrentActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // The fragment list can hold null entries, hence the check below.
        for (Fragment fragment: fragments) {
            if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initLoadingDialog() {
        loadingDialog = WeatherUtils.createLoadingDialog(this);
    }

    /**
     * Hook that BaseFrameView calls when a panel is built with this activity as its context; empty
     * by default.
     */
    public void onBaseReady() { }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Any failure to dismiss is swallowed, so onDestroy still reaches the unregister
            // calls.
            try {
                loadingDialog.dismiss();
            } catch (Exception ex) {
                //ignore the exception
            }
        }
    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onDistanceUnitChanged() {

    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        dismissLoadingDialog();
        loadingDialog = null;
        progressDialog = null;
        // This undoes the registration from onCreate, so the unit settings stop calling back into
        // a destroyed activity.
        WeatherConstants.TemperatureSetting.unregister(this);
        WeatherConstants.DistanceSetting.unregister(this);
        super.onDestroy();
    }
}
