/*
 * Process-wide voice player that holds one MediaPlayer and one current VoiceInfo at a time. play
 * releases any current player first, so starting a new voice stops the old one and clears its
 * playing flag. Tapping the voice that is already playing only stops it. Each state change sends
 * MSG_PLAY_STATE to the handler of the voice being played.
 */
package com.zentavel.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.Toast;

import com.zentavel.model.VoiceInfo;

/**
 * 语音播放（全局只有一个播放器）：同一时间只播一条语音，再点正在播放的语音则停止。
 * 播放状态写入 VoiceInfo.playing，每次变化给界面的 Handler 发 1111 刷新播放图标。
 */
public class MediaPlayerUtils {

	public static final int MSG_PLAY_STATE = 1111;

	private static MediaPlayerUtils instance;

	private Context mContext;
	private MediaPlayer mPlayer;
	private VoiceInfo mCurInfo;
	private Handler mCurHandler;

	private MediaPlayerUtils(Context context) {
		mContext = context;
	}

	public static synchronized MediaPlayerUtils getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context so the singleton never holds an activity.
			instance = new MediaPlayerUtils(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 播放网络语音
	 */
	public void playNetVoice(String url, VoiceInfo info, Handler handler) {
		play(url, info, handler);
	}

	/**
	 * 播放本地（存储卡上）的语音文件
	 */
	public void playSDCardVoice(String path, VoiceInfo info, Handler handler) {
		play(path, info, handler);
	}

	private void play(String source, VoiceInfo info, Handler handler) {
		// Captured before releasePlayer, because that call clears mCurInfo and the flag this
		// comparison needs.
		boolean isSame = info == mCurInfo && info.isPlaying();
		releasePlayer();
		if (isSame) {
			return;// 再次点击正在播放的语音：停止
		}
		mCurInfo = info;
		mCurHandler = handler;
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setDataSource(source);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					releasePlayer();
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					releasePlayer();
					return true;
				}
			});
			// The voice is marked as playing before prepareAsync, so its icon switches while the
			// source is still loading.
			info.setPlaying(true);
			sendState();
			// An asynchronous prepare keeps network sources from blocking. onPrepared then starts
			// playback, and completion or an error releases the player.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			releasePlayer();
			Toast.makeText(mContext, "语音播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 停止并释放播放器，正在播放的语音置为未播放
	 */
	public void releasePlayer() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException e) {
				// 尚未准备好时不能stop
			}
			mPlayer.release();
			mPlayer = null;
		}
		if (mCurInfo != null) {
			mCurInfo.setPlaying(false);
			mCurInfo = null;
		}
		// The old handler is notified before it is dropped, so the stopped voice's icon gets
		// reset.
		sendState();
		mCurHandler = null;
	}

	private void sendState() {
		if (mCurHandler != null) {
			mCurHandler.sendEmptyMessage(MSG_PLAY_STATE);
		}
	}
}
