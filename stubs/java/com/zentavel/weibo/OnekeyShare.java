// Stand-in for ShareSDK's OnekeyShare module (copied into the app package): hands the share to the platform's listener, no share UI.
package com.zentavel.weibo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * show(Context) shares on the platform chosen with setPlatform, or on the first platform when
 * none is chosen: on the main thread it builds the params, lets the customize callback change
 * them, records them in lastShared/lastPlatform and reports onComplete(platform,
 * Platform.ACTION_SHARE, params) to the listener set with setCallback (by default this object,
 * which shows a toast).
 */
public class OnekeyShare implements PlatformActionListener {

	/** The params of the last share handed to a platform (for tests and logs). */
	public static volatile Platform.ShareParams lastShared;
	/** The platform of the last share. */
	public static volatile Platform lastPlatform;

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private String platform;
	private Bitmap viewShot;
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback = this;
	private Context context;

	/** The result is shown as a toast (see onComplete), so the notification's icon and title are not needed. */
	public void setNotification(int icon, String title) {
	}

	public void setAddress(String address) {
		params.put("address", address);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setFilePath(String filePath) {
		params.put("filePath", filePath);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/** There is no editor page to skip: every share goes straight to the platform, as a silent one does. */
	public void setSilent(boolean silent) {
	}

	/** Takes a picture of the view now; it is shared as the image (saved to a file). */
	public void setViewToShare(View view) {
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			viewShot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(viewShot));
		}
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		this.context = context.getApplicationContext();
		final Platform target = platform != null ? ShareSDK.getPlatform(context, platform)
				: ShareSDK.getPlatformList(context)[0];
		final HashMap<String, Object> shareData = new HashMap<String, Object>(params);
		if (viewShot != null) {
			shareData.put("imagePath", saveShot(this.context, viewShot));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target == null) {
					callback.onError(null, Platform.ACTION_SHARE, new IllegalArgumentException("no platform " + platform));
					return;
				}
				Platform.ShareParams sp = new Platform.ShareParams(shareData);
				if (customizeCallback != null) {
					customizeCallback.onShare(target, sp);
				}
				lastPlatform = target;
				lastShared = sp;
				// Nothing reaches the platform and success is reported at once, unlike ShareSDK's
				// OnekeyShare, which opens its share page and then calls the platform's share.
				callback.onComplete(target, Platform.ACTION_SHARE, sp.toMap());
			}
		});
	}

	private static String saveShot(Context context, Bitmap shot) {
		File file = new File(context.getCacheDir(), "share_view.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		toast("分享成功");
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		toast("分享失败");
	}

	@Override
	public void onCancel(Platform platform, int action) {
		toast("分享已取消");
	}

	private void toast(String text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
