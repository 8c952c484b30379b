/*
 * Shows a full-screen guide of four images in a ViewPager, with a row of tappable dots below it.
 * init builds the image id list, hands it to AppGuideAdapter, and creates one dot per image whose
 * tag holds its page index. Tapping a dot moves the pager to that page, and each page selection
 * disables the matching dot and hides the whole row on the last page. Back must be pressed twice
 * within two seconds to finish and end the process.
 */
package cn.com.zalmelia.android.browser.module.guide;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AppGuideActivity extends BaseMultiImgActivity {
	private ViewPager viewPager;
	private LinearLayout pageDot;
	private AppGuideAdapter adapter;
	private List<Integer> list;
	private long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_guide_activity);
		init();
	}

	private void init() {
		list = new ArrayList<Integer>();
		list.add(R.drawable.app_guide1);
		list.add(R.drawable.app_guide2);
		list.add(R.drawable.app_guide3);
		list.add(R.drawable.app_guide4);

		adapter = new AppGuideAdapter(this, list);
		viewPager = (ViewPager) findViewById(R.id.app_guide_activity_viewpager);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setAdapter(adapter);

		pageDot = (LinearLayout) findViewById(R.id.app_guide_page_dot_layout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// One params object is shared by every dot; these margins are in pixels.
		params.leftMargin = 10;
		params.rightMargin = 10;
		for (int i = 0; i < list.size(); i++) {
			ImageView dot = new ImageView(this);
			dot.setLayoutParams(params);
			dot.setImageResource(R.drawable.app_guide_dot_bg);
			// The tag is the page index that clickListener reads back to move the pager.
			dot.setTag(i);
			dot.setOnClickListener(clickListener);
			pageDot.addView(dot);
		}
		// The pager does not report its first page as a selection, so the first dot is marked
		// here.
		selectDot(0);
	}

	private void selectDot(int p) {
		if (pageDot != null) {
			if (pageDot.getChildCount() > 0) {
				// Walks the dots from last to first, disabling only the one at index p; with four
				// dots and p = 2, dot 2 is disabled and dots 0, 1 and 3 are enabled.
				for (int i = pageDot.getChildCount(); i > 0; i--) {
					ImageView tmp = (ImageView) pageDot.getChildAt(i - 1);
					if (p == i - 1) {
						tmp.setEnabled(false);
					} else {
						tmp.setEnabled(true);
					}
				}
			}
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int arg0) {
			selectDot(arg0);
			if (pageDot != null) {
				// With four images, selecting page 3 hides the dots, and moving back to pages 0
				// through 2 shows them again.
				if (list.size() - 1 == arg0) {
					pageDot.setVisibility(View.GONE);
				} else {
					pageDot.setVisibility(View.VISIBLE);
				}
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			viewPager.setCurrentItem(position);
		}
	};

	@Override
	public void onBackPressed() {
		// exitTime starts at 0, so the first press always shows the toast and records the time t.
		// A second press at t + 1500 ms exits, while one at t + 2500 ms shows the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtils.show(getApplicationContext(), getString(R.string.app_exit));
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			// After the activity finishes, System.exit ends the whole process.
			System.exit(0);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
}
