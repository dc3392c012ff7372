/*
 * Plain row holder whose public fields are assigned directly; the constructor sets nothing.
 */
package com.zentavel.common;

import android.content.Context;

/**
 * 城市列表的一行：type 1 城市，2 分组标题，3 定位中
 */
public class CityItem {
	public String name;
	public int type;
	public String areaId;

	public CityItem(Context context) {
	}
}
