/*
 * Binds a list of posts to ListView rows, one row per post, and keeps each row's child views in a
 * holder stored as the row's tag so that recycled rows skip the lookups. The day or night row
 * layout is chosen only when a row is first inflated. That choice uses the night flag read from
 * Env at construction, or the value given later to setNightMode. The check type decides whether a
 * row shows the last reply time or the creation time, and each post's flag either picks a tag icon
 * or hides it.
 */
package cn.com.zalmelia.android.browser.module.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.utils.TimeUtils;
import cn.com.zalmelia.android.common.config.Env;

import java.util.ArrayList;

public class PostListViewAdapter extends BaseAdapter {
	private static final int[] mResIds = { 0, R.drawable.ic_jing,
			R.drawable.bbs_tuji, R.drawable.bbs_recommend };
	private static final int[] mFlags = { 0, 1, 2, 4 };
	/**
	 * This flag is read only when a row is inflated, so rows that already exist keep their layout
	 * after setNightMode is called.
	 */
	private boolean isNightMode = false;
	private LayoutInflater inflater;
	private ArrayList<Posts> mPostDatas;
	private Context context;

	/**
	 * Zero by default, which selects the creation time; the two values tested in getView switch
	 * rows to the last reply time.
	 */
	private int checkType = 0;

	public void setNightMode(boolean isNightMode) {
		this.isNightMode = isNightMode;
	}

	public void setCheckType(int type) {
		checkType = type;
	}

	public PostListViewAdapter(Context cxt, ArrayList<Posts> postData) {
		inflater = LayoutInflater.from(cxt);
		mPostDatas = postData;
		this.context = cxt;
		this.isNightMode = Env.isNightMode;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView never calls getView, which indexes the list
		// without a null check.
		return mPostDatas != null ? mPostDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mPostDatas != null ? mPostDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and its children
		// are looked up once and cached in the holder.
		if (convertView == null) {
			holder = new ViewHolder();

			if (isNightMode) {// 夜间模式
				convertView = inflater.inflate(R.layout.post_list_item_night,
						null);
			} else {// 正常模式
				convertView = inflater.inflate(R.layout.post_list_item, null);
			}
			holder.timeLayout = (LinearLayout) convertView
					.findViewById(R.id.information_itm_time_layout);
			holder.bbsNameTextView = (TextView) convertView
					.findViewById(R.id.information_subscription_type);
			holder.commentNumTextView = (TextView) convertView
					.findViewById(R.id.information_item_commentnum);
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.information_item_title);
			holder.tagImageView = (ImageView) convertView
					.findViewById(R.id.information_tag);
			holder.readNumTextView = (TextView) convertView
					.findViewById(R.id.information_item_readnum);
			holder.recentReadTime = (TextView) convertView
					.findViewById(R.id.information_subscription_recenttime);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Posts post = mPostDatas.get(position);
		final int commentNum = post.getReplyNum();
		int postRead = post.getViewNum();

		// Negative counts show as 0, and String.valueOf makes the count text so that setText does
		// not treat the int as a string resource id.
		holder.commentNumTextView.setText(String
				.valueOf(commentNum < 0 ? 0 : commentNum));
		holder.readNumTextView.setText(String.valueOf(postRead < 0 ? 0
				: postRead));

		// these check types show the last reply time instead of the creation time
		if (checkType == 768 || checkType == 512) {
			if (post.getLastReplyTimeStamp() > 0) {
				holder.timeLayout.setVisibility(View.VISIBLE);
				holder.recentReadTime.setText(TimeUtils.getTime(post
						.getLastReplyTimeStamp()));
			} else {
				// INVISIBLE rather than GONE keeps the time's space in the row. Both branches set
				// visibility because a recycled row may still carry the previous post's state.
				holder.timeLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			if (post.getCreateAt() > 0) {
				holder.timeLayout.setVisibility(View.VISIBLE);
				holder.recentReadTime.setText(TimeUtils.getTime(post
						.getCreateAt()));
			} else {
				holder.timeLayout.setVisibility(View.INVISIBLE);
			}
		}

		// Each of the three recognised flags sets its own drawable and shows the icon. Any other
		// value, null included, hides it, so a reused row never keeps an old post's icon.
		String flag = post.getFlag();
		if ("精".equals(flag)) {
			holder.tagImageView.setImageResource(R.drawable.ic_jing);
			holder.tagImageView.setVisibility(View.VISIBLE);
		} else if ("荐".equals(flag)) {
			holder.tagImageView.setImageResource(R.drawable.bbs_recommend);
			holder.tagImageView.setVisibility(View.VISIBLE);
		} else if ("图".equals(flag)) {
			holder.tagImageView.setImageResource(R.drawable.bbs_tuji);
			holder.tagImageView.setVisibility(View.VISIBLE);
		} else {
			holder.tagImageView.setVisibility(View.INVISIBLE);
		}

		holder.titleTextView.setText(post.getTitle());
		holder.bbsNameTextView.setText(post.getAuthor());
		return convertView;
	}

	/**
	 * Holds one row's child views, found once at inflation and reused on every later bind of that
	 * row.
	 */
	private final class ViewHolder {
		LinearLayout timeLayout = null;
		TextView titleTextView;
		TextView bbsNameTextView;
		TextView recentReadTime;
		TextView commentNumTextView;
		TextView readNumTextView;
		ImageView tagImageView;
	}

}
