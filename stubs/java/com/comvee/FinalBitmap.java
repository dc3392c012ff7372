// Stand-in for the maker's in-house library (FinalBitmap image loader), written for this project.
package com.comvee;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import org.chenai.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL on background threads into ImageViews: memory cache, then the disk cache
 * (cacheDir, file = MD5 of the URL), then the network. A local file path is read directly. The
 * loading image shows meanwhile, the fail image when nothing could be read; a view that was given
 * another URL in between keeps that one.
 */
public class FinalBitmap {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final File mCacheDir;
	private final int mMaxSide;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> mMemory;
	private final Map<ImageView, String> mWanted = new WeakHashMap<ImageView, String>();
	private int mLoadingImage;
	private int mLoadfailImage;

	protected FinalBitmap(Context cxt, String cacheDir) {
		File dir = TextUtils.isEmpty(cacheDir) ? new File(cxt.getCacheDir(), "images") : new File(cacheDir);
		if (!dir.isAbsolute())
			dir = new File(cxt.getCacheDir(), cacheDir);
		mCacheDir = dir;
		mCacheDir.mkdirs();
		DisplayMetrics dm = cxt.getResources().getDisplayMetrics();
		mMaxSide = Math.max(Math.max(dm.widthPixels, dm.heightPixels), 480);
		mMemory = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static FinalBitmap create(Context cxt, String cacheDir) {
		return new FinalBitmap(cxt.getApplicationContext(), cacheDir);
	}

	public void configLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void configLoadfailImage(int resId) {
		mLoadfailImage = resId;
	}

	public void display(final ImageView view, final String url) {
		mWanted.put(view, url);
		if (TextUtils.isEmpty(url)) {
			showFail(view);
			return;
		}
		Bitmap cached = mMemory.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (mLoadingImage != 0)
			view.setImageResource(mLoadingImage);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null)
							mMemory.put(url, bitmap);
						if (!url.equals(mWanted.get(view)))
							return;
						if (bitmap != null)
							view.setImageBitmap(bitmap);
						else
							showFail(view);
					}
				});
			}
		});
	}

	/** Deletes the downloaded image files (the memory cache stays). */
	public void clearDiskCache() {
		File[] files = mCacheDir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}

	private void showFail(ImageView view) {
		if (mLoadfailImage != 0)
			view.setImageResource(mLoadfailImage);
	}

	private Bitmap load(String url) {
		try {
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				return decode(new File(url.startsWith("file://") ? url.substring(7) : url));
			File file = new File(mCacheDir, MD5Util.getMD5String(url));
			if (!file.exists()) {
				mCacheDir.mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				try {
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						return null;
					File tmp = new File(mCacheDir, file.getName() + ".part");
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(tmp);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1)
							out.write(buf, 0, n);
					} finally {
						out.close();
						in.close();
					}
					tmp.renameTo(file);
				} finally {
					conn.disconnect();
				}
			}
			Bitmap bitmap = decode(file);
			if (bitmap == null)
				file.delete();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Decodes file, halving its size until neither side is above the screen's longer side. */
	private Bitmap decode(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		int sample = 1;
		while (opts.outWidth / sample > mMaxSide || opts.outHeight / sample > mMaxSide)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
