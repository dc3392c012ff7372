/*
 * Shows a title bar with a back button and fills one text view with text fetched from the about
 * endpoint. onCreateView builds the views and starts the request at once. The reply arrives in
 * onSussece, which closes the progress dialog and then either shows the body's message or hands
 * the packet to ComveeHttpErrorControl. A transport failure goes to onFialed. Both the title bar
 * button and the system back action pop the fragment through FragmentMrg.
 */
package com.zentavel.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.tool.UrlMrg;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

/**
 * 关于我们：显示服务器(MORE_ABOUT)返回的说明文字
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener, OnHttpListener {

	private TextView tvContent;

	public static AboutFragment newInstance() {
		AboutFragment ins = new AboutFragment();
		return ins;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.about, container, false);
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("关于我们");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		// tvContent is looked up before the request starts, because the success callback writes
		// into it.
		tvContent = (TextView) findViewById(R.id.about_content);
		requestAbout();
		return mRoot;
	}

	private void requestAbout() {
		showRequestProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.MORE_ABOUT);
		// Request id 1 is the only one this fragment sends, so the callbacks never inspect what.
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		// The dialog is closed before parsing, so it disappears even when the bytes are not valid
		// JSON and the exception is only printed.
		closeProDialog();
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				// optString yields an empty string when message is absent, leaving the text blank
				// instead of throwing.
				tvContent.setText(packet.getJSONObject("body").optString("message"));
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_top_left) {
			onBackPress();
		}
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		// Returning true reports the back press as handled after the fragment has been popped.
		return true;
	}
}
