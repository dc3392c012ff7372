/*
 * Callback that receives an int index when a change happens.
 */
package com.zentavel.sliding;

public abstract interface AbOnChangeListener {
	public abstract void onChange(int index);
}
