/*
 * Reads the activity's fields on every call, so it reflects whatever list initGallery stored.
 */
package com.zentavel.imagelook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * One full-screen page per image url of ImagePagerActivity.imageList, loaded through its bitmapUtil.
 */
public class ImagePagerAdapter extends BaseAdapter {

	private Context mContext;
	private ImagePagerActivity mActivity;

	public ImagePagerAdapter(Context context, ImagePagerActivity activity) {
		mContext = context;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages rather than an exception.
		return mActivity.imageList == null ? 0 : mActivity.imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mActivity.imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		// Only new views get layout and scale settings; a recycled ImageView already has them and
		// is just refilled.
		if (iv == null) {
			iv = new ImageView(mContext);
			iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// String.valueOf turns each element into the address to load, so a non-string element is
		// used through its toString.
		mActivity.bitmapUtil.display(iv, String.valueOf(getItem(position)));
		return iv;
	}
}
