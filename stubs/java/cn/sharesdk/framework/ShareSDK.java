// Stand-in for the ShareSDK framework's ShareSDK entry class: the list of share platforms.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static Context appContext;

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	/** The platforms, in the order they are offered. */
	public static Platform[] getPlatformList(Context context) {
		if (appContext == null) {
			initSDK(context);
		}
		return new Platform[] { new SinaWeibo(appContext), new TencentWeibo(appContext), new Wechat(appContext),
				new WechatMoments(appContext), new ShortMessage(appContext) };
	}

	/** The platform of that name, or null when there is none. */
	public static Platform getPlatform(Context context, String name) {
		for (Platform p : getPlatformList(context)) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}
}
