/*
 * Both methods return "" for null and turn line breaks into <br>. Only modifyPopular escapes
 * markup first.
 */
package com.zentavel.util;

/**
 * 显示到Html.fromHtml之前的文字处理
 */
public class StringUtil {

	/** 服务器的说明文字：换行转成<br> */
	public static String modifySpecil(String str) {
		if (str == null)
			return "";
		return str.replace("\r\n", "<br>").replace("\n", "<br>");
	}

	/** 用户发的文字：转义html字符，换行转成<br> */
	public static String modifyPopular(String str) {
		if (str == null)
			return "";
		// The & is escaped first so the & inside &lt; and &gt; is not escaped a second time.
		return modifySpecil(str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
	}
}
