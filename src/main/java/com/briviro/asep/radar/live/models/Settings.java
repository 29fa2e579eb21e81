/*
 * Serializable user preferences; by default 12-hour time and Fahrenheit are off, kilometre
 * distance is on, and the lock-screen and both notification flags are off.
 */
package com.briviro.asep.radar.live.models;

import java.io.Serializable;

public class Settings implements Serializable {
	public boolean isTimeFormat12 = false;
	public boolean isTemperatureF = false;
	public boolean isDistanceKm = true;
	public boolean isLockScreen = false;
	public boolean isDailyNotification = false;
	public boolean isOngoingNotification = false;
}
