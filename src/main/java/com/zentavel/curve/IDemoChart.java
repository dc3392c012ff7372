package com.zentavel.curve;

import android.content.Context;
import android.content.Intent;

public interface IDemoChart {

	/**
	 * Interface fields are implicitly public static final, so these two keys are shared constants.
	 */
	static String DESC = "desc";
	static String NAME = "name";

	/**
	 * Returns the name of the demo chart.
	 * 
	 * @return the demo's name
	 */
	String getName();

	/**
	 * Returns the description of the demo chart.
	 * 
	 * @return the demo's description
	 */
	String getDesc();

	/**
	 * Returns the intent to execute the demo.
	 * 
	 * @param context
	 *            the application context
	 * @return the intent to execute the demo.
	 */
	Intent execute(Context context);

}
