/*
 * Serializable voice attachment holding a URL, a length string and a playing flag. The privacy
 * value is write-only here.
 */
package com.zentavel.model;

import java.io.Serializable;

/**
 * 语音附件
 */
public class VoiceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String attUrl;
	private String isPrivate;
	private String voiceLength;
	/**
	 * Playing starts false. It is not transient, so it is serialized together with the other
	 * fields.
	 */
	private boolean playing;

	public String getAttUrl() {
		return attUrl;
	}

	public void setAttUrl(String attUrl) {
		this.attUrl = attUrl;
	}

	public void setIsPrivate(String isPrivate) {
		this.isPrivate = isPrivate;
	}

	public String getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(String voiceLength) {
		this.voiceLength = voiceLength;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
}
