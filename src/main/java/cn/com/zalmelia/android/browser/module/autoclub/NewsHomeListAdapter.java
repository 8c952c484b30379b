/*
 * Builds list rows for clubs, showing name, member count, oil points, latest activity, comment
 * count, level rating and logo, and turns taps on a row into event-bus posts. The type passed to
 * the constructor decides which pair of events is posted, so one layout serves the home,
 * local-city and filter lists. The screen that receives an event maps the posted position back to
 * a club through getData. Row views are recycled through a Holder kept as the view tag.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseDataAdapter;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.model.event.ClubFilterClubClickEvent;
import cn.com.zalmelia.android.browser.model.event.ClubFilterMsgClickEvent;
import cn.com.zalmelia.android.browser.model.event.LocalCityClubClickEvent;
import cn.com.zalmelia.android.browser.model.event.LocalCityClubMsgClickEvent;
import cn.com.zalmelia.android.browser.model.event.NewsHomeListClubClickEvent;
import cn.com.zalmelia.android.browser.model.event.NewsHomeListMsgClickEvent;
import cn.com.zalmelia.android.browser.utils.StringUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.fentara.common.android.utils.Logs;

import java.util.List;

/**
 * 车友会首页适配器
 */
public class NewsHomeListAdapter extends BaseDataAdapter<AutoClub> {

	private static final String TAG = NewsHomeListAdapter.class.getSimpleName();
	
	/**
	 * Values for the type argument; each one selects its own pair of click events in getView.
	 */
	public static final int TYPE_NEWSHOME = 0;
	public static final int TYPE_LOCALCITY = 1;
	public static final int TYPE_CLUBFILTER = 2;
	
	/**
	 * A type other than the three constants makes both click listeners post nothing.
	 */
	private int type = 0;

	public NewsHomeListAdapter(Context mCtx, int type) {
		super(mCtx);
		this.type = type;
	}

	public NewsHomeListAdapter(Context mCtx, List<AutoClub> list, int type) {
		super(mCtx, list);
		this.type = type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_newshome, null);
			holder.topLayout = (RelativeLayout) convertView.findViewById(R.id.newshome_item_toplayout);
			holder.logoIV = (ImageView) convertView.findViewById(R.id.newshome_item_logoiv);
			holder.nameTV = (TextView) convertView.findViewById(R.id.newshome_item_club_name);
			holder.memberNumTV = (TextView) convertView.findViewById(R.id.newshome_item_member_num);
			holder.oilPointTV = (TextView) convertView.findViewById(R.id.newshome_item_oilpoint);
			holder.activeSummaryTV = (TextView) convertView.findViewById(R.id.newshome_item_active);
			holder.msgCountTV = (TextView) convertView.findViewById(R.id.newshome_item_msgcount);
			holder.messageCountLayout = (RelativeLayout) convertView.findViewById(R.id.newshome_item_bottom_layout);
			holder.arrowTV = (ImageView) convertView.findViewById(R.id.newshome_item_right_tag);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.newshome_item_star);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// When getData returns null, the texts are left as they were, but the click listeners
		// below are still set for this position.
		AutoClub club = getData(position);
		if (club != null) {
			holder.nameTV.setText(club.getClubName());
			holder.memberNumTV.setText(StringUtils.getNumStr(club.getMemberNum()));
			holder.oilPointTV.setText(club.getTotalOilPoint() + "");
			holder.activeSummaryTV.setText(club.getLatestActiveName());
			holder.msgCountTV.setText(club.getCommentSum() + "");
			holder.ratingBar.setRating(club.getLevel());
			
			String url = club.getLogoUrl();
			// The logo loads only when the URL is non-empty and an image fetcher is set; otherwise
			// the image view keeps what it showed before.
			if (!TextUtils.isEmpty(url) && mImageFetcher != null) {
				mImageFetcher.loadImage(url, holder.logoIV);
			}
			
			// A comment count of 0 shows the arrow in place of the count: 0 shows the arrow, 5
			// shows the text "5".
			if (club.getCommentSum() == 0) {
				holder.arrowTV.setVisibility(View.VISIBLE);
				holder.msgCountTV.setVisibility(View.GONE);
			} else {
				holder.arrowTV.setVisibility(View.GONE);
				holder.msgCountTV.setVisibility(View.VISIBLE);
			}
			
		}
		
		// Listeners are set again on each bind so the captured position fits the row's current
		// data. Only the position is posted, so a receiver must read the adapter before its data
		// is replaced.
		holder.topLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Logs.d(TAG, "topLayout click");
				if (type == TYPE_NEWSHOME) {
					BusProvider.getEventBusInstance().post(
							new NewsHomeListClubClickEvent(position));
				} else if (type == TYPE_LOCALCITY) {
					BusProvider.getEventBusInstance().post(
							new LocalCityClubClickEvent(position));
				} else if (type == TYPE_CLUBFILTER) {
					BusProvider.getEventBusInstance().post(
							new ClubFilterClubClickEvent(position));
				}
			}
		});
		
		holder.messageCountLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Logs.d(TAG, "messageCountLayout click");
				if (type == TYPE_NEWSHOME) {
					BusProvider.getEventBusInstance().post(
							new NewsHomeListMsgClickEvent(position));
				} else if (type == TYPE_LOCALCITY) {
					BusProvider.getEventBusInstance().post(
							new LocalCityClubMsgClickEvent(position));
				} else if (type == TYPE_CLUBFILTER) {
					BusProvider.getEventBusInstance().post(
							new ClubFilterMsgClickEvent(position));
				}
			}
		});
		
		
		// The row's view id is set to its position.
		convertView.setId(position);
		
		return convertView;
	}

	/**
	 * Caches the looked-up child views of one row, so a recycled row needs no further findViewById
	 * calls.
	 */
	class Holder {
		
		RelativeLayout topLayout;
		
		ImageView logoIV;
		
		TextView nameTV;
		
		TextView memberNumTV;
		
		TextView oilPointTV;
		
		TextView activeSummaryTV;
		
		RelativeLayout messageCountLayout;
		
		ImageView arrowTV;
		
		TextView msgCountTV;
		
		RatingBar ratingBar;
		
	}

}
