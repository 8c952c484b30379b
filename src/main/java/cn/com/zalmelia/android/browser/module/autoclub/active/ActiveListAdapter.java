/*
 * Builds one list row per club activity: a row view is inflated once, its child views are cached
 * in a Holder stored as the view's tag, and recycled rows reuse that Holder. Each call fills the
 * row from the ClubActive at that position. It shows the time range, address and title, picks a
 * status tag background from the numeric status, and asks the image fetcher to load the cover.
 */
package cn.com.zalmelia.android.browser.module.autoclub.active;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseDataAdapter;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.ClubActive;
import cn.com.zalmelia.android.browser.utils.TimeUtils;
import cn.com.fentara.common.android.utils.Logs;

/** 
* @ClassName: ActiveListAdapter 
* @Description: 活动列表适配器
*/
public class ActiveListAdapter extends BaseDataAdapter<ClubActive>
{

    /**
     * log标识
     */
	private final static String TAG = ActiveListAdapter.class.getSimpleName();
	
	/**
	 * Caches the five child views of one row so that a recycled row needs no new findViewById
	 * lookups; it travels with the row through setTag and getTag.
	 */
	class Holder 
	{
		ImageView imageIV;
		TextView statusIV;
		TextView titleTV;
		TextView timeRangeTV;
		TextView addressTV;
	}

	public ActiveListAdapter(Context mCtx) {
		super(mCtx);
		Logs.d(TAG, "new ActiveListAdapter()");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = null;
		Holder holder = null;
		Logs.d(TAG, "position = "+position);
		// A new row is inflated only when the list has no recycled view to offer; otherwise the
		// cached Holder is reused.
		if(convertView == null)
		{
			holder = new Holder();
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_activelist_item_layout, null);
			holder.imageIV = (ImageView)view.findViewById(R.id.activelist_item_image);
			holder.statusIV = (TextView)view.findViewById(R.id.activelist_item_status_tv);
			holder.titleTV = (TextView)view.findViewById(R.id.activelist_item_title_tv);
			holder.timeRangeTV = (TextView)view.findViewById(R.id.activelist_item_time_tv);
			holder.addressTV = (TextView)view.findViewById(R.id.activelist_item_address_tv);
			view.setTag(holder);
		}else
		{
			view = convertView;
			holder = (Holder) view.getTag();
			// A recycled row still shows the previous item's picture, so it is cleared here; if
			// the new item has no URL the image stays empty.
			holder.imageIV.setImageBitmap(null);
		}
		
		ClubActive bean = getData(position);
		// When getData returns null the row is returned as it is, so a recycled row keeps its old
		// texts.
		if(bean != null)
		{
			long activeStartTime = bean.getStartTime();
			long activeEndTime = bean.getEndTime();
			
			holder.timeRangeTV.setText(TimeUtils.getTimeFromStamp(activeStartTime)+mContext.getResources().getString(R.string.to_txt)
					+TimeUtils.getTimeFromStamp(activeEndTime));
			holder.addressTV.setText(bean.getAddress());
			int code = bean.getStatus();
			holder.statusIV.setVisibility(View.VISIBLE);
			// Status maps to a tag background: 0 doing, 1 joined, 2 hot sign-up, 3 sign-up over, 4
			// finished; the tag is made visible first so every valid code shows it.
			switch (code) 
			{
			case 0:
				Logs.d(TAG, "活动中");
				holder.statusIV.setBackgroundResource(R.drawable.active_doing);
				break;
			case 1:
				Logs.d(TAG, "已报名");
				holder.statusIV.setBackgroundResource(R.drawable.active_joined_tag);
				break;
			case 2:
				Logs.d(TAG, "火热报名");
				holder.statusIV.setBackgroundResource(R.drawable.active_hot_sign);
				break;
			case 3:
				Logs.d(TAG, "报名结束");
				holder.statusIV.setBackgroundResource(R.drawable.active_sign_over);
				break;
			case 4:
				Logs.d(TAG, "活动结束");
				holder.statusIV.setBackgroundResource(R.drawable.active_finish_tag);
				break;
			default:
				Logs.d(TAG, "无效status");
				// Any other status, for example -1 or 5, hides the tag but keeps its space in the
				// layout, since INVISIBLE and not GONE is used.
				holder.statusIV.setVisibility(View.INVISIBLE);
				break;
			}
			Logs.d(TAG, "url = "+bean.getImgUrl());
			// The image is requested only when both the URL and the fetcher exist; otherwise the
			// image view stays cleared.
			if(bean.getImgUrl() != null && mImageFetcher != null)
			{
				mImageFetcher.loadImage(bean.getImgUrl(), holder.imageIV);
			}
			holder.titleTV.setText(bean.getTitle());
			String start = TimeUtils.getTimeFromStamp(bean.getStartTime());
			String end = TimeUtils.getTimeFromStamp(bean.getEndTime());
			String timeRange = start+mContext.getResources().getString(R.string.to_txt)+end;
			// These later calls replace the texts set above and add a leading space, so the row
			// shows " start to end" and " address".
			holder.timeRangeTV.setText(" "+timeRange);
			holder.addressTV.setText(" "+bean.getAddress());
		}
		
		return view;
	}
}
