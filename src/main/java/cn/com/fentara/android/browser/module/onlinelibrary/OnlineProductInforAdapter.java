/*
 * Adapts a list of article items for a ListView, where each row shows a title, a thumbnail loaded
 * through the shared ImageFetcher, and a comment count. Rows are reused: the child views are
 * looked up once, kept in a ViewHolder stored as the row's tag, and refilled on each getView. The
 * comment count is always written as "0". Separate helpers decide from a URL whether to hide the
 * count, and toggle the count's visibility on a holder.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ArticleInfomation;

import java.util.List;

public class OnlineProductInforAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;

	private List<ArticleInfomation.ListItemInfo> articleList;
	
	private ImageFetcher imageFetcher;
	
	/**
	 * The context is cast to Activity to get its inflater, so a non-Activity context fails here.
	 * The default thumbnail is set as the fetcher's loading image.
	 */
	public OnlineProductInforAdapter(Context context, List<ArticleInfomation.ListItemInfo> list, ImageFetcher imageFetcher){
		this.articleList = list;
		mInflater = ((Activity)context).getLayoutInflater();
		this.imageFetcher=imageFetcher;
		this.imageFetcher.setLoadingImage(R.drawable.app_thumb_default_80_60);
	}

	public List<ArticleInfomation.ListItemInfo> getArticleList() {
		return articleList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return articleList != null?articleList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the list element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.information_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.article_title);
			holder.image = (ImageView)convertView.findViewById(R.id.image);
			holder.pubDate=(TextView)convertView.findViewById(R.id.article_pubdate);
			holder.cmtImage = (ImageView)convertView.findViewById(R.id.cmt_image);
			holder.cmtCount = (TextView)convertView.findViewById(R.id.cmt_count);
			holder.videoImage=(ImageView)convertView.findViewById(R.id.information_video_tag);
			holder.url="";
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Skips binding when the list has shrunk below this position, leaving the recycled row's
		// old content in place.
		if(null!=articleList && articleList.size()>0 && position < articleList.size()){
			final ArticleInfomation.ListItemInfo articleInfo = articleList.get(position);
			String imgUrl = articleInfo.getImage();
			if (imgUrl != null && !"".equals(imgUrl)) {
				// The image view is tagged with the URL it should show, and the URL is kept in the
				// holder before the fetch is started.
				holder.url = imgUrl;
				holder.image.setTag(imgUrl);
				imageFetcher.loadImage(holder.url,holder.image,null);
			} else {
				// With no image URL, the tag and url are cleared and the default thumbnail is
				// shown, so a reused row keeps nothing from its previous article.
				holder.url = "";
				holder.image.setTag(null);
				holder.image.setImageResource(R.drawable.app_thumb_default_80_60);
			}
			holder.title.setText(articleInfo.getTitle());
			holder.cmtCount.setText("0");
		}
		return convertView;
	}
	/**
	 * 判断是否不显示评论数
	 * @param url
	 * @return
	 */
	boolean notDisplayCmtCount(String url){
		// Returns true for null or for a URL containing any listed fragment. For example,
		// ".../bbs-topics/9" and ".../brand/3" both match.
		return null==url || url.contains("product-detail") || 
				url.contains("album-photo") || url.contains("bbs-topics")||
				url.contains("bbs-topic") ||
				url.contains("brand") || url.contains("serial") || url.contains("model");
	}
	
	/**
	 * 不显示评论数
	 * @param holder
	 */
	void setNotDisplayCmtCount(ViewHolder holder){
		holder.cmtCount.setVisibility(View.GONE);
		holder.cmtImage.setVisibility(View.GONE);
	}
	
	/**
	 * 显示评论数
	 * @param holder
	 */
	void setDisplayCmtCount(ViewHolder holder){
		holder.cmtCount.setVisibility(View.VISIBLE);
		holder.cmtImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Only swaps the reference. The caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setArticleList(List<ArticleInfomation.ListItemInfo> articleList) {
		this.articleList = articleList;
	}
	
	public class ViewHolder{
		String url;
		TextView title;
		TextView pubDate;
		ImageView image;
		ImageView writeImage;
		ImageView cmtImage;
		TextView cmtCount;
		ImageView videoImage;
	}
}
