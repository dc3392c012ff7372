// Stand-in for the ShareSDK framework's Platform: a named share target (the platform classes name themselves).
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_SHARE = 9;

	protected final Context context;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	/** The content of one share, kept as named fields. */
	public static class ShareParams {

		private final HashMap<String, Object> params;

		public ShareParams() {
			this(new HashMap<String, Object>());
		}

		public ShareParams(HashMap<String, Object> params) {
			this.params = params;
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public String getText() {
			return (String) params.get("text");
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public String getTitle() {
			return (String) params.get("title");
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public String getImageUrl() {
			return (String) params.get("imageUrl");
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public String getImagePath() {
			return (String) params.get("imagePath");
		}

		public Object get(String key) {
			return params.get(key);
		}

		public HashMap<String, Object> toMap() {
			return new HashMap<String, Object>(params);
		}
	}
}
