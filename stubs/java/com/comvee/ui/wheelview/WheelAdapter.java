// Stand-in for the maker's in-house UI library (wheel adapter), written for this project.
package com.comvee.ui.wheelview;

/** Items shown by a WheelView. */
public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);
}
