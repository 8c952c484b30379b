/*
 * Stores a share choice for each platform in a preferences file. After a post, it shares the same
 * content to each platform that is both authorized and ticked. Platforms are the ids 1 to 3, and
 * each one is checked on its own.
 */
package cn.com.fentara.android.browser.utils;

import android.content.Context;

import cn.com.fentara.common.android.utils.PreferencesUtils;

import com.imofan.android.develop.sns.MFSnsService;
import com.imofan.android.develop.sns.MFSnsShareContent;
import com.imofan.android.develop.sns.MFSnsShareListener;
import com.imofan.android.develop.sns.MFSnsUtil;

/**
 * 评论同步到社交平台（1 新浪微博、2 腾讯微博、3 QQ空间）：记住用户勾选了哪些平台，发表后分享到已授权且勾选的平台
 */
public class AsynToPlatformUtil {
	private static final String PREFERENCE = "asyn_to_platform";

	public static boolean getPlatSelectState(Context context, int platform) {
		// The key is "platform_" plus the id, for example "platform_2". A platform that was never
		// saved reads as not selected.
		return PreferencesUtils.getPreference(context, PREFERENCE, "platform_" + platform, false);
	}

	public static void savePlatformSelected(Context context, int platform, boolean selected) {
		PreferencesUtils.setPreferences(context, PREFERENCE, "platform_" + platform, selected);
	}

	public static void asynToPlat(Context context, String content, String title, String url, String description) {
		for (int platform = 1; platform <= 3; platform++) {
			if (MFSnsUtil.isAuthorized(context, platform) && getPlatSelectState(context, platform)) {
				MFSnsShareContent shareContent = new MFSnsShareContent();
				shareContent.setContent(content);
				shareContent.setTitle(title);
				shareContent.setUrl(url);
				shareContent.setDescription(description);
				// Each share gets its own content object. The listener overrides nothing, so share
				// results are ignored.
				MFSnsService.share(context, shareContent, new MFSnsShareListener() {
				});
			}
		}
	}
}
