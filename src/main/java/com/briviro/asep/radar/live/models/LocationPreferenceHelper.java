/*
 * Stores one int under the key "POSITION" through PreferenceHelper; it reads 0 until first set.
 */
package com.briviro.asep.radar.live.models;

import android.content.Context;

import com.briviro.asep.radar.live.database.PreferenceHelper;

public class LocationPreferenceHelper {

	public void setLocationPosition(int position, Context context){
		PreferenceHelper.saveIntSPR("POSITION", position, context);
	}

	public int getLocationPosition(Context context){
		return PreferenceHelper.getIntSPR("POSITION", context);
	}
}
