/*
 * Plain holder of a label, a logo bitmap and the click listener that goes with them.
 */
package com.zentavel.weibo;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public String label;
	public Bitmap logo;
	public View.OnClickListener listener;
}
