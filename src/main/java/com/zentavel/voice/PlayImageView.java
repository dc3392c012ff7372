/*
 * Swaps its image between a frame animation while playing and a still icon when stopped.
 */
package com.zentavel.voice;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravaRia.R;

/**
 * 语音条上的播放图标：播放时显示声波动画，停止时显示静止图标
 */
public class PlayImageView extends ImageView {

	public PlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void play() {
		setImageResource(R.anim.anim_media_list);
		Drawable d = getDrawable();
		// The instanceof check keeps a resource that is not an animation from being cast.
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).start();
		}
	}

	public void stop() {
		Drawable d = getDrawable();
		// The running animation is stopped before its drawable is replaced.
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).stop();
		}
		setImageResource(R.drawable.media_stop);
	}
}
