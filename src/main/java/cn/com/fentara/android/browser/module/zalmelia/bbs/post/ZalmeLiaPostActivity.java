/*
 * Copies this screen's intent extras into a nested bundle extra for the forum post screen, before
 * the superclass's onCreate runs.
 */
package cn.com.fentara.android.browser.module.zalmelia.bbs.post;

import android.os.Bundle;

import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.module.bbs.PostActivity;

/**
 * 发帖/回帖页：sendType 0 发新帖，1 回复帖子 posts，2 回复帖子 posts 的 floorId 楼；
 * 这些参数换成论坛发帖页读的形式后交给它
 */
public class ZalmeLiaPostActivity extends PostActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		Bundle bundle = new Bundle();
		if (extras != null) {
			// Without an explicit sendType, a posts extra selects a reply, and its absence selects
			// a new post.
			bundle.putInt("sendType", extras.getInt("sendType", extras.containsKey("posts") ? TYPE_REPLY_POSTS : TYPE_SNED_POSTS));
			bundle.putString("floorId", extras.getString("floorId"));
			bundle.putString("floorNum", extras.getString("floorNum"));
			Posts posts = (Posts) extras.getSerializable("posts");
			if (posts != null) {
				bundle.putString("postsId", posts.getId());
				bundle.putString("postsTitle", posts.getTitle());
			}
		}
		// Set before super.onCreate, so the extra is already on the intent when the superclass
		// runs. An empty bundle is still set when no extras were given.
		getIntent().putExtra("bundle", bundle);
		super.onCreate(savedInstanceState);
	}
}
