// Stand-in for the ShareSDK system SMS platform.
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

	public static final String NAME = ShortMessage.class.getSimpleName();
}
