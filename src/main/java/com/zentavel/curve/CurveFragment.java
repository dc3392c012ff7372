/*
 * Shows an empty chart area that fills when the right title button is tapped.
 * AverageTemperatureChart builds an Intent whose extras carry a serializable chart and an optional
 * title, and createCurve wraps that chart in a GraphicalView inside the layout. A receiver for
 * ACTION_CURVE is registered in onCreate, registered again in onCreateView when missing, and
 * unregistered in onDestroyView; it only logs. The HTTP callbacks do nothing.
 */
package com.zentavel.curve;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.OnHttpListener;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;

public class CurveFragment extends BaseFragment implements View.OnClickListener,
		OnHttpListener {
	private AbstractChart mChart;
	private GraphicalView chartView;
	private RelativeLayout vLayoutCurve;
	private MessageReceiver msgReceive;
	/**
	 * The only action the receiver's filter accepts.
	 */
	public static final String ACTION_CURVE = "com.zentavel.curve";

	public static CurveFragment newInstance() {
		final CurveFragment instance = new CurveFragment();
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		regeditBroCast();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.curve, container, false);
		// onDestroyView sets msgReceive to null, so a view rebuilt without a new onCreate
		// registers a fresh receiver here, keeping one registration per view lifetime.
		if (msgReceive == null)
			regeditBroCast();
		init();
		return mRoot;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unRegeditBroCast();
	}

	protected void init() {
		final TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		// 设置标题
		mTitleBar.setTitle("这是曲线");
		// 设置左边图片
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		// 设置右边文字
		mTitleBar.setRightButtonText("作图", this);

		vLayoutCurve = (RelativeLayout) findViewById(R.id.layout_curve);
	}

	private void regeditBroCast() {
		msgReceive = new MessageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_CURVE);
		getActivity().registerReceiver(msgReceive, intentFilter);
	}

	private void unRegeditBroCast() {
		// msgReceive is null if regeditBroCast has not run since the last unregister, and in that
		// case there is nothing to unregister.
		if (msgReceive != null) {
			getActivity().unregisterReceiver(msgReceive);
			msgReceive = null;
		}
	}

	/**
	 * Static, so it holds no fragment reference; the matching branch is empty, so a broadcast only
	 * produces the log line.
	 */
	public static class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("CURVE", "onReceive");
			if (intent.getAction().equals(ACTION_CURVE)) {
			}
		}
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {

	}

	@Override
	public void onFialed(int what, int errorCode) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;

		case R.id.btn_top_right:
			// The Intent is never started; it only carries the chart and title extras that
			// createCurve reads.
			Intent intent = AverageTemperatureChart.getInstance(getActivity())
					.execute(getActivity());
			createCurve(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Each tap adds another GraphicalView, and views added earlier are not removed. The title
	 * extra is only printed to standard output.
	 */
	private void createCurve(Intent intent) {
		Bundle extras = intent.getExtras();
		mChart = (AbstractChart) extras.getSerializable("chart");
		chartView = new GraphicalView(getActivity(), mChart);
		String title = extras.getString("title");
		if (title != null && title.length() > 0) {
			System.out.println("这是标题        " + title);
		}
		vLayoutCurve.addView(chartView, android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);

	}
}
