/*
 * Reports spin start and stop; the winner is a section number from 1 to 12.
 */
package com.telnonia.app.wheel.view;

public interface WheelListener {
	
	public void onStartSpinning();
	public void onStopSpinning(int winner);
}
