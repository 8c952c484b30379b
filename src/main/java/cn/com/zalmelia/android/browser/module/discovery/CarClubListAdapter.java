/*
 * Binds a list of AutoClub entries to ranked rows that show a logo, a rank number, the club name,
 * the member count and the total oil points. getView inflates the row layout only when no recycled
 * view is offered. It caches the child views in a ViewHolder stored as the view's tag, then
 * refills every field from the item at that position. The two badge drawables are loaded once in
 * the constructor and shared by all rows.
 */
package cn.com.zalmelia.android.browser.module.discovery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;

import java.util.List;

/**
 * 发现->车友会排行列表adapter.
 * 
 */
public class CarClubListAdapter extends BaseAdapter {
	private Context context;
	private List<AutoClub> data;
	private ImageFetcher imageFetcher;
	private Drawable drawableBlueDark = null;
	private Drawable drawableBlueLight = null;
	
	public CarClubListAdapter(Context context, ImageFetcher imageFetcher, List<AutoClub> data) {
		this.context = context;
		this.imageFetcher = imageFetcher;
		this.data = data;
		// Fetched once here and reused as the background of every badge, instead of loading the
		// resource again for each row.
		drawableBlueDark = context.getResources().getDrawable(R.drawable.discovery_order_blue_dark);
		drawableBlueLight = context.getResources().getDrawable(R.drawable.discovery_order_blue_light);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// convertView is null only when the ListView has no recycled row to offer. Otherwise the
		// holder from its tag is reused, and every field below is overwritten so no earlier club's
		// data remains.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.car_discovery_club_list_item, null);
			holder.imageviewLogo = (RecyclingImageView) convertView.findViewById(R.id.imageview_logo);
			holder.textviewOrder = (TextView) convertView.findViewById(R.id.textview_order);
			holder.textViewClubName = (TextView) convertView.findViewById(R.id.textview_club_name);
			holder.textViewMemberCount = (TextView) convertView.findViewById(R.id.textview_member_count);
			holder.textViewOilCount = (TextView) convertView.findViewById(R.id.textview_oil_count);
			convertView.setTag(holder);
		}else{
		    holder = (ViewHolder) convertView.getTag();
		}
		
		if (data != null && position < data.size()) {
			AutoClub autoClub = data.get(position);
			imageFetcher.loadImage(autoClub.getLogoUrl(), holder.imageviewLogo);
			// The rank is one-based, so position 0 shows "1".
			holder.textviewOrder.setText(String.valueOf(position+1));
			holder.textViewClubName.setText(autoClub.getClubName());
			// For example, memberNum 128 gives "128人", and totalOilPoint 123456 gives "123456L" on
			// the next line.
			holder.textViewMemberCount.setText(new StringBuilder(String.valueOf(autoClub.getMemberNum())).append("人").toString());
			holder.textViewOilCount.setText(new StringBuilder(String.valueOf(autoClub.getTotalOilPoint())).append("L").toString());
			// Positions 0 to 2 (ranks 1 to 3) get the dark badge, and position 3 (rank 4) and
			// later get the light one. Because rows are recycled, both branches must set the
			// background.
			if(position < 3){
				holder.textviewOrder.setBackgroundDrawable(drawableBlueDark);
			}else{
				holder.textviewOrder.setBackgroundDrawable(drawableBlueLight);
			}
		}

		return convertView;
	}
	
	class ViewHolder{
		RecyclingImageView imageviewLogo;
		TextView textviewOrder,textViewClubName,textViewMemberCount,textViewOilCount;
	}
}
