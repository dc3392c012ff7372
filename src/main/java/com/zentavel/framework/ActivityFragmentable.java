package com.zentavel.framework;

import android.support.v4.app.Fragment;

/**
 * BaseFragment casts its host activity to this type to navigate and show progress dialogs.
 */
public interface ActivityFragmentable
{
	/**
	 * fragment跳转fragment
	 * 
	 * @param f
	 * @param isFragment
	 *            上一个fragment是否加入进栈
	 * @param animate
	 *            是否加过渡动画
	 */
	void toFragment(Fragment f, boolean isFragment, boolean animate);

	void showProgressDialog(String s);

	void closeProgressDialog();
}
