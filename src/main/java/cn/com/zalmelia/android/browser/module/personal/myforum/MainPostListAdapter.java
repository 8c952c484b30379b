/*
 * Binds Posts to list rows, each showing a title, forum name, a views/replies line, a formatted
 * time and a tag image chosen from the post's flag. Rows are recycled through a ViewHolder cached
 * in the view's tag, and night mode selects the layout only when a new row is inflated. The list
 * is the caller's own object, so the caller changes it and then calls notifyDataSetChanged.
 */
package cn.com.zalmelia.android.browser.module.personal.myforum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.utils.TimeUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.bitmap.util.ImageFetcher;

import java.util.List;

public class MainPostListAdapter extends BaseAdapter {
	class ViewHolder {
		TextView title, forum, record, time;
		ImageView tag;
	}

	private Context context;
	/**
	 * Held by reference rather than copied; getCount reports 0 when it is null.
	 */
	private List<Posts> data;

	public MainPostListAdapter(Context context, List<Posts> data) {
		this.context = context;
		this.data = data;
	}

	private ImageFetcher imageFetcher;

	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ViewHolder viewHolder = null;
		// Only a freshly inflated row reads Env.isNightMode, so recycled rows keep the layout they
		// were created with after the mode changes.
		if (view == null) {
			viewHolder = new ViewHolder();
			
			if(Env.isNightMode)
				view = LayoutInflater.from(context).inflate(R.layout.infor_center_post_listview_item_night, null);
			else
				view = LayoutInflater.from(context).inflate(R.layout.infor_center_post_listview_item, null);
			
			viewHolder.title = (TextView) view.findViewById(R.id.textView_title);
			viewHolder.forum = (TextView) view.findViewById(R.id.textview_forum);
			viewHolder.record = (TextView) view.findViewById(R.id.textView_record);
			viewHolder.time = (TextView) view.findViewById(R.id.textView_time);
			viewHolder.tag = (ImageView) view.findViewById(R.id.post_tag);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		Posts bean = data.get(position);
		if (bean != null) {
			String title = bean.getTitle();
			String forum = bean.getForumName();
			// 第三行的信息样式为：阅读 / 回复数
			String record;
			// View counts above 99999 are capped in the text: 123456 views and 7 replies give
			// "99999阅 / 7回", while 500 views give "500阅 / 7回".
			if(bean.getViewNum()>99999){
				record="99999阅 / "+ bean.getReplyNum()+"回";
			}else{
				record = bean.getViewNum() + "阅 / " + bean.getReplyNum()+"回";
			}
			String time =  TimeUtils.getTimeWithHour(bean.getCreateAt());
			// Empty text is set explicitly so a recycled row never keeps the previous post's title
			// or forum.
			if (title != null && !"".equals(title)) {
				viewHolder.title.setText(title);
			} else {
				viewHolder.title.setText("");
			}
			if (forum != null && !"".equals(forum)) {
				viewHolder.forum.setText(forum);
			} else {
				viewHolder.forum.setText("");
			}
			viewHolder.record.setText(record);
			viewHolder.time.setText(time);
			// "" hides the tag, and 图, 荐 and 精 each pick their own drawable; any other flag, null
			// included, also hides it, which clears a tag left on a recycled row.
			if("".equals(bean.getFlag())){
				viewHolder.tag.setVisibility(View.GONE);
			}else if("图".equals(bean.getFlag())){
				viewHolder.tag.setBackgroundResource(R.drawable.app_pic_tag);
				viewHolder.tag.setVisibility(View.VISIBLE);
			}else if("荐".equals(bean.getFlag())){
				viewHolder.tag.setBackgroundResource(R.drawable.app_recommend_tag);
				viewHolder.tag.setVisibility(View.VISIBLE);
			}else if("精".equals(bean.getFlag())){
				viewHolder.tag.setBackgroundResource(R.drawable.ic_jing);
				viewHolder.tag.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tag.setVisibility(View.GONE);
			}
		}
		return view;
	}
}
