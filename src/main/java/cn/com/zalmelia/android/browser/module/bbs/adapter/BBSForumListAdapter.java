/*
 * Binds Forum records to rows that show a logo, a title, the latest topic title and a count of
 * today's posts. The constructor builds an ImageFetcher only when the context is a
 * FragmentActivity, and it loads the placeholder drawable. getView loads logos that start with
 * "http" through the fetcher and shows the placeholder for any other logo. setOnscrollListener
 * attaches a listener that pauses the fetcher during flings, and the two-argument constructor
 * picks a layout with margins.
 */
package cn.com.zalmelia.android.browser.module.bbs.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseDataAdapter;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;

/**
 * 论坛列表适配器
 */
public class BBSForumListAdapter extends BaseDataAdapter<Forum> 
	{
	/**
	 * Placeholder shown for logos that do not start with "http"; resetDefaultDrawable loads it
	 * again.
	 */
	private Drawable defaultDrawable;
    private static final String TAG = BBSForumListAdapter.class.getSimpleName();
    private ImageFetcher mImageFetcher;
    /**
     * When true, rows use the margin item layout. Only the two-argument constructor sets it, and
     * it affects only rows inflated after that.
     */
    private boolean loadNewBackGroud = false;
	private static final String TODAY_NEW_POSTS = "今日新帖: ";
	public BBSForumListAdapter(Context mCtx) {
		super(mCtx);
		initImageFecher(mCtx);
		if(!Env.isNightMode){
			defaultDrawable =mCtx.getResources().getDrawable(R.drawable.app_thumb_bbs_default_80_60);
		}else{
			defaultDrawable =mCtx.getResources().getDrawable(R.drawable.app_thumb_bbs_default_80_60);
		}
	}
	public void setOnscrollListener(ListView mListView){
		mListView.setOnScrollListener(mScrollListener);
	}
	
	/**
	 * Leaves mImageFetcher null when the context is null or is not a FragmentActivity. The fetcher
	 * is sized to the small list image dimensions.
	 */
	private void initImageFecher(Context mCtx){
		if (mCtx != null) {
			if (mCtx instanceof FragmentActivity) {
				FragmentActivity activity = (FragmentActivity) mCtx;
				ImageFetcherUtils.BuildParams params = new ImageFetcherUtils.BuildParams();
				int imgListW = (int)mCtx.getResources().getDimension(R.dimen.small_img_list_w);
				int imgListH = (int)mCtx.getResources().getDimension(R.dimen.small_img_list_h);
				params.setImgSize(imgListW, imgListH);
				mImageFetcher = ImageFetcherUtils.instanceImageFecher(activity,
						activity.getSupportFragmentManager(), params);
			}
		}
	}

	public BBSForumListAdapter(Context mCtx,boolean loadNewBackGroud) {
		this(mCtx);
		this.loadNewBackGroud = loadNewBackGroud;
	}
	/**
	 * 
	 * 重置默认图片
	 */
	public void resetDefaultDrawable(){
		if(!Env.isNightMode){
			defaultDrawable =mContext.getResources().getDrawable(R.drawable.app_thumb_bbs_default_80_60);
		}else{
			defaultDrawable =mContext.getResources().getDrawable(R.drawable.app_thumb_bbs_default_80_60);
		}
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			holder=new Holder();
			if(loadNewBackGroud){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.adapter_bbs_forumlist_item_margin_layout, null);
			}else{
				convertView=LayoutInflater.from(mContext).inflate(R.layout.adapter_bbs_forumlist_item_layout, null);				
			}
			holder.imageIV=(ImageView) convertView.findViewById(R.id.bbs_forums_item_image);
			holder.titleTV=(TextView) convertView.findViewById(R.id.bbs_forums_item_title);
			holder.newPostTV=(TextView) convertView.findViewById(R.id.bbs_forums_item_new_post);
			holder.summaryTV=(TextView) convertView.findViewById(R.id.bbs_forums_item_summary);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		Forum forum=getData(position);
		
		if(forum!=null){
			// A null logo or a null fetcher throws NullPointerException here. It is logged so the
			// rest of the row still binds, and the image view keeps whatever it showed before.
			try{
				if(!forum.getLogo().startsWith("http")){
					holder.imageIV.setImageDrawable(defaultDrawable);
				}else{	
					mImageFetcher.loadImage(forum.getLogo(), holder.imageIV);
				}
			}catch(NullPointerException e){
				 Log.e(TAG, "ImageFether load failure!" + e);
			}
			
			// A null parent name binds as empty text rather than being passed to setText.
			String pname=(forum.getPname()!=null) ? forum.getPname() : "";
			holder.titleTV.setText(pname);
			holder.summaryTV.setText(forum.getLatestTopicTitle());
			// For example, a count of 12 shows the prefix followed by 12.
			holder.newPostTV.setText(TODAY_NEW_POSTS + String.valueOf(forum.getTodayPostCount()));
		}
		
		return convertView;
	}
	private final class Holder{
		ImageView imageIV;
		TextView titleTV;
		TextView newPostTV;
		TextView summaryTV;
		ImageView tagIV;
	}
	
	
	/**
	 * Pauses the fetcher's work during a fling and resumes it when idle or touch scrolling. Does
	 * nothing when no fetcher was built.
	 */
	protected AbsListView.OnScrollListener mScrollListener= new AbsListView.OnScrollListener() {

        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mImageFetcher == null) {
            	return;
            }
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            	mImageFetcher.setPauseWork(false);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            	mImageFetcher.setPauseWork(false);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            	mImageFetcher.setPauseWork(true);
                break;
            default:
                break;
            }
        }


    };
}
