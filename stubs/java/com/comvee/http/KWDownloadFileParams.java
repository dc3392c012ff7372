// Stand-in for the maker's in-house library (download parameters), written for this project.
package com.comvee.http;

import android.app.Activity;

/** What KWDownLoadFileTask fetches: url into the file filePath, shown as title in notification notifyId. */
public class KWDownloadFileParams {
	final String url;
	final String title;
	final String filePath;
	final int notifyId;

	public KWDownloadFileParams(String url, String title, String filePath, Activity activity, int notifyId) {
		this.url = url;
		this.title = title;
		this.filePath = filePath;
		this.notifyId = notifyId;
	}
}
