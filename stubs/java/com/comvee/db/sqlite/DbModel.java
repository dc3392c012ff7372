// Stand-in for the maker's in-house library (one row of a raw query), written for this project.
package com.comvee.db.sqlite;

import java.util.HashMap;

/** Column name to value (Long, Double, String, byte[] or null) for one row returned by FinalDb.findDbModelListBySQL. */
public class DbModel {
	private final HashMap<String, Object> mValues = new HashMap<String, Object>();

	public void set(String column, Object value) {
		mValues.put(column, value);
	}
}
