// Stand-in for the Baidu Location SDK's BDLocation: one location fix.
package com.baidu.location;

public class BDLocation {

	private final String city;

	BDLocation(String city) {
		this.city = city;
	}

	/** The city of the fix, or "" when it is not known. */
	public String getCity() {
		return city;
	}
}
