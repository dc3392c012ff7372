// Stand-in for the Baidu Push SDK's PushConstants: login types and the names of the bind-result broadcast.
package com.baidu.android.pushservice;

public class PushConstants {

	/** startWork with the app's API key. */
	public static final int LOGIN_TYPE_API_KEY = 0;

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_ERROR_CODE = "errcode";
	public static final String EXTRA_CONTENT = "content";
	public static final String METHOD_BIND = "method_bind";
}
