// Stand-in for the maker's in-house UI library (numbers min..max for a wheel), written for this project.
package com.comvee.ui.wheelview;

public class NumericWheelAdapter implements WheelAdapter {
	private final int mMin;
	private final int mMax;

	public NumericWheelAdapter(int min, int max) {
		mMin = min;
		mMax = max;
	}

	@Override
	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < getItemsCount() ? Integer.toString(mMin + index) : null;
	}
}
