package cn.com.zalmelia.android.browser.utils;

import android.app.Activity;
import android.content.Context;

import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsService;
import com.imofan.android.develop.sns.MFSnsShareContent;
import com.imofan.android.develop.sns.MFSnsShareListener;

/**
 * 分享回调的回调函数
 *
 */
public class ShareUtil {
	
	/**
	 * A single static listener serves every share. Each platform success sends the same event
	 * name, with the platform as its label.
	 */
	static MFSnsShareListener lisenter =  new MFSnsShareListener() {
		
		@Override
		public void onWeiXinSucceeded(Context context) {
			Mofang.onEvent(context, "分享功能使用","微信");
		}
		
		@Override
		public void onWeiXinFriendsSucceeded(Context context) {
			Mofang.onEvent(context, "分享功能使用","微信朋友圈");
		}
		
		@Override
		public void onTencentWeiBoSucceeded(Context context) {
			Mofang.onEvent(context, "分享功能使用","腾讯微博");
		}
		
		@Override
		public void onTencentQzoneSucceeded(Context context) {
			Mofang.onEvent(context, "分享功能使用","QQ空间");
		}
		
		@Override
		public void onTencentQQSucceeded(Context context) {
			Mofang.onEvent(context, "分享功能使用","QQ好友");
		}
		
		// The generic success callback records nothing; only the platform callbacks count.
		@Override
		public void onSucceeded(Context context) {
		}
		
		@Override
		public void onSinaSucceeded(Context context) {
			Mofang.onEvent(context, "分享功能使用","新浪微博");
		}
		
		@Override
		public void onRenrenSucceeded(Context context) {
			Mofang.onEvent(context, "分享功能使用","人人网");
		}
		
		@Override
		public void onResume(Context context) {
			// The context must be an Activity, or the cast throws ClassCastException. The same
			// applies to onPause.
			Mofang.onResume((Activity) context, "论坛-分享页");
		}
		
		@Override
		public void onPause(Context context) {
			Mofang.onPause((Activity) context);
		}
		
		@Override
		public void onFailed(Context context, String failmsg) {
			Logs.d("fuckshare", failmsg);
		}
	};
	
	
	/**
	 * 分享的回调函数
	 * @param context
	 * @param shareContent
	 */
	public static void shareCallback(Context context, MFSnsShareContent shareContent){
		// Every share reports through the shared listener above.
		MFSnsService.share(context, shareContent, lisenter);
	}

}
