/*
 * Press-to-record helper. startRecord creates a timestamp-named file and starts the recorder, a
 * ticker reposts itself once per second to count down, and the recording ends through stopRecord
 * or the ticker's own timeout. After a stop, getRecordTime and getAmrPath describe the last take.
 * A failed start leaves "" and 0, and a failed stop leaves 0 seconds but keeps the path.
 */
package com.zentavel.voice;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * 按住录音：用 MediaRecorder 录成 AMR 文件放在指定目录，录音时在 timeView 显示剩余秒数，
 * statusView 显示录音状态；最长 MAX_TIME 秒，到时自动停止。
 */
public class CustomAudio {

	private static final int MAX_TIME = 60;

	private Activity mActivity;
	private TextView tvTime;
	private TextView tvStatus;
	private String mDir;
	private MediaRecorder mRecorder;
	private String amrPath = "";
	private long startTime;
	private int recordTime = 0;
	private Handler mHandler = new Handler();

	private Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			// Counts whole seconds elapsed: after 42 s the view shows 18 s left. At 60 the ticker
			// stops the recording itself instead of reposting.
			int passed = (int) ((System.currentTimeMillis() - startTime) / 1000);
			if (passed >= MAX_TIME) {
				stopRecord();
				return;
			}
			tvTime.setText("还剩" + (MAX_TIME - passed) + "秒");
			mHandler.postDelayed(this, 1000);
		}
	};

	public CustomAudio(Activity activity, TextView timeView, TextView statusView, String dir) {
		mActivity = activity;
		tvTime = timeView;
		tvStatus = statusView;
		mDir = dir;
	}

	public void startRecord() {
		// A second start while recording is ignored, which keeps the current file.
		if (mRecorder != null) {
			return;
		}
		recordTime = 0;
		File dir = new File(mDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		amrPath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(amrPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
			amrPath = "";
			Toast.makeText(mActivity, "无法录音，请检查录音权限", Toast.LENGTH_SHORT).show();
			return;
		}
		startTime = System.currentTimeMillis();
		tvStatus.setText("松开结束录音");
		// Running the ticker directly shows the countdown at once, and it then reposts itself
		// every second.
		mTicker.run();
	}

	public void stopRecord() {
		// The ticker is removed before the null check so it never outlives a stop call.
		mHandler.removeCallbacks(mTicker);
		if (mRecorder == null) {
			return;
		}
		recordTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 录音太短时 stop 会失败，文件无效
			recordTime = 0;
		}
		mRecorder.release();
		mRecorder = null;
		tvStatus.setText("长按开始录音");
	}

	/**
	 * 最近一次录音的时长（秒）
	 */
	public int getRecordTime() {
		return recordTime;
	}

	/**
	 * 最近一次录音文件的路径
	 */
	public String getAmrPath() {
		return amrPath;
	}
}
