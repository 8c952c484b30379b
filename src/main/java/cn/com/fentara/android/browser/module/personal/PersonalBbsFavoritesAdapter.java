/*
 * Feeds the forum favorites grid with fifteen cells labelled by position. Each cell shows a cancel
 * icon only when its position is in a marked set. PersonalBbsFavorites calls addDelete,
 * cancleDelete and isAddDelete from its long-press handler, then notifyDataSetChanged. getView
 * then repaints each visible cell from that set.
 */
package cn.com.fentara.android.browser.module.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.common.config.Env;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PersonalBbsFavoritesAdapter extends BaseAdapter {

    private List<String> lists;
    private Context context;
    /**
     * Half of the screen width after subtracting 30; a screenWidth of 720 gives (720 - 30) / 2 =
     * 345, with integer division dropping any remainder.
     */
    private int wdith;
    private Set<Integer> selectedPositions;

    public PersonalBbsFavoritesAdapter(Context context, List<String> lists) {
        this.context = context;
        this.lists = lists;
        selectedPositions = new HashSet<Integer>();
        wdith = (Env.screenWidth - 30) / 2;
    }

    public void addDelete(int index) {
        selectedPositions.add(index);
    }

    /**
     * Does nothing when the set is empty or lacks the index; the int is boxed, so the value is
     * removed.
     */
    public void cancleDelete(int index) {
        System.out.println("remove1 :" + index);
        if (selectedPositions != null && !selectedPositions.isEmpty()) {
            if (selectedPositions.contains(index)) {
                System.out.println("remove :" + index);
                selectedPositions.remove(index);
            }
        }
    }

    public boolean isAddDelete(int index) {
        if (selectedPositions != null && !selectedPositions.isEmpty()) {
            if (selectedPositions.contains(index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes by index only when it is below the list size; with a null list it returns without
     * change.
     */
    public void delete(int index) {
        if (lists != null && lists.size() > index) {
            lists.remove(index);
        }
    }

    @Override
    public int getCount() {
        // Fixed at fifteen, independent of lists.
        return 15;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // With attachToRoot true, inflate returns the new FrameLayout, so that wrapper becomes
            // the cell view that carries the holder tag.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.personal_bbs_favorites_item,
                    new FrameLayout(context), true);
            holder.textView = (TextView) convertView.findViewById(R.id.personal_bbs_content);
            holder.cancleImg = (ImageView) convertView.findViewById(R.id.personal_bbs_cancle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches are needed because a recycled cell may still show another position's icon
        // state.
        if (selectedPositions.contains(position)) {
            holder.cancleImg.setVisibility(View.VISIBLE);
        } else {
            holder.cancleImg.setVisibility(View.GONE);
        }
        holder.textView.setText("论坛收藏" + position);

        return convertView;
    }

}
