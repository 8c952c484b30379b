package cn.com.zalmelia.android.browser.service.collect;

import cn.com.zalmelia.android.browser.model.PostResult;

/**
 * CollectService4Network 的回调, 都在主线程. 使用者只覆盖需要的方法.
 */
public class CollectListener {

	/** 收藏 id; -1 表示未收藏 */
	public void getCollectedId(int collectId) {
	}

	/** 收藏或取消收藏成功, result 为服务器的回复 */
	public void onSuccess(String result) {
	}

	public void onFailure() {
	}

	/** 收藏的帖子; 请求失败为 null */
	public void getPostsList(PostResult result) {
	}
}
