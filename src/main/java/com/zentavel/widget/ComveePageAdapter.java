/*
 * Pager adapter that builds each page through the subclass's getView, adds it to the container and
 * keeps a soft reference to it keyed by position. destroyItem and getCacheView look pages up in
 * that map, so a page whose reference the collector has cleared is neither removed nor returned.
 */
package com.zentavel.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public abstract class ComveePageAdapter extends PagerAdapter {

	private HashMap<Integer, SoftReference<View>> map = new HashMap<Integer, SoftReference<View>>();

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return object.equals(view);
	}

	@Override
	public final void destroyItem(ViewGroup container, int position,
			Object object) {
		if (map.containsKey(position) && map.get(position).get() != null) {
			container.removeView(map.get(position).get());
		}
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view = getView(position);
		SoftReference<View> soft = new SoftReference<View>(view);
		map.put(position, soft);
		container.addView(soft.get());

		return soft.get();
	}
	
	public View getCacheView(int item){
		if(map.containsKey(item)&&map.get(item).get()!=null){
			return map.get(item).get();
		}
		return null;
	}

	/**
	 * Called once per instantiateItem, and must return a view that has no parent yet, since it is
	 * added straight to the container.
	 */
	public abstract View getView(int position);
}
