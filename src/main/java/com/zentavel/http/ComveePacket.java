/*
 * Parses a server response as a JSONObject and exposes the result code, message and paging fields.
 * Missing fields read as 0 or an empty string. A missing "pager" object is replaced by an empty
 * one, so the page getters return 0 instead of failing.
 */
package com.zentavel.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的数据包: {"resultCode":1,"resultMsg":"...","body":...,"pager":{...}}
 */
public class ComveePacket extends JSONObject {

	public ComveePacket(String json) throws JSONException {
		super(json);
	}

	public static ComveePacket fromJsonString(byte[] data) throws JSONException {
		try {
			// Bytes are decoded as UTF-8, and malformed JSON surfaces as JSONException.
			return new ComveePacket(new String(data, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new JSONException(e.toString());
		}
	}

	public int getResultCode() {
		return optInt("resultCode");
	}

	public String getResultMsg() {
		return optString("resultMsg");
	}

	public int getPageCurrentIndex() {
		return getPager().optInt("currentPage");
	}

	public int getPageTotalCount() {
		return getPager().optInt("totalRows");
	}

	public int getPageTotalPages() {
		return getPager().optInt("totalPages");
	}

	private JSONObject getPager() {
		JSONObject pager = optJSONObject("pager");
		return pager == null ? new JSONObject() : pager;
	}
}
