/*
 * Binds a list of Posts to rows that show each post's title, with a checkbox area used while the
 * post tab of MyCollectionActivity is in edit mode. Tapping a row's checkbox hands its Posts to
 * the DeletePostHandler. The check mark shows whether MyFavorateService.checkExsist finds the item
 * in MyCollectionActivity.removeId_post.
 */
package cn.com.zalmelia.android.browser.module.personal.mycollection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.common.config.Env;

import java.util.ArrayList;

public class MyFavoratePostAdpater extends BaseAdapter
{
	private Context context;
	private ArrayList<Posts> data;
	private DeletePostHandler handler;

	interface DeletePostHandler
	{
		public void doDelete(Posts bean);
	}

	public MyFavoratePostAdpater(Context context, DeletePostHandler handler, ArrayList<Posts> data)
	{
		this.context = context;
		this.handler = handler;
		this.data = data;
	}

	@Override
	public int getCount()
	{
		// A null data list gives zero rows.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the row position, not a property of the post, so it is not stable when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;

		// Rows are recycled through the ViewHolder. The night or day layout is chosen only when a
		// row is first inflated, so a recycled row keeps its original layout.
		if (convertView == null)
		{
			holder = new ViewHolder();
			if (Env.isNightMode)
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_favorate_post_night, null);
			else
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_favorate_post, null);

			holder.imageView_check = (ImageView) convertView
					.findViewById(R.id.imageView_check);
			holder.relativeLayout_checkbox = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_checkbox);
			holder.textView_title = (TextView) convertView
					.findViewById(R.id.textView_title);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final Posts bean = data.get(position);
		// Reset first so that a recycled row does not show a previous post's title when this item
		// is null or its title is empty.
		holder.textView_title.setText("");

		if (bean != null)
		{
			String title = bean.getTitle();

			if (title != null && !title.equals(""))
				holder.textView_title.setText(title);
		}

		// Rebound on every call so that the click reports the post now in the row rather than the
		// one shown before recycling.
		holder.relativeLayout_checkbox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handler.doDelete(bean);
			}
		});

		if (MyCollectionActivity.removeId_post != null)
		{
			if (MyFavorateService.checkExsist(MyCollectionActivity.removeId_post,
					bean))
				holder.imageView_check
						.setImageResource(R.drawable.infor_center_checked_true);
			else
				holder.imageView_check
						.setImageResource(R.drawable.infor_center_checked_false);
		}

		// Reads the post tab's edit flag on each bind, so the checkboxes follow the activity's
		// edit button whenever the list redraws.
		if (MyCollectionActivity.editingStates.get("帖子"))
			holder.relativeLayout_checkbox.setVisibility(View.VISIBLE);
		else
			holder.relativeLayout_checkbox.setVisibility(View.GONE);

		return convertView;
	}

	class ViewHolder
	{
		TextView textView_title;
		RelativeLayout relativeLayout_checkbox;
		ImageView imageView_check;
	}

}
