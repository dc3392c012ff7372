// Stand-in for the ShareSDK framework's ShareSDK entry class: the list of share platforms.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	/** Nothing to set up: these platforms need no app key and keep no context. */
	public static void initSDK(Context context) {
	}

	/** The platforms, in the order they are offered. */
	public static Platform[] getPlatformList(Context context) {
		// This list is fixed; ShareSDK lists the platforms configured for the app.
		return new Platform[] { new SinaWeibo(), new TencentWeibo(), new Wechat(), new WechatMoments(),
				new ShortMessage() };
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
