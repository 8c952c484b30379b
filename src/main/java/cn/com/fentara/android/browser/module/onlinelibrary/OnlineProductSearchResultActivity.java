/*
 * Shows search results for a keyword taken from the launching intent, grouped by product type, and
 * opens a product list when a row is tapped. onCreate resets the static base URL, then initViews
 * reads the keyword, appends it as an encoded query, and creates the list adapter and the API
 * service, and only then does downJson fetch the JSON. The handler turns the response into a
 * BrandClassifyBean, writes the result count into the header, points infoBeans at the parsed list
 * and refreshes the adapter. The adapter and the click listener both read that shared infoBeans
 * field.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.framework.http.client.CacheParams;

import com.imofan.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class OnlineProductSearchResultActivity extends BaseFragmentActivity {
	private static final String TAG = OnlineProductSearchResultActivity.class.getSimpleName();
	private OnlineApiService service;
	private ProgressBar progsBar;
	private TextView brandNameTextView;
	private InfoAdapter adapter;
	private List<BrandClassifyBean.TypeInfoBean> infoBeans;
	private BrandClassifyBean classifyBean;
	/**
	 * Static, so it is shared by every instance; onCreate resets it to the base URL before
	 * initJSONUrl appends the query, which stops queries from piling up across launches.
	 */
	private static String jsonUrl;
	private String keyword;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_product_brand_classify_search_result_activity);
		// This has to happen before initViews, because initJSONUrl appends to whatever value this
		// field holds.
		jsonUrl = 
				"http://api.example/v3/product/models/search-type";
		initBannerTitle();
		initViews();
		// Runs last so that the URL already carries the kw query and so that service, adapter and
		// progsBar exist when the handler uses them.
		downJson();
	}

    private void downJson() {
        CacheParams params = new CacheParams(1, 3600, true);
        AsyncDownloadUtils.getJson(this, jsonUrl, params, getBrandHandler);
    }
    
    private AsyncDownloadUtils.JsonHttpHandler getBrandHandler = new AsyncDownloadUtils.JsonHttpHandler() {
    	
    	@Override
    	public void onSuccess(int statusCode, JSONObject json) {
    		// When parsing yields null, the header and the list stay as they were, but the
    		// progress bar is still hidden below.
    		classifyBean = service.getBrandClassifyInfo(json);
    		if (classifyBean != null) {
    			int totalCount = classifyBean.getTotalCount();
    			// For keyword "tv" and a total of 12, the header reads "搜索tv共12 个结果".
    			brandNameTextView.setText("搜索" + keyword + "共" + totalCount + " 个结果");
    			infoBeans = classifyBean.getInfoBeans();
    			// The adapter reads the infoBeans field directly, so replacing the reference and
    			// then notifying is enough to redraw the rows.
    			adapter.notifyDataSetChanged();
    		}
    		progsBar.setVisibility(View.GONE);
    	}
    	
    	@Override
    	public void onFailure(android.content.Context context, Throwable e, String errorResponse) {
    		SimpleToast.showNetworkException(OnlineProductSearchResultActivity.this);
    		progsBar.setVisibility(View.GONE);
    	}
    };
	
    private void initBannerTitle() {
        TextView rootView = (TextView) this.findViewById(R.id.app_page_tittle);
        rootView.setText("搜索结果");
    }
    
	private void initJSONUrl() {
		try {
			if (jsonUrl != null && keyword!= null ) {
				Log.v(TAG,"keyword = "+keyword);
				// The keyword is trimmed and then URL-encoded as UTF-8, so " red shoe " gives
				// "?kw=red+shoe".
				jsonUrl = jsonUrl + "?kw=" + URLEncoder.encode(keyword.trim(),"UTF-8"); 
				Log.v(TAG,jsonUrl);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private void initSearchResultListView() {
		ListView listView = (ListView) findViewById(R.id.online_product_brand_classify_search_result_act_listview);
		adapter = new InfoAdapter();
		listView.setAdapter(adapter);
		service = OnlineApiService.getInstance(this);
		setListViewListener(listView);
	}
	
	private void initViews() {
		brandNameTextView = (TextView) findViewById(R.id.product_classify_search_result_count);
		// getExtras() is dereferenced directly, so the launching intent must carry extras; without
		// a "keyword" string the URL gets no query.
		keyword = getIntent().getExtras().getString("keyword");
		initJSONUrl();
		initBannerTitle();
		initSearchResultListView();
		progsBar = (ProgressBar) findViewById(R.id.online_product_list_loadprogress);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "产品库-搜索结果");
	}
	
	private class InfoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Zero rows until the first successful download sets infoBeans.
			return infoBeans != null ? infoBeans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return infoBeans != null ?  infoBeans.get(position).getName() : "" + position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.online_product_brand_classify_listview_row, null);
				vh.nameTxt = (TextView) convertView.findViewById(R.id.online_product_brand_classify_listview_txt_name);
				vh.numTxt = (TextView) convertView.findViewById(R.id.online_product_brand_classify_listview_txt_num);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Both texts are cleared first so that a recycled row never keeps an old name when the
			// new item's name is null.
			vh.nameTxt.setText("");
			vh.numTxt.setText("");
			
			if(infoBeans != null && infoBeans.get(position) != null) {
				String name = infoBeans.get(position).getName();
				int num = infoBeans.get(position).getNum();
				if (name != null) {
					vh.nameTxt.setText(name); 
				}
				// The count is shown even when the name is null, e.g. "(5款符合条件)" for num 5.
				vh.numTxt.setText("("+num+"款符合条件)");
			}
			return convertView;
		}
		
		private class ViewHolder {
			TextView nameTxt;
			TextView numTxt;
		}
	}
	
	private void setListViewListener(ListView listView) {
		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> adpater, View view,
						int position, long id) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("is-brand-classify", true);
					// The position indexes infoBeans directly; null comes back only while no data
					// has loaded, and in that case productId is left out of the bundle.
					String typeId = getTypeId(position);
					if (typeId != null) {
						bundle.putString("productId", typeId);
					}
					// The URL is built from the search keyword alone; the type id reaches the next
					// screen only through productId.
					bundle.putString("jsonUrl", conbineUrl(typeId));
					IntentUtils.startActivity(OnlineProductSearchResultActivity.this, OnlineProductListViewActivity.class, bundle);
				}

				private String getTypeId(int position) {
					return infoBeans != null ? infoBeans.get(position).getSid() : null;
				}
				
				private String conbineUrl(String name) {
					String type = "http://api.example/v3/product/models/search";
					
					if (type != null) {
						try {
							// Uses the trimmed, encoded keyword under the q parameter, so " tv "
							// gives "...search?q=tv".
							type = type + "?q=" + URLEncoder.encode(keyword.trim(),"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					return type;
				}
			});
		}
	}
	
	/**
	 * Holds the parsed result: the total count shown in the header and the per-type rows listed by
	 * the adapter.
	 */
	public static class BrandClassifyBean {
		private String brand;
		private List<TypeInfoBean> infoBeans;
		private int totalCount;
		public String getBrand() {
			return brand;
		}
		public List<TypeInfoBean> getInfoBeans() {
			return infoBeans;
		}
		public int getTotalCount() {
			return totalCount;
		}
		public void setBrand(String brand) {
			this.brand = brand;
		}
		public void setInfoBeans(List<TypeInfoBean> infoBeans) {
			this.infoBeans = infoBeans;
		}
		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}

		/**
		 * One list row: name and num are shown in the row, and sid is passed on as productId when
		 * the row is tapped.
		 */
		public static class TypeInfoBean {
			private String name;
			private int num;
			private String sid;
			
			public TypeInfoBean() {
			}
			public String getName() {
				return name;
			}
			public int getNum() {
				return num;
			}
			public String getSid() {
				return sid;
			}
			public void setName(String name) {
				this.name = name;
			}
			public void setNum(int num) {
				this.num = num;
			}
			public void setSid(String sid) {
				this.sid = sid;
			}
		}
	}

	
}
