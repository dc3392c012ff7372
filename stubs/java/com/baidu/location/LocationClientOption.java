// Stand-in for the Baidu Location SDK's LocationClientOption.
package com.baidu.location;

public class LocationClientOption {

	String addrType = "";
	int scanSpan;

	/** "all" asks for the address (the city) with each fix. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/** A fix carries only its city here, which no coordinate system changes. */
	public void setCoorType(String coorType) {
	}

	/** Ms between fixes while started; below 1000 only requestLocation gives fixes. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
