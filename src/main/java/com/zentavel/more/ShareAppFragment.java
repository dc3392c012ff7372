/*
 * Invite-friends screen that shows the user's invite code and invite count and shares an invite
 * text through one of five channels. For registered users, init first loads the four share texts
 * cached in settings and then requests fresh ones. parseInviteNum writes the server's texts back
 * to settings and reloads the fields, so later shares use the newest text. Every share method
 * sends guests to login instead. Back either toggles the sliding menu or returns to the index
 * page, depending on the flag given to newInstance.
 */
package com.zentavel.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zentavel.MainActivity;
import com.zentavel.framework.BaseFragment;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.index.IndexFragment;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.ShareUtil;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 邀请好友
 */
public class ShareAppFragment extends BaseFragment implements View.OnClickListener,OnHttpListener{
	
	/**
	 * Set only through newInstance; when true, back toggles the sliding menu instead of replacing
	 * this screen with the index page.
	 */
	private boolean isSliding = false;

	private String inviteCode="";
	private TextView tvInviteNum;
	
	//分享 微博1
	private String strWeibo="";
	//分享 微信 2
	private String strWeiXin="";
	//分享 短信 3
	private String strSms="";
	//分享 朋友圈 4
	private String strFriend="";

	public static ShareAppFragment newInstance(boolean isSliding) {
		ShareAppFragment fragment = new ShareAppFragment();
		fragment.setIsSliding(isSliding);
		return fragment;
	}
	
	private void setIsSliding(boolean isSliding){
		this.isSliding = isSliding;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.share_app_fragment, container,false);
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("邀请好友");
		mTitleBar.setLeftButton(R.drawable.button_indextop_left,0,this);
		inviteCode = SettingMrg.getInviteCode(getApplicationContext());
		
		TextView tvInviteLogin = (TextView) findViewById(R.id.tv_invite_login);
		tvInviteLogin.setOnClickListener(this);
		
		TextView tvInviteCode = (TextView) findViewById(R.id.tv_invite_code);
		// Guests see a login link and a prompt instead of the code, and the invite count row is
		// hidden for them below.
		if(ParamConfig.IS_REGISTER_USER){
			tvInviteLogin.setVisibility(View.GONE);
			tvInviteCode.setText("您的邀请码："+inviteCode);
		}else{
			tvInviteLogin.setVisibility(View.VISIBLE);
			tvInviteCode.setText("立即获得邀请码");
		}
		
		tvInviteNum = (TextView) findViewById(R.id.tv_invite_num);
		if(ParamConfig.IS_REGISTER_USER){
			tvInviteNum.setVisibility(View.VISIBLE);
		}else{
			tvInviteNum.setVisibility(View.GONE);
		}
		
		View vShare1 = findViewById(R.id.tv_share1);
		View vShare2 = findViewById(R.id.tv_share2);
		View vShare3 = findViewById(R.id.tv_share3);
		View vShare4 = findViewById(R.id.tv_share4);
		View vShare5 = findViewById(R.id.tv_share5);
		
		vShare1.setOnClickListener(this);
		vShare2.setOnClickListener(this);
		vShare3.setOnClickListener(this);
		vShare4.setOnClickListener(this);
		vShare5.setOnClickListener(this);
		
		// Guests get no cached texts and no request, so these fields stay empty; their share
		// buttons never use them, because each share method redirects to login first.
		if(ParamConfig.IS_REGISTER_USER){
			//先使用本地已有的邀请内容
			strFriend = SettingMrg.getStrContent(getApplicationContext(), "invite_friend_key");
			strSms = SettingMrg.getStrContent(getApplicationContext(), "invite_sms_key");
			strWeibo = SettingMrg.getStrContent(getApplicationContext(), "invite_weibo_key");
			strWeiXin = SettingMrg.getStrContent(getApplicationContext(), "invite_weixin_key");
			//界面加载后，请求服务器更新邀请内容
			requestInviteNum();
		}
	}
	
	private void requestInviteNum(){
		// Request id 1 is the value onSussece matches to send the reply to parseInviteNum; no
		// progress dialog is shown for this call.
		ComveeHttp mComveeHttp = new ComveeHttp(getApplicationContext(), UrlMrg.USER_INVITE_NUM);
		mComveeHttp.setOnHttpListener(1, this);
		mComveeHttp.startAsynchronous();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			((MainActivity)getActivity()).toggle();
			break;
		case R.id.tv_invite_login:
			toFragment(UserLoginFragment.newInstance(2),true,true);
			break;
		case R.id.tv_share1:
			toShareSina();
			break;
		case R.id.tv_share2:
			// The button ids are numbered differently from the channel numbers in the field
			// comments: tv_share2 is Tencent Weibo, tv_share3 is WeChat and tv_share5 is SMS.
			toShareTenXun();
			break;
		case R.id.tv_share3:
			toShareWeiXin();
			break;
		case R.id.tv_share4:
			toShareWeChatMoment();
			break;
		case R.id.tv_share5:
			toShareMessage();
			break;
		}
	}
	
	protected void toShareSina(){
		if(!ParamConfig.IS_REGISTER_USER){
			toFragment(UserLoginFragment.newInstance(2),true,true);
			return;
		}
        MobclickAgent.onEvent(getActivity(), "506-visit-weibo");
        // The image address comes from the shareImage config entry; both weibo channels share this
        // image and the weibo text.
        String url = SettingAppMrg.getConfig(getApplicationContext(), "shareImage");
        ShareUtil.showShare(getApplicationContext(), false,
			SinaWeibo.NAME, strWeibo, null, url, null);
	}

	protected void toShareTenXun(){
		if(!ParamConfig.IS_REGISTER_USER){
			toFragment(UserLoginFragment.newInstance(2),true,true);
			return;
		}
        MobclickAgent.onEvent(getActivity(), "506-visit-tencentwblog");
        String url = SettingAppMrg.getConfig(getApplicationContext(), "shareImage");
        ShareUtil.showShare(getApplicationContext(), false,
        	TencentWeibo.NAME, strWeibo, null, url, null);
	}
	
	protected void toShareMessage(){
		if(!ParamConfig.IS_REGISTER_USER){
			toFragment(UserLoginFragment.newInstance(2),true,true);
			return;
		}
        MobclickAgent.onEvent(getActivity(), "506-visit-message");
        // The SMS share sends text only, with empty strings in the image and address slots.
        ShareUtil.showShare(getApplicationContext(), false,
		        ShortMessage.NAME, strSms, "", "", null);
	}
	
	protected void toShareWeChatMoment(){
		if(!ParamConfig.IS_REGISTER_USER){
			toFragment(UserLoginFragment.newInstance(2),true,true);
			return;
		}
        MobclickAgent.onEvent(getActivity(), "506-visit-wechatfriend");
        // Both WeChat channels use the logImage config entry instead; the moments share also
        // passes the friend text as the last argument.
        String url = SettingAppMrg.getConfig(getApplicationContext(), "logImage");
        ShareUtil.showShare(getApplicationContext(), false,
	        WechatMoments.NAME, strFriend, null, url, strFriend);
	}
	
	protected void toShareWeiXin(){
		if(!ParamConfig.IS_REGISTER_USER){
			toFragment(UserLoginFragment.newInstance(2),true,true);
			return;
		}
        MobclickAgent.onEvent(getActivity(), "506-visit-wechat");
        String url = SettingAppMrg.getConfig(getApplicationContext(), "logImage");
        ShareUtil.showShare(getApplicationContext(), false,
        		Wechat.NAME, strWeiXin, null, url, null);
	}

	@Override
	public boolean onBackPress() {
		// The cast requires a MainActivity host, as in onClick.
		if (isSliding) {
			((MainActivity) getActivity()).toggle();
		} else {
			toFragment(IndexFragment.newInstance(), false, false);
		}
		return true;
	}

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		switch (what) {
		case 1:
			parseInviteNum(data, fromCache);
			break;
		}
	}

	private void parseInviteNum(byte[] data, boolean fromCache) {
		try {
			ComveePacket mComveePacket = ComveePacket.fromJsonString(data);
			if (mComveePacket.getResultCode() == 1) {
				JSONObject json = mComveePacket.getJSONObject("body");
				int voucherNum=json.optInt("voucherNum");
				// optInt gives 0 when voucherNum is absent; a value of 3 shows "已邀请好友数：3个".
				tvInviteNum.setText(String.format("已邀请好友数：%s个",voucherNum));
				
				String strWeiXinMsg=json.optString("weixinShare");
				String strSmsMsg=json.optString("shortShare");
				String strWeiboMsg=json.optString("weiboShare");
				String strFriendMsg=json.optString("friendShare");
				
				//把这四个字段存储到本地上面
				SettingMrg.setStrContent(getApplicationContext(), "invite_friend_key", strFriendMsg);
				SettingMrg.setStrContent(getApplicationContext(), "invite_sms_key", strSmsMsg);
				SettingMrg.setStrContent(getApplicationContext(), "invite_weibo_key", strWeiboMsg);
				SettingMrg.setStrContent(getApplicationContext(), "invite_weixin_key", strWeiXinMsg);
				
				strFriend = SettingMrg.getStrContent(getApplicationContext(), "invite_friend_key");
				strSms = SettingMrg.getStrContent(getApplicationContext(), "invite_sms_key");
				strWeibo = SettingMrg.getStrContent(getApplicationContext(), "invite_weibo_key");
				strWeiXin = SettingMrg.getStrContent(getApplicationContext(), "invite_weixin_key");
				
			} else {
				// Any result code other than 1 goes to the shared error handler, and the cached
				// texts and count are left unchanged.
				ComveeHttpErrorControl.parseError(getActivity(), mComveePacket);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFialed(int what, int errorCode) {
		// A failed request leaves the share fields holding the cached texts loaded in init.
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}
}
