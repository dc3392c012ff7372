/*
 * Base fragment that logs lifecycle callbacks when ComveeHttp.DEBUG is set. It pairs MobclickAgent
 * page start and end in onResume and onPause, keyed by the runtime subclass name. Progress dialogs
 * and fragment navigation go to the hosting activity, which must implement ActivityFragmentable.
 * Context getters return the application context captured in onCreate, and findViewById reads
 * mRoot, which this class never assigns, so a subclass must set it first.
 */
package com.zentavel.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zentavel.http.ComveeHttp;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

/**
 * fragment基类
 */
public class BaseFragment extends Fragment {
	private static final String TAG = "fragment";

	protected Context mContext;
	protected View mRoot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is stored, so getContext and getApplicationContext return null
		// before onCreate has run.
		mContext = getActivity().getApplicationContext();
		if (ComveeHttp.DEBUG)
			Log.e(TAG, getClass().getSimpleName() + "：onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (ComveeHttp.DEBUG)
			Log.e(TAG, getClass().getSimpleName() + ": onActivityCreated");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (ComveeHttp.DEBUG)
			Log.e(TAG, getClass().getSimpleName() + "：onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (ComveeHttp.DEBUG)
			Log.e(TAG, getClass().getSimpleName() + "：onAttach");
	}

	@Override
	public void onDestroyView() {
		if (ComveeHttp.DEBUG)
			Log.e(TAG, getClass().getSimpleName() + "：onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (ComveeHttp.DEBUG)
			Log.e(TAG, getClass().getSimpleName() + "：onHiddenChanged" + hidden);
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		// Paired with onPageEnd in onPause under the same name, so each resumed-to-paused span
		// counts as one page visit.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		if (ComveeHttp.DEBUG)
			Log.e(TAG, getClass().getSimpleName() + "：onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		if (ComveeHttp.DEBUG)
			Log.e(TAG, getClass().getSimpleName() + "：onStart");
		super.onStart();
	}

	@Override
	public void onDetach() {
		if (ComveeHttp.DEBUG)
			Log.e(TAG, getClass().getSimpleName() + "：onDetach");
		super.onDetach();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		if (ComveeHttp.DEBUG)
			Log.e(TAG, getClass().getSimpleName() + "：onPause");
		super.onPause();
	}

	/**
	 * 获取上下文
	 * */
	protected Context getContext() {
		return mContext;
	}

	protected Context getApplicationContext() {
		return mContext;
	}

	/** 选中page */
	public void onChoice() {

	}

	public View findViewById(int id) {
		// Throws NullPointerException unless a subclass has assigned mRoot.
		return mRoot.findViewById(id);
	}

	public void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int res) {
		// isAdded guards getResources, which throws IllegalStateException when the fragment has no
		// host activity.
		if (isAdded())
			showToast(getResources().getString(res));
	}

	public boolean onBackPress() {
		return false;
	}

	public void showProDialog(String s) {
		// If the host does not implement ActivityFragmentable the cast throws ClassCastException,
		// which is caught and printed like any other failure here.
		try {
			((ActivityFragmentable) getActivity()).showProgressDialog(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeProDialog() {
		try {
			((ActivityFragmentable) getActivity()).closeProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This cast is not wrapped in a try block, so a host that is not ActivityFragmentable raises
	 * the exception to the caller.
	 */
	public void toFragment(Fragment f, boolean isFragment, boolean animate) {
		((ActivityFragmentable) getActivity()).toFragment(f, isFragment,
				animate);
	}

	public void showRequestProDialog() {
		// Unlike showToast(int), this does not check isAdded before calling getResources.
		showProDialog(getResources().getString(R.string.wait_loading));
	}

	public void showSubmitProDialog() {
		showProDialog(getResources().getString(R.string.submit));
	}

	public void showToast(String msg, int position) {

		Toast toast = Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_SHORT);
		// The position is a Gravity value with zero offsets, for example Gravity.CENTER puts the
		// toast in the middle of the screen.
		toast.setGravity(position, 0, 0);
		toast.show();


		}
}
