/*
 * Shows one reply post and forwards the Posts object it was launched with to the post-list screen
 * or the post screen. onCreate reads the "posts" extra, rebuilds a bundle holding only that
 * object, and then attaches one click listener to three views. The listener decides what to do
 * from the clicked view's id.
 */
package cn.com.fentara.android.browser.module.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.fentara.android.browser.module.zalmelia.bbs.post.ZalmeLiaPostActivity;
import cn.com.fentara.android.browser.module.zalmelia.bbs.post.ZalmeLiaPostsActivity;
import cn.com.zalmelia.android.browser.utils.IntentUtils;

/**
 * 查看回复帖子
 */
public class PersonalHomepageSeeReplyPosts extends BaseFragmentActivity {
    
    private LinearLayout back,originalPosts;

    private Posts posts;
    private Button replyButton;
    private Bundle bundle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_homepage_see_posts);
		
		// With no extras, bundle stays null, and null is what the click handler passes to
		// IntentUtils.startActivity.
		bundle = this.getIntent().getExtras();
	    if (bundle != null) {
	          posts = (Posts) bundle.getSerializable("posts");
	          posts = (Posts)getIntent().getSerializableExtra("posts");
	          // The new bundle holds only the "posts" entry, so any other extras from the
	          // launching Intent are not forwarded to the next screen.
	          bundle = new Bundle();
	          bundle.putSerializable("posts", posts);
	    }

	    back = (LinearLayout) findViewById(R.id.personal_see_posts_back);
	    originalPosts = (LinearLayout) findViewById(R.id.personal_original_posts);
	    replyButton = (Button) findViewById(R.id.personal_homepage_reply);

	    back.setOnClickListener(clickListener);
	    originalPosts.setOnClickListener(clickListener);
	    replyButton.setOnClickListener(clickListener);
	}
	
	/**
	 * One listener serves back, originalPosts and replyButton, and matches the clicked view
	 * against each field's id. The three layout ids must therefore stay distinct.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
		    int id = v.getId();

		    if(id == originalPosts.getId()){
		      IntentUtils.startActivity(PersonalHomepageSeeReplyPosts.this, ZalmeLiaPostsActivity.class, bundle);
		    }else if(id == replyButton.getId()){
		      IntentUtils.startActivity(PersonalHomepageSeeReplyPosts.this, ZalmeLiaPostActivity.class, bundle);
		    }else if (id == back.getId()) {
		      onBackPressed();
		    }
		  }
		};
	
	@Override
	  protected void onResume() {
	    super.onResume();
	  }

}
