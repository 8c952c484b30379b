/*
 * Shows the articles a keyword search returns within one category. onCreate builds a plain
 * ListView over the articles list and builds the search URL from the keyWord and categoryName
 * extras. It then downloads JSON, appends the reply's articleList to the same list and tells the
 * adapter to redraw. Tapping a row opens the article screen with that article's id.
 */
package cn.com.fentara.android.browser.module.information;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.fentara.android.browser.model.ArticlListItem;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 文章搜索结果：关键字在某一分类下搜到的文章，点击打开文章
 */
public class InformationSearchResultActivity extends BaseMultiImgActivity {
	private ListView listView;
	/**
	 * Shared by the adapter and the click handler, so results are added in place and never replace
	 * the list object.
	 */
	private List<ArticlListItem> articles = new ArrayList<ArticlListItem>();
	private InforAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		listView = new ListView(this);
		setContentView(listView);
		adapter = new InforAdapter(this, articles, imageFetcher);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle article = new Bundle();
				// position indexes articles directly because this ListView has no header rows.
				article.putString("id", articles.get(position).getId());
				IntentUtils.startActivity(InformationSearchResultActivity.this, InformatioinArticleActivity.class, article);
			}
		});
		String url = InformationCategorySearchResultActivity.SEARCH_URL;
		try {
			// Both extras are URL-encoded as UTF-8, the keyword first and then a channel
			// parameter. Both must be present, since URLEncoder.encode throws on null.
			url += URLEncoder.encode(bundle.getString("keyWord"), "UTF-8") + "&channel="
					+ URLEncoder.encode(bundle.getString("categoryName"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this branch is not expected to run. If it did, url
			// would stay the bare SEARCH_URL, because the += is not applied when the right side
			// throws.
			e.printStackTrace();
		}
		AsyncDownloadUtils.getJson(this, url, new CacheParams(1, 60 * 60, true), new AsyncDownloadUtils.JsonHttpHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// Results are appended, so a second response would add to the first instead of
				// replacing it.
				articles.addAll(InformationApiService.getItemInforMap(response).get("articleList"));
				adapter.notifyDataSetChanged();
			}
		});
	}
}
