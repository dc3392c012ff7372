/*
 * Turns failed requests into user feedback. Either a parsed packet's result code or a numeric
 * request error code becomes a toast, except one packet code, which opens a dialog offering to log
 * in again.
 */
package com.zentavel.http;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zentavel.framework.ActivityFragmentable;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.widget.CustomAcessDialog;
import com.dravaRia.R;

public class ComveeHttpErrorControl {
	public static final void parseError(final Activity cxt,
			ComveePacket packet) {
		try {
			int resCode = packet.getResultCode();
			switch (resCode) {
			// The re-login button opens UserLoginFragment.newInstance(2), added to the back stack
			// with animation, but only when the activity implements ActivityFragmentable.
			case 200001:

				CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(cxt);
				builder.setMessage(packet.getResultMsg());
				builder.setTitle("提示");
				builder.setPositiveButton("重新登录",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (cxt instanceof ActivityFragmentable)
									((ActivityFragmentable) cxt).toFragment(
											UserLoginFragment.newInstance(2), true, true);
							}
						});
				builder.create().show();
				break;
			default:
				Toast.makeText(cxt, packet.getResultMsg(), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ERRCODE_NETWORK comes from ComveeHttp.checkNetwork; any other nonzero code, for example 404,
	 * falls through to the generic error_load_netword toast.
	 */
	public static final void parseError(final Activity cxt, int errorCode) {
		try {
			String errorMsg;
			switch (errorCode) {
			case ComveeHttp.ERRCODE_NETWORK:
				// 没有可用网络
				errorMsg = "未检测到可用的网络连接，请开启网络连接";
				Toast.makeText(cxt, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case 0: // 不做处理
				break;
			default:
				// 不是自己的自定义错误，都是请求失败，显示统一错误
				Toast.makeText(cxt, cxt.getString(R.string.error_load_netword),
						Toast.LENGTH_SHORT).show();
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
