/*
 * Callback that lets the caller adjust the share parameters for a given platform before sharing.
 */
package com.zentavel.weibo;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	public void onShare(Platform platform, Platform.ShareParams paramsToShare);

}
