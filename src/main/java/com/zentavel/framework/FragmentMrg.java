/*
 * Goes back one screen in MainActivity's center pane: it pops the back stack when it has entries
 * and otherwise rebuilds the home screen. The fragment must be attached to a MainActivity.
 */
package com.zentavel.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zentavel.MainActivity;

/**
 * fragment返回
 */
public class FragmentMrg {

	/** 返回上一个fragment，没有可返回的时候回到首页 */
	public static void toBack(Fragment f) {
		FragmentManager fm = f.getActivity().getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			((MainActivity) f.getActivity()).toIndexFragment(false);
		}
	}
}
