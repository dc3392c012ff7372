/*
 * Checks the saved account and, if no login has happened yet, logs in again in the background.
 * isLogin reads the stored name and password and sets ParamConfig.IS_REGISTER_USER. If
 * ParamConfig.IS_HAS_LOGIN is false and both values are present, it posts them to UrlMrg.LOGIN.
 * The reply comes back through onSussece with request code 1 to parseLogin. On result code 1,
 * parseLogin stores the session and user data, sets IS_HAS_LOGIN and refreshes MainActivity;
 * otherwise it shows the server message. The Context is a static field set by newInstance, so
 * newInstance must run before isLogin, and that context must be a MainActivity for the success
 * path.
 */
package com.zentavel.pubclass;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zentavel.MainActivity;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.tool.UserLoginMrg;
import com.umeng.analytics.MobclickAgent;

import org.chenai.util.MD5Util;
import org.json.JSONObject;

public class checkLogin implements OnHttpListener {
	/**
	 * Shared by every instance; each newInstance call replaces it, so an older instance's
	 * callbacks use the newest context.
	 */
	private static Context mContext;
	
	/**
	 * Captured in isLogin, sent by requestLogin and written back unchanged by parseLogin after
	 * success.
	 */
	private String strLoginName;
	private String strLoginPwd;

	public static checkLogin newInstance(Context mContext){
		checkLogin.mContext = mContext;
		checkLogin ins = new checkLogin(); 
		return ins;
	}
	
	public void isLogin(){
		strLoginName = SettingMrg.getLoginName(mContext);
		strLoginPwd = SettingMrg.getLoginPwd(mContext);
		
        // Empty name gives false whatever the tourist flag; a stored name on a tourist account
        // also gives false.
        if (!TextUtils.isEmpty(SettingMrg.getLoginName(mContext))&&!SettingMrg.isTourist(mContext)) {
            ParamConfig.IS_REGISTER_USER = true;
        } else {
            ParamConfig.IS_REGISTER_USER = false;
        }
        // Once parseLogin sets IS_HAS_LOGIN, later calls send no request.
        if(!ParamConfig.IS_HAS_LOGIN&&
        		!TextUtils.isEmpty(SettingMrg.getLoginName(mContext))&&
        		!TextUtils.isEmpty(SettingMrg.getLoginPwd(mContext))){
        	 requestLogin();
        }
	}

	private void requestLogin() {
		MobclickAgent.onEvent(mContext, "003-Login");
		ComveeHttp http = new ComveeHttp(mContext, UrlMrg.LOGIN);
		http.setPostValueForKey("userName", strLoginName);
		http.setPostValueForKey("password", MD5Util.getMD5String(strLoginPwd));
		// Request code 1 is the value matched in onSussece.
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	@Override
	public void onSussece(int what, byte[] data, boolean isCache) {
		switch (what) {
		case 1:
			this.parseLogin(data, isCache);
			break;
		}

	}

	@Override
	public void onFialed(int what, int errorCode) {
	}

	private void parseLogin(byte[] data, boolean isCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(data);
			int nOKFlag = packet.getResultCode();
			if (nOKFlag == 1) {
				// 登录成功之后设置用户的SESSION_ID
                SettingMrg.setSessionId(mContext, packet.optString("sessionID"));

				JSONObject jsonObjs = packet.getJSONObject("body");

				SettingMrg.setLoginName(mContext, strLoginName);
				SettingMrg.setLoginPwd(mContext,strLoginPwd);

				UserLoginMrg.parseUserInfo(mContext, jsonObjs);
				ParamConfig.IS_HAS_LOGIN = true;
				// The MainActivity casts below throw if the context is another type; the catch
				// only prints it, after IS_HAS_LOGIN is already true.
				SettingAppMrg.updateConfig(mContext);
				
				((MainActivity)mContext).startPush();
				((MainActivity)mContext).updateLeftData();
				((MainActivity)mContext).updateRightData();

				// optInt yields 0 when defaultStatus is absent, which counts as not 2 and sets the
				// local register flag.
				int status = jsonObjs.optInt("defaultStatus");
				if(status!=2){
					SettingAppMrg.setLocalRegister(mContext, true);
				}
				
			} else {
				Toast.makeText(mContext, packet.getResultMsg(), Toast.LENGTH_SHORT).show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
