/*
 * Collects a suggestion text and submits it together with the contact string kept by the Umeng
 * feedback agent. Send trims the text and posts it only when it is non-empty. The contact entry
 * opens FeedbackContactFragment, and getContact reads what was saved there at the moment of
 * sending. A successful reply shows the server message, clears the box and leaves. Failures are
 * passed to ComveeHttpErrorControl. Leaving always hides the soft keyboard first.
 */
package com.zentavel.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.UITool;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

/**
 * 意见反馈：意见连同在 FeedbackContactFragment 留下的联系方式一起提交到服务器(MORE_SUGGEST)
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener, OnHttpListener {

	private EditText edtContent;

	public static FeedbackFragment newInstance() {
		FeedbackFragment ins = new FeedbackFragment();
		return ins;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.umeng_fb_activity_conversation, container, false);
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("意见反馈");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		edtContent = (EditText) findViewById(R.id.umeng_fb_reply_content);
		findViewById(R.id.umeng_fb_conversation_contact_entry).setOnClickListener(this);
		findViewById(R.id.umeng_fb_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.umeng_fb_conversation_contact_entry:
			toFragment(FeedbackContactFragment.newInstance(), true, true);
			break;
		case R.id.umeng_fb_send:
			// Trimming makes whitespace-only input count as empty: "  " becomes "" and triggers
			// the prompt instead of a request.
			String content = edtContent.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				showToast("请输入您的意见或建议");
			} else {
				requestSuggest(content);
			}
			break;
		}
	}

	/** 在 FeedbackContactFragment 留下的联系方式，没有时返回"" */
	private String getContact() {
		// A new agent is created on every call. The chained checks return "" when the user info,
		// its contact map or the "plain" entry is missing.
		UserInfo info = new FeedbackAgent(getActivity()).getUserInfo();
		if (info == null || info.getContact() == null || info.getContact().get("plain") == null) {
			return "";
		}
		return info.getContact().get("plain");
	}

	private void requestSuggest(String content) {
		showSubmitProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.MORE_SUGGEST);
		http.setPostValueForKey("content", content);
		// The contact is always posted, as an empty string when none was left, so the request
		// carries both keys every time.
		http.setPostValueForKey("contact", getContact());
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		// The dialog closes first, so it also goes away when parsing throws and the exception is
		// only printed.
		closeProDialog();
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				showToast(packet.getResultMsg());
				edtContent.setText("");
				// Leaving through onBackPress instead of calling FragmentMrg directly also hides
				// the keyboard.
				onBackPress();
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
	public boolean onBackPress() {
		// The window token comes from edtContent, so this relies on the view already having been
		// created in onCreateView.
		UITool.closeInputMethodManager(getApplicationContext(), edtContent.getWindowToken());
		FragmentMrg.toBack(this);
		return true;
	}
}
