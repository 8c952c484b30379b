package cn.com.zalmelia.android.browser.module.personal.systemmessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.utils.HTMLSpirit;
import cn.com.zalmelia.android.browser.utils.TimeUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;

/**
 * 系统消息adapter
 */
public class SystemMessageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SystemMessage> data;

    public SystemMessageAdapter(Context context, ImageFetcher fetcher) {
        this.context = context;
    }

    public void setData(ArrayList<SystemMessage> mergeDatas) {
        this.data = mergeDatas;
    }

    public int getCount() {
        return data != null ? data.size() : 0;
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            if (Env.isNightMode) {
                convertView = LayoutInflater.from(context).inflate(R.layout.infor_center_system_message_listview_item_night, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.infor_center_system_message_listview_item, null);
            }
            holder.textViewTime = (TextView) convertView.findViewById(R.id.message_time);
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.message_title);
            holder.textViewContent = (TextView) convertView.findViewById(R.id.message_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SystemMessage myMessage = data.get(position);
        Logs.i("123", data.get(position).toString());
        holder.textViewTitle.setText(myMessage.getType().getName());
        holder.textViewTime.setText(TimeUtils.getTimeWithHour(myMessage.getCreateTime()));
        StringBuilder sBuilder = new StringBuilder(myMessage.getContent());
        String startSub = "<span class=\"sTime\">";
        int index = sBuilder.indexOf(startSub);
        String END = "</span>";
        int end = sBuilder.indexOf(END,index);
        Logs.i("czb", index + "=============index\n" + end + "===========end");
        // 去掉内容中的时间标签
        if(index != -1 && end != -1) {
            sBuilder.replace(index, end+7, "");
        }
        String content = sBuilder.toString();
        content = HTMLSpirit.delHTMLTag(content);
        Logs.i("czb", content.toString());
        holder.textViewContent.setText(content);
        return convertView;
    }
    
    /**
     * 标签
     */
    class ViewHolder {
        TextView textViewTime;
        TextView textViewTitle;
        TextView textViewContent;

    }
}
