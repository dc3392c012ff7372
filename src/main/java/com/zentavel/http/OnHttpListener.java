package com.zentavel.http;

/**
 * 异步方式请求接口
 */
public interface OnHttpListener {
	/**
	 * 失败回调
	 * 
	 * @param requestCode
	 *            线程号
	 */
	public void onFialed(int requestCode, int errorCode);

	/**
	 * 成功回调
	 */
	public void onSussece(int requestCode, byte[] data, boolean fromCache);

}
