/*
 * Keeps one static reference to whichever of the app's activities was created or resumed last, and
 * gives every subclass no-op network and Volley error callbacks to override. The back button is
 * routed through onBackAction, so a subclass changes back behaviour by overriding that one method.
 */
package com.briviro.asep.radar.live.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briviro.asep.radar.live.network.RequestCallback2;
import com.briviro.asep.radar.live.network.RequestType;

/**
 * Base of the app's own activities. It answers network callbacks with empty bodies, so subclasses
 * override only what they handle, and it remembers the activity that was created or resumed last.
 */
public abstract class ActivityContextProvider extends AppCompatActivity implements RequestCallback2, Response.ErrorListener {

    /**
     * Shared by all subclasses; each onCreate and onResume overwrites it, and setCurrentActivity
     * lets other code set it directly.
     */
    private static Activity currentActivity;

    /**
     * The activity created or resumed last. Set before the layout is inflated, so fragments
     * inflated from it already see their own activity.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must stay above super.onCreate, because fragments restored from saved state are attached
        // during that call.
        currentActivity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the activity on top closes, the one returning to the front makes itself current
        // again here.
        currentActivity = this;
    }

    /**
     * Returns the activity itself.
     */
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String message) {

    }

    @Override
    public void onSuccess(RequestType requestType, String response, String requestKey) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onBackPressed() {
        // Every back press goes through onBackAction, so an override there decides whether the
        // screen closes.
        onBackAction();
    }

    /**
     * Called for every back press. The default leaves the screen as usual.
     */
    public void onBackAction() {
        // Only this default reaches AppCompatActivity's handling; an override that never calls it
        // keeps the screen open.
        super.onBackPressed();
    }
}
