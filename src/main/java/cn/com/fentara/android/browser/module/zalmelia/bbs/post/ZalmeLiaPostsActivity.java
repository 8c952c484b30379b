/*
 * Copies the id of the posts extra into an id extra before the superclass's onCreate runs. With no
 * posts extra, the intent is left unchanged.
 */
package cn.com.fentara.android.browser.module.zalmelia.bbs.post;

import android.os.Bundle;

import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.module.bbs.PostsActivity;

/**
 * 帖子内容页：收到的 posts 帖子交给论坛的帖子页，以帖子 id 打开
 */
public class ZalmeLiaPostsActivity extends PostsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Posts posts = (Posts) getIntent().getSerializableExtra("posts");
		if (posts != null) {
			getIntent().putExtra("id", posts.getId());
		}
		super.onCreate(savedInstanceState);
	}
}
