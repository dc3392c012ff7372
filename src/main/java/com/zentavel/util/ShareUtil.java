/*
 * Builds and opens OnekeyShare share dialogs with a fixed notification, site link and default
 * title. It also writes bitmaps to JPEG files whose paths are passed to the dialog as the local
 * image. Every writer uses ParamConfig.strImgPath when external storage is mounted and its root
 * exists, and otherwise the app's internal files directory; on any failure it yields or stores
 * null. The down*Pic methods load a remote image through MainActivity.mImageLoader and, once it
 * arrives, write it to a fixed file name and set the matching static path field. The first
 * showShare reads TEXT_SHARE_IMGWEIBO, so it passes a real local path only after downWeiboPic has
 * completed.
 */
package com.zentavel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.zentavel.MainActivity;
import com.zentavel.tool.ParamConfig;
import com.zentavel.weibo.OnekeyShare;
import com.zentavel.weibo.ShareContentCustomizeCallback;
import com.dravaRia.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

public class ShareUtil {
	/**
	 * 默认图片
	 */
	public static String TEXT_SHARE_IMGDEF;
	/**
	 * Set by initLogPath after downLogPic completes; it is null until then and is reset to null
	 * when the write fails.
	 */
	public static String TEXT_SHARE_IMGLOGO;
	/**
	 * Set by initWeiboPath; the first showShare passes this value as the local image path.
	 */
	public static String TEXT_SHARE_IMGWEIBO;
	/**
	 * File names joined to the chosen directory, one per path field, so each later download of the
	 * same kind overwrites the earlier file.
	 */
	private final static String DEFNAME = "share3.jpg";
	private final static String LOGNAME = "share4.jpg";
	private final static String WEIBONAME = "share5.jpg";
	

	/**
	 * Shares text with a remote image URL plus the cached weibo file; the callback is handed to
	 * OnekeyShare to adjust content per platform.
	 */
	public static void showShare(Context context, boolean silent,
			String platform, String text, String imgUrl, ShareContentCustomizeCallback callback) {
		 OnekeyShare oks = new OnekeyShare();
		 
		// 分享时Notification的图标和文字
		 oks.setNotification(R.drawable.ic_launcher, "母婴乐园分享");
		 // address是接收人地址，仅在信息和邮件使用
		 oks.setAddress("");
		 // title标题，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）和人人网使用
		 oks.setTitle(context.getString(R.string.share_title));
		 // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		 oks.setTitleUrl("");
		 // text是分享文本，所有平台都需要这个字段
		 oks.setText(text);
		 // imagePath是图片的本地路径，确保SDcard下面存在此张图片
		 oks.setImagePath(TEXT_SHARE_IMGWEIBO);
		 // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-in支持此字段
		 oks.setImageUrl(imgUrl);
		 // url在微信、Facebook等平台中使用
		 oks.setUrl("http://www.sharesite.example");
		 // filePath是待分享应用程序的本地路劲，仅在微信中使用
		 oks.setFilePath("");
		 // site是分享此内容的网站名称，仅在QQ空间使用
		 oks.setSite("");
		 // siteUrl是分享此内容的网站地址，仅在QQ空间使用
		 oks.setSiteUrl("http://www.sharesite.example");
		 // A null platform is never passed on, so OnekeyShare keeps whatever platform setting it
		 // already has.
		 oks.setSilent(silent);
		 if (platform != null) {
			oks.setPlatform(platform);
		}
		 // 定制分享内容
		 oks.setShareContentCustomizeCallback(callback);
		 
		 oks.show(context);
	}
	
	/**
	 * 分享
	 */
	public static void showShare(Context context, boolean silent,
			String platform, String text, Bitmap b,  ShareContentCustomizeCallback callback) {
		// Writes the bitmap to share1.jpg first; any throwable, including a null bitmap failing in
		// compress, leaves path null, and the dialog still opens with that null path.
		File file;
		FileOutputStream fos;
		String path = null;
		try {
			String dirr = ParamConfig.strImgPath;
			// Falls back when the card is not mounted or its root is missing; for example, an
			// unmounted card gives getFilesDir() + "/share1.jpg".
			if (!(Environment.MEDIA_MOUNTED)
					.equals(Environment.getExternalStorageState()) || !(Environment.getExternalStorageDirectory().exists())) {
				dirr =  context.getFilesDir().getAbsolutePath()+"/";
			}
			path = dirr + "share1.jpg";
			file = new File(path);
			// An existing file is reused and the output stream truncates it, so each call replaces
			// the previous share image.
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting, which gives the largest file.
			b.compress(CompressFormat.JPEG, 100, fos);

			fos.flush();
			fos.close();
		} catch (Throwable e1) {
			e1.printStackTrace();
			path = null;
		}
		
		 OnekeyShare oks = new OnekeyShare();
		 
		// 分享时Notification的图标和文字
		 oks.setNotification(R.drawable.ic_launcher, "母婴乐园分享");
		 // address是接收人地址，仅在信息和邮件使用
		 oks.setAddress("");
		 // title标题，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）和人人网使用
		 oks.setTitle(context.getString(R.string.share_title));
		 // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		 oks.setTitleUrl("");
		 // text是分享文本，所有平台都需要这个字段
		 oks.setText(text);
		 // imagePath是图片的本地路径，确保SDcard下面存在此张图片
		 oks.setImagePath(path);
		 // url在微信、Facebook等平台中使用
		 oks.setUrl("http://www.sharesite.example");
		 // filePath是待分享应用程序的本地路劲，仅在微信中使用
		 oks.setFilePath("");
		 // site是分享此内容的网站名称，仅在QQ空间使用
		 oks.setSite("");
		 // siteUrl是分享此内容的网站地址，仅在QQ空间使用
		 oks.setSiteUrl("http://www.sharesite.example");
		 oks.setSilent(silent);
		 if (platform != null) {
			oks.setPlatform(platform);
		}
		 // 定制分享内容
		 oks.setShareContentCustomizeCallback(callback);
		 
		 oks.show(context);
	}
	
	/**
	 * Unlike the other overloads, a null or empty title falls back to the share_title string, and
	 * empty imgPath or imgUrl values are skipped rather than set; no site name and no customize
	 * callback are set here.
	 */
	public static void showShare(Context context, boolean silent,
			String platform, String text, String imgPath, String imgUrl, String title) {
		 OnekeyShare oks = new OnekeyShare();
		 
		// 分享时Notification的图标和文字
		 oks.setNotification(R.drawable.ic_launcher, "母婴乐园分享");
		 // address是接收人地址，仅在信息和邮件使用
		 oks.setAddress("");
		 // title标题，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）和人人网使用
		 if (!TextUtils.isEmpty(title)) {
			oks.setTitle(title);
		}else {
			oks.setTitle(context.getString(R.string.share_title));
		}
		 // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		 oks.setTitleUrl("");
		 // text是分享文本，所有平台都需要这个字段
		 oks.setText(text);
		 // imagePath是图片的本地路径，确保SDcard下面存在此张图片
		 if (!TextUtils.isEmpty(imgPath)) {
			oks.setImagePath(imgPath);
		}
		 // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-in支持此字段
		 if (!TextUtils.isEmpty(imgUrl)) {
			oks.setImageUrl(imgUrl);
		}
		 // url在微信、Facebook等平台中使用
		 oks.setUrl("http://www.sharesite.example");
		 // filePath是待分享应用程序的本地路劲，仅在微信中使用
		 oks.setFilePath("");
		 // siteUrl是分享此内容的网站地址，仅在QQ空间使用
		 oks.setSiteUrl("http://www.sharesite.example");
		 oks.setSilent(silent);
		 if (platform != null) {
			oks.setPlatform(platform);
		}
		 oks.show(context);
	}
	
	/**
	 * Writes the bitmap to dir + name as a JPEG and returns that path, or null on any failure. dir
	 * must end with a separator because it is joined by plain concatenation, e.g. "img/" + "a.jpg"
	 * gives "img/a.jpg", while "img" + "a.jpg" gives "imga.jpg".
	 */
	public static String getImgPath(Context context, String dir, String name, Bitmap bitmap){
		String path = null;
		try {
			String dirr = dir;
			if (!(Environment.MEDIA_MOUNTED)
					.equals(Environment.getExternalStorageState())
					|| !(Environment.getExternalStorageDirectory().exists())) {
				dirr = context.getFilesDir().getAbsolutePath() + "/";
			}
			path = dirr + name;
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(CompressFormat.JPEG, 100, fos);

			fos.flush();
			fos.close();
		} catch (Throwable e1) {
			e1.printStackTrace();
			path = null;
		} 
		return path;
	}
	
	/**
	 * Same as the Bitmap variant, but it first decodes the resource redid. If the id cannot be
	 * decoded, decodeResource returns null, compress throws, and the method returns null; a
	 * missing id also ends there.
	 */
	public static String getImgPath(Context context, String dir, String name, int redid){
		String path = null;
		try {
			String dirr = dir;
			if (!(Environment.MEDIA_MOUNTED)
					.equals(Environment.getExternalStorageState())
					|| !(Environment.getExternalStorageDirectory().exists())) {
				dirr = context.getFilesDir().getAbsolutePath() + "/";
			}
			path = dirr + name;
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), redid);
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(CompressFormat.JPEG, 100, fos);

			fos.flush();
			fos.close();
		} catch (Throwable e1) {
			e1.printStackTrace();
			path = null;
		} 
		return path;
	}
	
	/**
	 * Saves the default image as share3.jpg. TEXT_SHARE_IMGDEF is assigned before the write and
	 * cleared to null if any step after that throws.
	 */
	private static void initDefPath(Context cxt,Bitmap b) {
		File file;
		FileOutputStream fos;
		try {
			String dir = ParamConfig.strImgPath;
			if (!(Environment.MEDIA_MOUNTED)
					.equals(Environment.getExternalStorageState()) || !(Environment.getExternalStorageDirectory().exists())) {
				dir =  cxt.getFilesDir().getAbsolutePath()+"/";
			}
			TEXT_SHARE_IMGDEF = dir + DEFNAME;
			file = new File(TEXT_SHARE_IMGDEF);
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			b.compress(CompressFormat.JPEG, 100, fos);

			fos.flush();
			fos.close();
		} catch (Throwable e1) {
			e1.printStackTrace();
			TEXT_SHARE_IMGDEF = null;
		} 
	}
	
	/**
	 * Same steps as initDefPath, writing share4.jpg and setting TEXT_SHARE_IMGLOGO.
	 */
	private static void initLogPath(Context cxt,Bitmap b) {
		File file;
		FileOutputStream fos;
		try {
			String dir = ParamConfig.strImgPath;
			if (!(Environment.MEDIA_MOUNTED)
					.equals(Environment.getExternalStorageState()) || !(Environment.getExternalStorageDirectory().exists())) {
				dir =  cxt.getFilesDir().getAbsolutePath()+"/";
			}
			TEXT_SHARE_IMGLOGO = dir + LOGNAME;
			file = new File(TEXT_SHARE_IMGLOGO);
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			b.compress(CompressFormat.JPEG, 100, fos);

			fos.flush();
			fos.close();
		} catch (Throwable e1) {
			e1.printStackTrace();
			TEXT_SHARE_IMGLOGO = null;
		} 
	}
	
	/**
	 * Same steps, writing share5.jpg and setting TEXT_SHARE_IMGWEIBO, which the URL-based
	 * showShare attaches as its local image.
	 */
	private static void initWeiboPath(Context cxt,Bitmap b) {
		File file;
		FileOutputStream fos;
		try {
			String dir = ParamConfig.strImgPath;
			if (!(Environment.MEDIA_MOUNTED)
					.equals(Environment.getExternalStorageState()) || !(Environment.getExternalStorageDirectory().exists())) {
				dir =  cxt.getFilesDir().getAbsolutePath()+"/";
			}
			TEXT_SHARE_IMGWEIBO = dir + WEIBONAME;
			file = new File(TEXT_SHARE_IMGWEIBO);
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			b.compress(CompressFormat.JPEG, 100, fos);

			fos.flush();
			fos.close();
		} catch (Throwable e1) {
			e1.printStackTrace();
			TEXT_SHARE_IMGWEIBO = null;
		} 
	}
	
	
	/**
	 * loadImage returns at once; the field is updated only in onLoadingComplete, so
	 * TEXT_SHARE_IMGDEF is not yet set when this method returns.
	 */
	public static void downDefPic(final Context cxt, String url) {
		MainActivity.mImageLoader.loadImage(url, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// A failed download only logs, and the previous TEXT_SHARE_IMGDEF value
						// and file stay as they were.
						Log.i("share_img", "下载失败-------------");
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						initDefPath(cxt,loadedImage);
					}
				});
	}
	
	/**
	 * Same flow as downDefPic, but the result goes to share4.jpg and TEXT_SHARE_IMGLOGO.
	 */
	public static void downLogPic(final Context cxt, String url) {
		MainActivity.mImageLoader.loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				Log.i("share_img", "下载失败-------------");
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				initLogPath(cxt,loadedImage);
			}
		});
	}
	
	/**
	 * Same flow again, filling share5.jpg and TEXT_SHARE_IMGWEIBO; until it completes, the first
	 * showShare shares without a local image.
	 */
	public static void downWeiboPic(final Context cxt, String url) {
		MainActivity.mImageLoader.loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				Log.i("share_img", "下载失败-------------");
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				initWeiboPath(cxt,loadedImage);
			}
		});
	}

}
