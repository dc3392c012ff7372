/*
 * A popup menu: the constructor inflates R.layout.popmenu and fills its ListView through
 * MenuAdapter, which reads the mItems and mPics lists that the setters fill. A tap dismisses the
 * popup and then passes the row's position to the OnItemClickListener. Texts and icons are paired
 * by index, so icons may be set before or after the texts, and rows beyond the icon list show no
 * icon. Every setter calls notifyDataSetChanged so that an open list redraws.
 */
package com.zentavel.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravaRia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 标题栏右上角弹出的菜单
 */
public class CustomMenuPopWindow extends PopupWindow {

	private Context mContext;
	private final List<String> mItems = new ArrayList<String>();
	/**
	 * Icon resource ids matched to mItems by position; this list may hold fewer entries than
	 * mItems.
	 */
	private final List<Integer> mPics = new ArrayList<Integer>();
	private MenuAdapter mAdapter;
	private OnItemClickListener mListener;

	public CustomMenuPopWindow(Context context) {
		super(context);
		mContext = context;
		View layout = View.inflate(context, R.layout.popmenu, null);
		ListView listView = (ListView) layout.findViewById(R.id.listView);
		mAdapter = new MenuAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed first, so it is already gone when the listener acts, for
				// example when it opens another screen.
				dismiss();
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable together with outside-touchable and a non-null background lets a touch outside
		// the popup or the back key close it; ColorDrawable(0) is fully transparent, so only the
		// layout shows.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	/** 设置菜单文字(替换原来的菜单) */
	public void addItems(String[] items) {
		mItems.clear();
		mItems.addAll(Arrays.asList(items));
		mAdapter.notifyDataSetChanged();
	}

	/** 设置菜单图标 */
	public void addItemsPic(Integer[] pics) {
		mPics.clear();
		mPics.addAll(Arrays.asList(pics));
		mAdapter.notifyDataSetChanged();
	}

	public void setItemText(String text, int index) {
		// index must already exist in mItems, or List.set throws IndexOutOfBoundsException, so
		// call this after addItems.
		mItems.set(index, text);
		mAdapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mListener = l;
	}

	private class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows skip inflation; every field is set below, so a reused row shows
				// nothing stale.
				convertView = View.inflate(mContext, R.layout.pomenu_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_pop);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_icon);
			tv.setText(mItems.get(position));
			// Rows past the end of mPics hide the icon: with 3 texts and 2 icons, row 2 has none.
			// Setting GONE also clears a recycled row that showed an icon before.
			if (position < mPics.size()) {
				iv.setImageResource(mPics.get(position));
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	public interface OnItemClickListener {
		void onItemClick(int index);
	}
}
