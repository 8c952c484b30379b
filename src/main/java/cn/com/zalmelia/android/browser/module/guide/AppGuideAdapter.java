/*
 * Supplies one page per drawable id to the guide pager. instantiateItem inflates a frame, decodes
 * the drawable into its image and adds the frame to the container; on the last page it also shows
 * an end button that opens AutoClubMainTabActivity and finishes the hosting activity. Each page's
 * root frame is itself the page object, matched by identity in isViewFromObject and removed
 * directly in destroyItem.
 */
package cn.com.zalmelia.android.browser.module.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.main.AutoClubMainTabActivity;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;

import java.util.List;

public class AppGuideAdapter extends PagerAdapter {
	private Context context;
	private List<Integer> list;
	/**
	 * These fields hold only the views of the page created most recently.
	 */
	private FrameLayout layout = null;
	private RecyclingImageView imageView;
	private ImageView endGuid;

	public AppGuideAdapter(Context context, List<Integer> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return null != list ? list.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public Object instantiateItem(View container, int position) {

		// An empty list or an out-of-range position returns null without adding a view.
		if (list != null && !list.isEmpty() && position < list.size()) {
			layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.app_guide_viewpager_item, null);
			imageView = (RecyclingImageView) layout.findViewById(R.id.app_guide_img);
			endGuid = (ImageView) layout.findViewById(R.id.app_guide_end);
			imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), list.get(position)));
			// Only the last page gets the end button; with four images that is position 3.
			if (position == list.size() - 1) {
				endGuid.setVisibility(View.VISIBLE);
				endGuid.setOnClickListener(clickListener);
			}
			((ViewPager) container).addView(layout);
			return layout;
		} else {
			return null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // pages are rebuilt.
        return POSITION_NONE;
    }

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.setClass(context, AutoClubMainTabActivity.class);
			((Activity) context).finish();
			context.startActivity(i);
			((Activity) context).overridePendingTransition(R.anim.sham_translate, R.anim.sham_translate);
		}
	};
}
