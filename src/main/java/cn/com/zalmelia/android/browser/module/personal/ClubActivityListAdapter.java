/*
 * Backs a list of club activities in which each row shows an item's title and a flag. The flag's
 * background is picked from five drawables by the item's integer status. The constructor loads the
 * drawables once, and every row shares them. getView reuses recycled rows through a holder stored
 * in the view's tag, so the two text views are looked up only when a row is first inflated.
 */
package cn.com.zalmelia.android.browser.module.personal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.ClubActive;

import java.util.List;

public class ClubActivityListAdapter extends BaseAdapter{
	
	private Context context;
	private List<ClubActive> data;
	
	private Drawable drawableActivIng;
	private Drawable drawableHasJoined;
	private Drawable drawableHotSign;
	private Drawable drawableSignEnd;
	private Drawable drawableActiveEnd;
	
	/**
	 * Loads every drawable up front so getView only assigns them; a null list is allowed and makes
	 * the adapter report zero rows.
	 */
	public ClubActivityListAdapter(Context context, List<ClubActive> data){
		this.context = context;
		this.data = data;
		
		Resources res = context.getResources();
		
		drawableActivIng = res.getDrawable(R.drawable.active_going_on);
		drawableHasJoined = res.getDrawable(R.drawable.active_sign_up_already);
		drawableHotSign = res.getDrawable(R.drawable.active_sign_up_hot);
		drawableSignEnd = res.getDrawable(R.drawable.active_sign_up_over);
		drawableActiveEnd = res.getDrawable(R.drawable.active_over);
	}

	@Override
	public int getCount() {
		return data != null? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Callers must pass a position below getCount; with a null list this returns null instead
		// of throwing.
		return data != null? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			// The holder is saved as the view's tag so a recycled convertView skips inflation and
			// both findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.club_activity_list_item, null);
			holder.textviewFlag = (TextView) convertView.findViewById(R.id.textview_flag);
			holder.textviewTitle = (TextView) convertView.findViewById(R.id.textview_title);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Guards against a position past the list's end; in that case a recycled row keeps
		// whatever title and flag it showed before.
		if(data != null && position < data.size()){
			ClubActive active = data.get(position);
			int status = active.getStatus();
			holder.textviewTitle.setText(active.getTitle());
			
			// Statuses 0 to 4 each map to their own drawable; any other value, such as 7 or -1,
			// falls back to the same drawable as status 2.
			if(status == 0){
				holder.textviewFlag.setBackgroundDrawable(drawableActivIng);
			}else if(status == 1){
				holder.textviewFlag.setBackgroundDrawable(drawableHasJoined);
			}else if(status == 2){
				holder.textviewFlag.setBackgroundDrawable(drawableHotSign);
			}else if(status == 3){
				holder.textviewFlag.setBackgroundDrawable(drawableSignEnd);
			}else if(status == 4){
				holder.textviewFlag.setBackgroundDrawable(drawableActiveEnd);
			}else{
				holder.textviewFlag.setBackgroundDrawable(drawableHotSign);
			}
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView textviewFlag, textviewTitle;
	}

}
