/*
 * Holds one bar's progress value and its low and high temperatures; the constructor leaves
 * progressMax at 0.
 */
package com.briviro.asep.radar.live.models;

public class BarChartItem {

	// Progress
	public int progress=0;
	public int progressMax = 0;
	
	// Low & high temps
	public int min=0;
	public int max=0;
	
	public BarChartItem(int progress, int min, int max) {
		super();
	
		this.progress = progress;
		this.min = min;
		this.max = max;
	}

}
