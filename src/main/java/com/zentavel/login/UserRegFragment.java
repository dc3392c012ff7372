/*
 * Collects a mobile number and asks the server to send a registration SMS code to it. A submit
 * click stores the typed text in emailText, rejects it only if empty, and then posts it to
 * SEND_SMS as request 1. The callback closes the progress dialog that requestSMS opened. On result
 * code 1 it opens UserRegVerifyFragment with the same number; any other code or a network failure
 * goes to ComveeHttpErrorControl.
 */
package com.zentavel.login;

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

/**
 * 用户注册
 */
public class UserRegFragment extends BaseFragment implements View.OnClickListener,OnHttpListener{

	private EditText edtUserName=null;
	/**
	 * Holds the last submitted text. parseSMS reads it when the async reply arrives, so onClick
	 * must set it before requestSMS runs.
	 */
	private String  emailText="";
	
	
	public static UserRegFragment newInstance(){
		UserRegFragment instance=new UserRegFragment();
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot=inflater.inflate(R.layout.grzxreg, container, false);
		init();
		return mRoot;
	}

	private void init()
	{
		TitleBarView mTitleBar=(TitleBarView)findViewById(R.id.layout_top);
		mTitleBar.setTitle("注册");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		
		edtUserName=(EditText)findViewById(R.id.grzxreg_telmum);
		
		View btnSubmit=findViewById(R.id.grzxreg_submit);
		btnSubmit.setOnClickListener(this);
		
		 UITool.autoOpenInputMethod(getApplicationContext(),edtUserName);	
	}

	/**
	 * Expects emailText to be set already. Listener id 1 must match the case handled in onSussece.
	 */
	public void requestSMS() {
		showProDialog("验证码获取中,请稍侯...");
		final ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.SEND_SMS);
		http.setPostValueForKey("mobile",emailText);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grzxreg_submit:
			UITool.closeInputMethodManager(getApplicationContext(),edtUserName.getApplicationWindowToken());
			// The text is not trimmed and is only checked for emptiness, so input such as "  "
			// still sends a request.
			emailText=edtUserName.getText().toString();
			if(TextUtils.isEmpty(emailText))
			{
				showToast("手机号码不能为空!");
			}
			else
			{
				requestSMS();
			}
			
			break;
		case R.id.btn_top_left:
			UITool.closeInputMethodManager(getApplicationContext(),edtUserName.getWindowToken());
			FragmentMrg.toBack(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		// The dialog is closed for every request id before dispatching, so it never stays open on
		// an unknown id.
		closeProDialog();
		switch (what) {
		case 1:
			parseSMS(data,fromCache);
			break;

		default:
			break;
		}
	}

	private void parseSMS(byte[] data, boolean fromCache) {
		try {
			// A malformed reply throws here. The catch only prints the trace, so the user sees no
			// message.
			ComveePacket packet = ComveePacket.fromJsonString(data);
			int nOKFlag =  packet.getResultCode();
			if(nOKFlag==1)
			{
				UserRegVerifyFragment fragment=UserRegVerifyFragment.newInstance();
				fragment.setEmailText(emailText);
				toFragment(fragment, true, true);
			}
			else
			{
				ComveeHttpErrorControl.parseError(getActivity(),  packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onFialed(int what, int errorCode) {
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(),  errorCode);
	}
	
}
