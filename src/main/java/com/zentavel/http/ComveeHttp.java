/*
 * Wraps KWHttpRequest. The constructor fills the common post parameters, and the request can be
 * answered from CacheMrg before it goes to the network. Results go to a single OnHttpListener.
 * Callers should call setNeedGetCache and setOnHttpListener before startAsynchronous, because the
 * cache check and every callback read those fields. loadFinished and loadFailed post to mHandler
 * when it is set, and otherwise call the listener directly on the current thread.
 */
package com.zentavel.http;

import android.content.Context;
import android.util.Log;

import com.comvee.cache.CacheMrg;
import com.comvee.http.KWHttpRequest;
import com.zentavel.tool.SettingMrg;
import com.zentavel.util.KWUtil;

import org.chenai.util.MD5Util;
import org.chenai.util.NetStatusManager;
import org.chenai.util.TimeUtil;
import org.chenai.util.Util;

/**
 * http请求
 */
public class ComveeHttp extends KWHttpRequest {
	private Context mContext;
	private String mCachKey;
	/** 需要到缓存中获取 */
	private boolean mNeedGetCach;
	private OnHttpListener listener;

	public static final int ERRCODE_NETWORK = 1004;

	public ComveeHttp(Context cxt, String url) {
		super(cxt, url);
		mContext = cxt.getApplicationContext();

		String join_id = "123";
		// req_num is the local time as a 14-digit yyyyMMddHHmmss string followed by 111111, giving
		// 20 characters.
		String req_num = TimeUtil.fomateTime(System.currentTimeMillis(),
				"yyyyMMddHHmmss")
				+ "111111";

		// valid is the MD5 of join_id and req_num joined by an ampersand, so it changes whenever
		// the seconds in req_num change.
		String valid = MD5Util.getMD5String(String.format("%s&%s", join_id,
				req_num));

		setPostValueForKey("join_id", join_id);
		setPostValueForKey("req_num", req_num);
		setPostValueForKey("valid", valid);

		setPostValueForKey("dev", "");

		setPostValueForKey("dev_type", "1");// 手机

		String sessionID = SettingMrg.getSessionId(mContext);

		setPostValueForKey("sessionID", sessionID);

		// For example, version name 2.0 with no UMENG_CHANNEL meta-data gives 2.0-101.
		String ver = KWUtil.getAppVersionName(mContext,
				mContext.getPackageName())
				+ "-" + Util.getMetaData(mContext, "UMENG_CHANNEL", "101");

		setPostValueForKey("ver", ver);

		if (DEBUG)
			Log.v("comvee http", url);
	}

	/**
	 * 设置用户id
	 * 
	 * @param mID
	 */
	public void setMemberID(String mID) {

		setPostValueForKey("sessionMemberID", mID);
	}

	/** 开始异步请求 */
	@Override
	public void startAsynchronous() {
		// When cache reading is enabled, a fresh cache hit answers the listener and skips the
		// network; with no network, only the ERRCODE_NETWORK failure is reported.
		if (!(mNeedGetCach && checkCache(mCachKey))) {
			if (checkNetwork()) {
				super.startAsynchronous();
			}
		}
	}

	/**
	 * 檢查網絡是否有效
	 * 
	 * @return
	 */
	public boolean checkNetwork() {
		boolean hasNet = NetStatusManager.isNetWorkStatus(mContext);
		// Reporting through loadFailed means the listener gets ERRCODE_NETWORK by the same path as
		// other load errors.
		if (!hasNet)
			loadFailed(getThreadId(), ERRCODE_NETWORK);
		return hasNet;
	}

	public static void setCache(Context cxt, String key, long cacheDuration,
			byte[] data) {
		// A zero duration means nothing is stored. The bytes become a String using the platform
		// default charset.
		if (cacheDuration != 0) {
			CacheMrg.getInstance(cxt).putStringCache(key,
					new String(data), cacheDuration);
			if (DEBUG)
				Log.v("http", "----------->data to cache<------------");
		}
	}

	/**
	 * 清除缓存
	 * 
	 * @param cxt
	 * @param key
	 */
	public static void clearCache(Context cxt, String key) {
		CacheMrg.getInstance(cxt).deleteCache(key);
		Log.v("comvee http", "clear--->" + key);
	}

	public static void clearAllCache(Context cxt) {
		CacheMrg.getInstance(cxt).clear();
	}

	/** 得到缓存的数据 */
	public byte[] getCach() {
		try {
			// Any exception from the lookup or from getBytes is printed, and the method returns
			// null.
			return CacheMrg.getInstance(mContext).getStringCache(mCachKey)
					.getBytes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setOnHttpListener(int nThreadID, OnHttpListener callBack) {
		// This thread id is the requestCode later passed to onSussece and onFialed.
		setThreadId(nThreadID);
		listener = callBack;
	}

	@Override
	public final void setListener(int nThreadID, KwHttpRequestListener callBack) {
		super.setListener(nThreadID, callBack);
	}

	/**
	 * 设置是否从缓存中获取
	 * 
	 * @param getCache
	 * @param key
	 *            关键字，用于缓存的存取
	 * 
	 */
	public void setNeedGetCache(boolean getCache, String key) {
		mCachKey = key;
		mNeedGetCach = getCache;
	}

	/**
	 * 获取缓存
	 * 
	 * @param key
	 *            缓存关键字
	 * 
	 * @return 是否成功获取缓存
	 */
	private boolean checkCache(String key) {
		// This reads mCachKey rather than the key parameter. A fresh entry returns true even with
		// no listener, which still stops the network request.
		if (CacheMrg.getInstance(mContext).checkLately(mCachKey)) {
			if (listener != null) {
				listener.onSussece(
						getThreadId(),
						CacheMrg.getInstance(mContext).getStringCache(mCachKey)
								.getBytes(), true);
				if (DEBUG)
					Log.v("http", "----------->data is from cache<------------");
			}
			return true;
		}
		return false;
	}

	@Override
	protected void loadFinished(final int nThreadID, final byte[] data) {
		super.loadFinished(nThreadID, data);
		if (listener != null) {
			// With no handler, the listener runs on whichever thread finished the load; with a
			// handler, it runs on that handler's thread.
			if (mHandler == null) {
				listener.onSussece(getThreadId(), data, false);
			} else {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						listener.onSussece(getThreadId(), data, false);

					}
				});
			}
		}

	}

	@Override
	protected void loadFailed(final int nThreadID, final int nErrorCode) {
		super.loadFailed(nThreadID, nErrorCode);

		// Only the direct listener call is covered here; an exception inside the posted Runnable
		// is not caught by this block.
		try {
			if (listener != null) {
				if (mHandler == null) {
					listener.onFialed(nThreadID, nErrorCode);
				} else {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onFialed(nThreadID, nErrorCode);

						}
					});
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
