/*
 * Callback pair for synchronous requests: failure with code, or data.
 */
package com.zentavel.http;

/**
 * 同步方式请求接口
 */
public interface OnSynHttpListener {
	public void onFialed(int requestCode, int errorCode);

	public void onSussece(int requestCode, byte[] data, boolean fromCache);

}
