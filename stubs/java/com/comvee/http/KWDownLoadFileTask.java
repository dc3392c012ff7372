// Stand-in for the maker's in-house library (file download task), written for this project.
package com.comvee.http;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads params.url into params.filePath (parent folders made), reporting to the listener on the main thread. */
@SuppressWarnings("deprecation")
public class KWDownLoadFileTask extends AsyncTask<KWDownloadFileParams, Integer, File> {
	private final KWAppDownloadListener mListener;
	private KWDownloadFileParams mParams;

	public KWDownLoadFileTask(Activity activity, KWAppDownloadListener listener) {
		mListener = listener;
	}

	@Override
	protected File doInBackground(KWDownloadFileParams... params) {
		mParams = params[0];
		File file = new File(mParams.filePath);
		try {
			File dir = file.getParentFile();
			if (dir != null)
				dir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(mParams.url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				long total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					long done = 0;
					int n, last = -1;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						int percent = total > 0 ? (int) (done * 100 / total) : 0;
						if (percent != last) {
							last = percent;
							publishProgress(percent);
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mListener.onProgress(mParams, values[0]);
	}

	@Override
	protected void onPostExecute(File file) {
		if (file != null)
			mListener.onFinished(mParams, file);
		else
			mListener.onFailed(mParams);
	}
}
