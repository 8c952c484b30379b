/*
 * Shows feedback messages as chat rows for a ListView. getView reuses recycled rows through a
 * ViewHolder. A message of user type 1 gets the developer bubble with no date, and any other type
 * gets the user bubble with its date shown. The list is held by reference, so items the activity
 * appends show after notifyDataSetChanged.
 */
package cn.com.fentara.android.browser.module.zalmelia.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;

import com.imofan.android.basic.feedback.MFFeedback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 意见反馈列表适配器
 */
public class ZalmeLiaFeedbackBaseAdapter extends BaseAdapter {
	private List<MFFeedback> list;
	private Context context;

	public ZalmeLiaFeedbackBaseAdapter(Context context, List<MFFeedback> list) {
		this.context = context;
		this.list = list;
	}

	class ViewHolder {
		TextView feedback_date;
		View mf_feedback_itme_left_margin;
		RelativeLayout mf_feedback_bubble;
		TextView mf_feedback_atomtxt;

		View mf_feedback_atom_right_margin;
		/**
		 * The date view's layout padding is saved when the row is inflated, so a recycled row can
		 * restore it after row 0 has changed it.
		 */
		int dateLeft, dateTop, dateRight, dateBottom;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getView is not called with a position.
		return (list != null && !list.isEmpty()) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (list != null && !list.isEmpty()) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup view) {
		ViewHolder vh = null;
		// A null convertView means no row is recycled, so one is inflated and its views are looked
		// up once and cached in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.zalmelia_feedback_item, null);
			vh = new ViewHolder();
			vh.mf_feedback_bubble = (RelativeLayout) convertView.findViewById(R.id.feedback_bubble);
			vh.mf_feedback_atomtxt = (TextView) convertView.findViewById(R.id.feedback_atomtxt);
			vh.feedback_date = (TextView) convertView.findViewById(R.id.feedback_date);
			vh.dateLeft = vh.feedback_date.getPaddingLeft();
			vh.dateTop = vh.feedback_date.getPaddingTop();
			vh.dateRight = vh.feedback_date.getPaddingRight();
			vh.dateBottom = vh.feedback_date.getPaddingBottom();
			vh.mf_feedback_itme_left_margin = convertView.findViewById(R.id.feedback_itme_left_margin);
			vh.mf_feedback_atom_right_margin = convertView.findViewById(R.id.feedback_atom_right_margin);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The top padding is set for row 0; other rows get back the padding from the layout.
		if(position==0){
			vh.feedback_date.setPadding(0, 5, 0, 0);
		} else {
			vh.feedback_date.setPadding(vh.dateLeft, vh.dateTop, vh.dateRight, vh.dateBottom);
		}
		if (list != null && !list.isEmpty()) {
			// User type 1 hides the left margin view and shows the right one; other types do the
			// reverse.
			if (list.get(position).getUserType() == 1) {
				vh.mf_feedback_itme_left_margin.setVisibility(View.GONE);
				vh.mf_feedback_atom_right_margin.setVisibility(View.VISIBLE);
				vh.feedback_date.setVisibility(View.GONE);
				vh.mf_feedback_bubble.setBackgroundResource(R.drawable.zalmelia_feedback_dev_bubble);
			} else {
				vh.mf_feedback_atom_right_margin.setVisibility(View.GONE);
				vh.mf_feedback_itme_left_margin.setVisibility(View.VISIBLE);
				vh.feedback_date.setVisibility(View.VISIBLE);
				vh.mf_feedback_bubble.setBackgroundResource(R.drawable.zalmelia_feedback_user_bubble);
			}
			vh.mf_feedback_atomtxt.setText(list.get(position).getFeedback());
			SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
			// The seconds string is parsed as an Integer, so text that is not a number or is
			// outside int range throws; multiplying by 1000L happens in long, so "1500000000"
			// becomes 1500000000000 ms, formatted in the default time zone.
			vh.feedback_date.setText(sdf.format(new Date(Integer.valueOf(list.get(position).getTimestamp()) * 1000L)));
		}
		return convertView;
	}
}
