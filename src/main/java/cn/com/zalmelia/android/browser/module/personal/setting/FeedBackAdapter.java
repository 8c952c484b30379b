/*
 * Feeds a list view with a feedback conversation, drawing each MFFeedback as a chat bubble on the
 * right when its user type is 0 and on the left otherwise. Each row view is built once: getView
 * inflates the day or night item layout, caches its child views in a ViewHolder stored as the
 * view's tag, and on every call toggles which side's views are visible and fills in the text. The
 * adapter keeps a reference to the list it was given rather than a copy, so the caller owns that
 * list and must call notifyDataSetChanged after changing it.
 */
package cn.com.zalmelia.android.browser.module.personal.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;

import com.imofan.android.basic.feedback.MFFeedback;

import java.util.List;

public class FeedBackAdapter extends BaseAdapter {
    // 上下文
    private Context context;
    // 存放客服和用户的消息列表
    private List<MFFeedback> data;

    private ImageFetcher fetcher;

    /**
     * constructor of FeedBackAdapter
     *
     * @param context
     */
    public FeedBackAdapter(Context context, List<MFFeedback> data, ImageFetcher fetcher) {
        super();
        this.context = context;
        this.data = data;

        this.fetcher = fetcher;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only names the same message while the list is
        // not reordered or trimmed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; the holder looks up every
        // child once, so later calls reuse the found views.
        if (convertView == null) {
            holder = new ViewHolder();
            // 根据夜间模式选择布局
            if (Env.isNightMode) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.setting_feedback_item_night,
                                null);
            } else {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.setting_feedback_item,
                                null);
            }
            holder.frameLayout_left = (FrameLayout) convertView
                    .findViewById(R.id.frameLayout_left);
            holder.frameLayout_right = (FrameLayout) convertView
                    .findViewById(R.id.frameLayout_right);
            holder.imageView_left = (RecyclingImageView) convertView
                    .findViewById(R.id.imageView_left);
            holder.imageView_right = (RecyclingImageView) convertView
                    .findViewById(R.id.imageView_right);
            holder.relativeLayout_bubble_left = (RelativeLayout) convertView
                    .findViewById(R.id.relativeLayout_bubble_left);
            holder.relativeLayout_bubble_right = (RelativeLayout) convertView
                    .findViewById(R.id.relativeLayout_bubble_right);
            holder.textView_content_left = (TextView) convertView
                    .findViewById(R.id.textView_content_left);
            holder.textView_content_right = (TextView) convertView
                    .findViewById(R.id.textView_content_right);
            holder.feedback_item_left_margin=convertView.findViewById(R.id.feedback_item_left_margin);
            holder.feedback_item_right_margin=convertView.findViewById(R.id.feedback_item_right_margin);
            // The tag ties the holder to the row so the else branch can recover it without new
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (data != null && !data.isEmpty()) {
            // 如果是用户发送给客服的数据，显示在右边
            if (data.get(position).getUserType() == 0) {
                 holder.feedback_item_right_margin.setVisibility(View.GONE);
                 holder.feedback_item_left_margin.setVisibility(View.VISIBLE);
                holder.frameLayout_left.setVisibility(View.GONE);
                holder.frameLayout_right.setVisibility(View.VISIBLE);
                holder.relativeLayout_bubble_left.setVisibility(View.GONE);
                holder.relativeLayout_bubble_right
                        .setVisibility(View.VISIBLE);
                holder.textView_content_right.setText(data.get(position)
                        .getFeedback());
            } else {
                holder.feedback_item_right_margin.setVisibility(View.VISIBLE);
                holder.feedback_item_left_margin.setVisibility(View.GONE);
                holder.frameLayout_left.setVisibility(View.VISIBLE);
                holder.frameLayout_right.setVisibility(View.GONE);
                holder.relativeLayout_bubble_left.setVisibility(View.VISIBLE);
                holder.relativeLayout_bubble_right.setVisibility(View.GONE);
                holder.textView_content_left.setText(data.get(position)
                        .getFeedback());

                // Only the left-hand side gets an avatar set here, and it is always the same
                // drawable; the right-hand image view is never set in this method.
                holder.imageView_left
                        .setImageResource(R.drawable.feedback_avatar2);
            }

        }

        return convertView;
    }

    /**
     * ViewHolder
     *
     */
    class ViewHolder {
        // 布局2中头像
        RecyclingImageView imageView_left;
        // 布局2中的文本信息
        TextView textView_content_left;
        // 布局2中的气泡背景
        RelativeLayout relativeLayout_bubble_left;
        // 带框布局
        FrameLayout frameLayout_left;

        FrameLayout frameLayout_right;
        // 布局1中头像
        RecyclingImageView imageView_right;
        // 布局1中的文本内容
        TextView textView_content_right;
        // 布局1中的气泡背景
        RelativeLayout relativeLayout_bubble_right;
        // view_margin_left
        View feedback_item_left_margin;
        // view_margin_right
        View feedback_item_right_margin;
    }
}
