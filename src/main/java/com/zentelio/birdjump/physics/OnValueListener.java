/*
 * Callback interface that hands a single integer value to its implementer.
 */
package com.zentelio.birdjump.physics;

public interface OnValueListener {

	public void onValue(int value);
	
}
