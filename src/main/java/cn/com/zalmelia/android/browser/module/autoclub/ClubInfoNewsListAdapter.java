/*
 * Builds each row of a club news list from the ClubNews at that position: author name, forum name,
 * title, up to three thumbnails, a post-type icon and a formatted publish time. A row view is
 * inflated only when none is recycled, and its child views are cached in a Holder stored as the
 * view's tag, so later binds skip the lookups. Clicks do not navigate here; they post events
 * carrying the row position (and an image index for thumbnails) on the shared event bus, and a
 * subscriber elsewhere acts on them. Avatars load through the loader given to setAvatarLoader,
 * thumbnails through the inherited mImageFetcher, and either may be null, in which case those
 * images are simply not loaded.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseDataAdapter;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.ClubNews;
import cn.com.zalmelia.android.browser.model.event.ClubInfoNewsListPicEvent;
import cn.com.zalmelia.android.browser.model.event.ClubInfoNewsToForumEvent;
import cn.com.zalmelia.android.browser.model.event.ClubInfoNewsToOthersHomeEvent;
import cn.com.zalmelia.android.browser.utils.TimeUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.common.android.utils.Logs;

import java.util.List;

/**
 * 车友会咨讯数据适配器
 */
public class ClubInfoNewsListAdapter extends BaseDataAdapter<ClubNews> {

    private static final String TAG = ClubInfoNewsListAdapter.class.getSimpleName();

    /** 头像加载器 */
    private ImageFetcher avatarLoader = null;

    public ClubInfoNewsListAdapter(Context context, List<ClubNews> datas) {
        super(context, datas);
        // Calls size() on the list, so constructing the adapter with a null list throws here.
        Logs.d(TAG, "mDatas: " + datas.size());
    }

    /**
     * Only rows bound after this call get avatars; rows already on screen show them once they are
     * bound again.
     */
    public void setAvatarLoader(ImageFetcher avatarLoader) {
        this.avatarLoader = avatarLoader;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Logs.d(TAG, "getView pos = " + position);
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_club_infonews_item_layout, null);
            holder.avatarIV = (ImageView) convertView.findViewById(R.id.club_infonews_item_avatar_iv);
            holder.authorTV = (TextView) convertView.findViewById(R.id.club_infonews_item_post_author);
            holder.postLocationTV = (TextView) convertView.findViewById(R.id.club_infonews_item_post_location);
            holder.postTypeIV = (ImageView) convertView.findViewById(R.id.club_infonews_item_post_type);
            holder.postSummaryTV = (TextView) convertView.findViewById(R.id.club_infonews_item_post_summary);
            holder.picContainer = (LinearLayout) convertView.findViewById(R.id.club_infonews_right_posts_imgs);
            holder.image1IV = (ImageView) convertView.findViewById(R.id.club_infonews_item_img1);
            holder.image2IV = (ImageView) convertView.findViewById(R.id.club_infonews_item_img2);
            holder.image3IV = (ImageView) convertView.findViewById(R.id.club_infonews_item_img3);
            holder.timeStampTV = (TextView) convertView.findViewById(R.id.club_infonews_item_timestamp);
            holder.feedBackNumTV = (TextView) convertView.findViewById(R.id.club_infonews_item_feedbacknum);
            convertView.setTag(holder);
        } else {
            // A recycled view still shows the previous row's bitmaps, so they are cleared first;
            // otherwise an old picture would stay when the new row has no URL, no loader, or is
            // still loading.
            holder = (Holder) convertView.getTag();
            holder.avatarIV.setImageBitmap(null);
            holder.image1IV.setImageBitmap(null);
            holder.image2IV.setImageBitmap(null);
            holder.image3IV.setImageBitmap(null);
        }

        ClubNews news = getData(position);
        if (avatarLoader != null && !TextUtils.isEmpty(news.getAuthorAvatar())) {
        	avatarLoader.loadImage(news.getAuthorAvatar(), holder.avatarIV);
        }
        holder.authorTV.setText(news.getAuthorName());
        holder.postLocationTV.setText(news.getForumName());
        holder.postSummaryTV.setText(news.getTitle());

        // The whole strip is hidden only when all three URLs are empty. For example, with only
        // img2 set, the strip is visible, slots 1 and 3 are INVISIBLE and img2 keeps its middle
        // position.
        if (TextUtils.isEmpty(news.getImg1Url())
                && TextUtils.isEmpty(news.getImg2Url())
                && TextUtils.isEmpty(news.getImg3Url())) {
            holder.picContainer.setVisibility(View.GONE);
        }else{
        	holder.picContainer.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(news.getImg1Url())){
        	holder.image1IV.setVisibility(View.VISIBLE);
            if (mImageFetcher != null) {
                mImageFetcher.loadImage(news.getImg1Url(), holder.image1IV);
            }
        }else{
        	// INVISIBLE rather than GONE keeps the empty slot's space, so the remaining thumbnails
        	// stay in fixed columns.
        	holder.image1IV.setVisibility(View.INVISIBLE);
        }
        if(!TextUtils.isEmpty(news.getImg2Url())){
        	holder.image2IV.setVisibility(View.VISIBLE);
            if (mImageFetcher != null) {
                mImageFetcher.loadImage(news.getImg2Url(),holder.image2IV);
            }
        }else{
        	holder.image2IV.setVisibility(View.INVISIBLE);
        }
        if(!TextUtils.isEmpty(news.getImg3Url())){
        	holder.image3IV.setVisibility(View.VISIBLE);
            if (mImageFetcher != null) {
                mImageFetcher.loadImage(news.getImg3Url(), holder.image3IV);
            }
        }else{
        	holder.image3IV.setVisibility(View.INVISIBLE);
        }

        // 设置点击事件
        holder.avatarIV.setOnClickListener(new View.OnClickListener() {
            // Listeners are replaced on every bind, so the captured final position always belongs
            // to the item currently shown, even in a recycled view.
            @Override
            public void onClick(View v) {
                // 跳转到作者主页
                BusProvider.getEventBusInstance()
                        .post(new ClubInfoNewsToOthersHomeEvent(position));
            }
        });
        holder.authorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到作者主页
                BusProvider.getEventBusInstance()
                        .post(new ClubInfoNewsToOthersHomeEvent(position));
            }
        });
        holder.postLocationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到帖子所属版块
                BusProvider.getEventBusInstance()
                        .post(new ClubInfoNewsToForumEvent(position));
            }
        });

        // 设置精华和图片图标
        holder.postTypeIV.setVisibility(View.GONE);
        // The icon is reset to GONE just before, so a recycled row loses its old icon. The pick
        // check runs after the picture check, so when both flags are true the pick icon replaces
        // the picture icon.
        if (news.isHasPic()) {
            holder.postTypeIV.setVisibility(View.VISIBLE);
            holder.postTypeIV.setImageResource(R.drawable.ic_tu);
        }
        if (news.isPick()) {
            holder.postTypeIV.setVisibility(View.VISIBLE);
            holder.postTypeIV.setImageResource(R.drawable.ic_jing);
        }
        // The second event argument is the thumbnail index: 0, 1 or 2 for the first, second and
        // third slot.
        holder.image1IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getEventBusInstance()
                        .post(new ClubInfoNewsListPicEvent(position, 0));
            }
        });
        holder.image2IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getEventBusInstance()
                        .post(new ClubInfoNewsListPicEvent(position, 1));
            }
        });
        holder.image3IV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getEventBusInstance()
                        .post(new ClubInfoNewsListPicEvent(position, 2));
            }
        });
        
        // The publish time goes through TimeUtils.getTime, and the string it returns is shown as
        // is.
        String timeStr = TimeUtils.getTime(news.getPubTime());
        holder.timeStampTV.setText(timeStr);
        return convertView;
    }

    /**
     * Caches each row's child views and is stored as the row view's tag.
     */
    class Holder {
        ImageView avatarIV;
        TextView authorTV;
        TextView postLocationTV;
        ImageView postTypeIV;
        TextView postSummaryTV;
        LinearLayout picContainer;
        ImageView image1IV;
        ImageView image2IV;
        ImageView image3IV;
        TextView timeStampTV;
        TextView feedBackNumTV;
    }
}
