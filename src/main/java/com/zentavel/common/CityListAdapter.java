/*
 * Adapts the rows held in CityListActivity.cityItems, reading that list on every call, so changes
 * show after notifyDataSetChanged. Only rows of type 1 are enabled and clickable; headers and
 * other rows are drawn in their own colors.
 */
package com.zentavel.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravaRia.R;

/**
 * 显示 CityListActivity.cityItems 的列表
 */
public class CityListAdapter extends BaseAdapter {

	private Context mContext;
	private CityListActivity mActivity;

	public CityListAdapter(Context context, CityListActivity activity) {
		mContext = context;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return mActivity.cityItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mActivity.cityItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers (type 2) and any other type cannot be selected.
		return ((CityItem) getItem(position)).type == 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.citylist_item, null);
		}
		CityItem item = (CityItem) getItem(position);
		TextView tvCity = (TextView) convertView.findViewById(R.id.city);
		tvCity.setText(item.name);
		// Both branches set the background and text color because a recycled view still carries
		// the previous row's colors.
		if (item.type == 2) {
			convertView.setBackgroundColor(Color.parseColor("#EEEEEE"));
			tvCity.setTextColor(Color.parseColor("#A72A52"));
		} else {
			convertView.setBackgroundColor(Color.WHITE);
			tvCity.setTextColor(item.type == 1 ? Color.parseColor("#333333") : Color.GRAY);
		}
		return convertView;
	}
}
