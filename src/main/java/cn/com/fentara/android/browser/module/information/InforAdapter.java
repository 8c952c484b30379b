/*
 * Binds a list of article items to ListView rows, inflating information_list_item only for new
 * rows and caching each row's child views in a ViewHolder kept as the row's tag. For each row,
 * getView fills the title, date and picture, and loads the picture through the shared
 * ImageFetcher. It colors the title by read state from ReadHistoryUtil, shows a video marker from
 * the item's tags, and shows or hides the comment count by the item's URL. setArticleList only
 * replaces the list reference.
 */
package cn.com.fentara.android.browser.module.information;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ArticlListItem;
import cn.com.fentara.android.browser.utils.ReadHistoryUtil;

import java.util.List;

public class InforAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	private List<ArticlListItem> articleList = null;

	private Resources resource = null;

	/**
	 * 已读文章标题的颜色
	 */
	private ColorStateList readColor = null;

	/**
	 * 未读文章标题的颜色
	 */
	private ColorStateList noReadColor = null;

	private ImageFetcher imageFetcher = null;

	private List<String> lookArticleIds;

	/**
	 * The context is cast to Activity to get its inflater, so any other Context type throws
	 * ClassCastException. Both title color lists are resolved once here and reused for every row.
	 */
	public InforAdapter(Context context, List<ArticlListItem> articleList,
			ImageFetcher imageFetcher) {
		this.articleList = articleList;
		mInflater = ((Activity) context).getLayoutInflater();
		resource = context.getResources();
		readColor = resource.getColorStateList(R.drawable.information_list_item_tittle_look_color);
		noReadColor = resource.getColorStateList(R.drawable.information_list_item_tittle_color);
		this.imageFetcher = imageFetcher;
	}

	public List<ArticlListItem> getArticleList() {
		return articleList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows before data is set.
		return articleList != null ? articleList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ArticlListItem; callers that want the article must
		// read it from getArticleList().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<String> getLookArticleIds() {
		return lookArticleIds;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A new row is inflated with a null parent and its child views are looked up once; a
		// recycled row reuses the ViewHolder kept in its tag.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.information_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.article_title); // 标题
			holder.image = (ImageView) convertView.findViewById(R.id.image); // 图片
			holder.pubDate = (TextView) convertView
					.findViewById(R.id.article_pubdate); // 日期
			holder.cmtImage = (ImageView) convertView
					.findViewById(R.id.cmt_image); // 评论Image
			holder.cmtCount = (TextView) convertView.findViewById(R.id.cmt_count); // 评论个数
			holder.videoImage = (ImageView)convertView.findViewById(R.id.information_video_tag);
			holder.url = "";
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Rows at or past the list size keep whatever content the recycled view already had, since
		// none of the fields below are reset for them.
		if (articleList != null && articleList.size() > 0
				&& position < articleList.size()) {
			ArticlListItem item = articleList.get(position);
			if (item.getViewCounter() != null) {

			}
			String url = item.getImage();
			// A row without an image URL clears both the drawable and the tag, so a recycled row
			// does not keep the previous article's picture.
			if (url != null && !"".equals(url)) {
				holder.url = url;
				holder.image.setTag(url);
				imageFetcher.loadImage(holder.url, holder.image, null);
			} else {
				holder.image.setTag(null);
				holder.image.setImageDrawable(null);
			}
			
			holder.title.setText(item.getTitle());
			if (ReadHistoryUtil.isReadInArticle(0, item.getId())) {
				if(readColor != null)
					holder.title.setTextColor(readColor);
			} else {
				if(noReadColor != null)
					holder.title.setTextColor(noReadColor);
			}
			String tags = item.getTags();
			// Any of the four video tag strings, matched as substrings, shows the marker;
			// otherwise it is hidden so a recycled row does not carry it over.
			if(tags.contains("游戏视频") || tags.contains("汽车视频") || tags.contains("PC视频") || tags.contains("pc视频")) {
				holder.videoImage.setVisibility(View.VISIBLE);
			}else {
				holder.videoImage.setVisibility(View.GONE);
			}
			
			holder.pubDate.setText(item.getPubDate());
			// URLs matched by notDisplayCmtCount hide both the count and its icon. Otherwise a
			// zero count shows the text 抢沙发 instead of 0, and a count of 12 shows "12".
			if (notDisplayCmtCount(item.getUrl())) {
				setNotDisplayCmtCount(holder);
			} else {
				// 设置评论数和评论image是否显示
				if (item.getCmtCount() == 0) {
					holder.cmtCount.setText("抢沙发");
				} else {
					holder.cmtCount.setText(""+ item.getCmtCount());
				}
				setDisplayCmtCount(holder);
			}

		}
		return convertView;
	}

	/**
	 * Substring test: a null URL, or one containing any listed fragment (for example one with
	 * "serial" in it), returns true, and that row hides its comment count.
	 */
	boolean notDisplayCmtCount(String url) {
		boolean result = false;
		if (url == null || url.contains("product-detail")
				|| url.contains("album-photo") || url.contains("bbs-topics")
				|| url.contains("bbs-topic") || url.contains("brand")
				|| url.contains("serial") || url.contains("model")) {
			result = true;
		}
		return result;
	}

	/**
	 * 设置文章列表
	 * 
	 * @param articleList
	 *            文章列表
	 */
	public void setArticleList(List<ArticlListItem> articleList) {
		this.articleList = articleList;
	}
	/**
	 * 显示评论数和图片
	 * @param holder
	 */
	void setDisplayCmtCount(ViewHolder holder){
		holder.cmtCount.setVisibility(View.VISIBLE);
		holder.cmtImage.setVisibility(View.VISIBLE);
	}

	public void setLookArticleIds(List<String> lookArticleIds) {
		this.lookArticleIds = lookArticleIds;
	}

	/**
	 * 不显示评论数和图片
	 * @param holder
	 */
	void setNotDisplayCmtCount(ViewHolder holder){
		holder.cmtCount.setVisibility(View.GONE);
		holder.cmtImage.setVisibility(View.GONE);
	}
	/**
	 * Per-row cache of child views, attached to the row with setTag; url holds the last image URL
	 * bound to that row.
	 */
	public class ViewHolder {
		TextView title;
		ImageView image;
		TextView pubDate;
		ImageView cmtImage;
		TextView cmtCount;
		ImageView writeImage;
		ImageView videoImage;
		String url;
	}

}
