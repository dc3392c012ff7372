// Stand-in for the ShareSDK framework's Platform: a named share target (a platform is named after its class).
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_SHARE = 9;

	/** The simple name of the platform's class, which is also its NAME. */
	public String getName() {
		return getClass().getSimpleName();
	}

	/** The content of one share, kept as named fields. */
	public static class ShareParams {

		private final HashMap<String, Object> params;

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

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public HashMap<String, Object> toMap() {
			return new HashMap<String, Object>(params);
		}
	}
}
