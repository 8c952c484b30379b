/*
 * Shows a list of product articles loaded from a URL passed in the fragment arguments. onCreate
 * reads "url" and "param" from the arguments. onCreateView inflates the list, binds
 * OnlineProductInforAdapter to itemInfos and then requests the JSON with caching. getInforHandler
 * parses the response through OnlineApiService into artlInfo and itemInfos, refreshes the adapter
 * and hides the progress bar on every outcome.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ArticleInfomation;
import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.framework.http.client.CacheParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnlineProductArticleFragment extends BaseMultiImgFragment {

	private ListView listview;
	private OnlineProductInforAdapter adapter;
	private ArticleInfomation artlInfo;
	private ProgressBar progressBar;
	/**
	 * The same list instance is given to the adapter and to handleJson.
	 */
	private List<ArticleInfomation.ListItemInfo> itemInfos = new ArrayList<ArticleInfomation.ListItemInfo>();
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};
	private String url;
	private String param;
	/**
	 * Must run before loadData, since the response handler uses adapter and progressBar.
	 */
	private void initView(View v) {
		listview = (ListView) v.findViewById(R.id.list);
		progressBar = (ProgressBar) v.findViewById(R.id.online_product_list_loadprogress);
		adapter = new OnlineProductInforAdapter(getActivity(), itemInfos, imageFetcher);
		listview.setAdapter(adapter);
	}

	/**
	 * 加载数据的处理方法
	 */
	private AsyncDownloadUtils.JsonHttpHandler getInforHandler = new AsyncDownloadUtils.JsonHttpHandler() {

		@Override
		public void onFailure(android.content.Context context, Throwable error, String content) {
			SimpleToast.showLoadFailure(getActivity());
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			if(json!=null){
				// handleJson receives the previous artlInfo and the shared itemInfos and returns
				// the updated info; the adapter is then given that info's item list.
				artlInfo = OnlineApiService.getInstance(getActivity()).handleJson(json, artlInfo, itemInfos);
				adapter.setArticleList(artlInfo.getListItemInfo());
				adapter.notifyDataSetChanged();
			}else{
				SimpleToast.showLoadFailure(getActivity());
			}
			// Runs whether or not json was null; onFailure also hides the progress bar.
			progressBar.setVisibility(View.GONE);
		}
	};

	/**
	 * The result arrives in getInforHandler, either onSuccess or onFailure.
	 */
	private void loadData(boolean isForceRefresh) {
		CacheParams params = new CacheParams(1, 3600, true);
		System.out.println("**"+url);
		AsyncDownloadUtils.getJson(getActivity(), url,params, getInforHandler);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be set and carry a "url" string, because loadData requests it as it
		// is.
		url = getArguments().getString("url");
		System.out.println(url);
		param = getArguments().getString("param");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.online_product_information, null);
		initView(view);
		// Runs each time the view is created, so returning to this fragment starts a new request.
		loadData(false);
		return view;
	}
}
