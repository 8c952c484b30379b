/*
 * Binds message items into list rows showing a title, the date split into a full time, a month and
 * a day, up to two thumbnails, a nested reply list and a reply button. Row views are reused
 * through a ViewHolder stored in each view's tag, so every visibility is set again on each bind.
 * The type given to the constructor controls the reply button: 0 hides it, 1 and 2 post different
 * events carrying the row position on the event bus, and any other value shows the button but
 * posts nothing.
 */
package cn.com.zalmelia.android.browser.module.personal.myleavemessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseDataAdapter;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.event.LeaveMessageMineReplyAutherEvent;
import cn.com.zalmelia.android.browser.model.event.OtherLeaveWordReplyEvent;
import cn.com.zalmelia.android.browser.utils.TimeUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.widget.FxdListView;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;

import java.util.List;

public class LeaveWordListAdapter extends BaseDataAdapter<LeaveWord> {
	private static final String TAG = LeaveWord.class.getSimpleName();
	/**
	 * Both constructors overwrite the -1 default with the caller's type.
	 */
	private int type = -1;

	public LeaveWordListAdapter(Context context, int type) {
		super(context);
		this.type = type;
	}

	public LeaveWordListAdapter(Context context, List<LeaveWord> list, int type) {
		super(context, list);
		this.type = type;
	}

	private ReplyListAdapter adapter;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new ReplyListAdapter is built on every bind from the item's reply list, which may be
		// null. The field always refers to the one made for the row bound last.
		adapter = new ReplyListAdapter(mContext, getData(position)
				.getReplayList());

		
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.leave_word_list_item, null);


			holder.textviewTitle = (TextView) convertView
					.findViewById(R.id.textview_title);
			holder.textviewMonth = (TextView) convertView.findViewById(R.id.leave_item_date_month);
			holder.textviewDay = (TextView) convertView.findViewById(R.id.leave_item_date_day);
			holder.textviewCreateAt = (TextView) convertView
					.findViewById(R.id.textview_date);
			
			holder.replyBtn = (TextView) convertView.findViewById(R.id.leave_word_item_reply_btn);
			holder.listviewReply = (FxdListView) convertView.findViewById(R.id.listview_reply);
			holder.img1 = (RecyclingImageView) convertView
					.findViewById(R.id.img1);
			holder.img2 = (RecyclingImageView) convertView
					.findViewById(R.id.img2);
			holder.imgLayout = (LinearLayout) convertView
					.findViewById(R.id.img_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind because a recycled row keeps the visibility from its previous item.
		if (type == 0) { // type 为 0 时不显示回复按钮
			holder.replyBtn.setVisibility(View.GONE);
		} else {
			holder.replyBtn.setVisibility(View.VISIBLE);
		}

		// Guards against a position past the end of the data, in which case the row keeps whatever
		// its recycled view last showed.
		if (getDatas() != null && position < getDatas().size()) {
			LeaveWord w = getData(position);
			holder.textviewTitle.setText(w.getTitle());
			
			long time = w.getCreateAt();
			holder.textviewCreateAt.setText(TimeUtils.getTimeWithHour(time));
			holder.textviewMonth.setText(TimeUtils.getMonth(time));
			holder.textviewDay.setText(TimeUtils.getDay(time));
			String url = getData(position).getImage1small();
			// The thumbnail shows only for a non-null, non-empty URL. Hiding imgLayout for a
			// missing first image also hides img2, whatever the second URL holds.
			if(url!=null && url.compareTo("")!=0){
				holder.img1.setVisibility(View.VISIBLE);
				holder.imgLayout.setVisibility(View.VISIBLE);
				mImageFetcher.loadImage(url, holder.img1);
			}else{
				holder.img1.setVisibility(View.GONE);
				holder.imgLayout.setVisibility(View.GONE);
			}
			url = getData(position).getImage2small();
			if(url!=null && url.compareTo("")!=0){
				holder.img2.setVisibility(View.VISIBLE);
				mImageFetcher.loadImage(url, holder.img2);
			}else{
				// INVISIBLE rather than GONE, so img2 still takes up its space in the layout next
				// to img1.
				holder.img2.setVisibility(View.INVISIBLE);
			}
			
			holder.listviewReply.setAdapter(adapter);
			// A new listener is attached on each bind and captures this row's final position, so a
			// recycled view posts its current row rather than an old one.
			holder.replyBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (type == 1) {
						BusProvider.getEventBusInstance().post(new LeaveMessageMineReplyAutherEvent(position));
					} else if (type == 2) {
						BusProvider.getEventBusInstance().post(new OtherLeaveWordReplyEvent(position));
					}
					
				}
			});	
			
		}

		return convertView;
	}

	class ViewHolder {
		// 标题
		TextView textviewTitle;
		TextView textviewMonth;
		TextView textviewDay;
		TextView textviewCreateAt;
		// 图片
		RecyclingImageView img1;
		RecyclingImageView img2;
		LinearLayout imgLayout;
		
		
		TextView replyBtn;
		FxdListView listviewReply;
	}

}
