/*
 * Shows a paged, sortable list of products fetched as JSON, built from filters passed in the
 * launching Intent. onCreate reads the extras, builds the views and sort popup, then calls
 * downJson(false), which builds the URL in initUrl and requests it. getListHandler parses the
 * reply into dataList and refreshes ProductListAdapter. Later pages arrive through
 * ListViewSplitPageUtil, which writes pageNo back into the activity and calls downJson(true), so
 * pageNo, currentOrder, isAddMore and jsonUrl are state shared by every request path.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ProductItem;
import cn.com.fentara.android.browser.model.ProductListView;
import cn.com.fentara.android.browser.model.VSProduct;
import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.fentara.android.browser.module.zalmelia.utils.AdapterViewSplitPageUtil;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListViewFooter;
import cn.com.fentara.android.framework.http.client.CacheParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnlineProductListViewActivity extends BaseMultiImgActivity {
	/**
	 * Starting value only; initUrl overwrites it before every request.
	 */
	private String jsonUrl = "http://products.example/v3/product/types/";
	/**
	 * Sent to the server as the orderId or order query parameter; getSortNumByPos maps popup
	 * positions onto these.
	 */
	private static final int HEAT_DESC = 1;
	private static final int PRICE_DESC = 3;
	private static final int PRICE_ASEC = 4;
	private static final int DATE_DESC = 5;
	/**
	 * Set by each downJson call and read when that reply arrives: false makes onSuccess replace
	 * dataList, true makes it append.
	 */
	private boolean isAddMore = false;
	private int pageNo = 1;
	private int pageCount = 1;
	/**
	 * 25 items per page, sent only by the brand-classify and selected URL forms.
	 */
	private int pageSize = 0x19;
	private String typeId;
	private String brandId;
	private String productId;
	private String keyWord;
	private String brandClassifyUrl;
	private boolean isFromBrandClassify;
	private boolean isFromSelected;
	private boolean searchUltrabook;
	private String queryUrl;
	private ListView listview;
	private ProgressBar progressBar;
	private FrameLayout backLayout;
	/**
	 * Backs both the adapter and the item click handler, so positions in the list index straight
	 * into it.
	 */
	private ArrayList<ProductItem> dataList;
	private Intent intent;
	private ProductListAdapter adapter;
	private String sorts[] = { "按热度", "按价高", "按价低", "按日期" };
	private LinearLayout sortLayout;
	private PopupWindow sortInforPop = null;
	private ListView sortListView = null;
	private TextView currentSortName;
	private OnlineProductListSortAdapter sortAdapter = null;
	/**
	 * Created lazily on the first successful reply, because its constructor needs the total count
	 * from that reply.
	 */
	private ListViewSplitPageUtil splitPageUtil;
	private int currentOrder = HEAT_DESC;

	/**
	 * Handles the back button, the popup's bottom area, and the sort header, which opens the
	 * popup.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.app_page_back:
				onBackPressed();
				break;
			case R.id.product_sort_bottome:
				// Tapping the popup's bottom area closes it; the dismiss listener then restores
				// the header background.
				if (sortInforPop.isShowing())
					sortInforPop.dismiss();
				break;
			case R.id.online_product_sort_list_hint:
				// Drops the popup 16 pixels below the header and shows the pressed background
				// until it is dismissed.
				sortInforPop.showAsDropDown(sortLayout, 0, 16);
				sortLayout
						.setBackgroundResource(R.drawable.online_product_sort_list_btn_clicked);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取产品列表请求
	 */
	private AsyncDownloadUtils.JsonHttpHandler getListHandler = new AsyncDownloadUtils.JsonHttpHandler() {
		// Runs for both first-page and later-page replies; which one is told only by isAddMore as
		// left by the latest downJson call.
		@Override
		public void onSuccess(int code, JSONObject json) {
			ProductListView pv = OnlineApiService
					.getInstance(OnlineProductListViewActivity.this)
					.getProductList(json);
			// 更新ui

			if (!isAddMore) {
				// A fresh load or a sort change starts from an empty list, so results of the old
				// order are not mixed in.
				dataList.clear();
			}

			pageCount = pv.getPageCount();
			// Only the first reply builds the pager, so its total stays the one from that reply
			// even after a sort change.
			if (splitPageUtil == null) {
				PullToRefreshListViewFooter footerView = new PullToRefreshListViewFooter(
						OnlineProductListViewActivity.this);
				footerView.show();
				footerView.setState(2);
				splitPageUtil = new ListViewSplitPageUtil(pv.getTotal(),
						adapter, footerView, imageFetcher);
				splitPageUtil.setOnScrollListener(listview);
			}
			dataList.addAll(pv.getListViewDatas());
			adapter.notifyDataSetChanged();
			progressBar.setVisibility(View.GONE);

		}

		// On failure the list keeps what it already shows; only the spinner is hidden and a
		// network error toast appears.
		@Override
		public void onFailure(android.content.Context context, Throwable error, String content) {
			progressBar.setVisibility(View.GONE);
			SimpleToast
					.showNetworkException(OnlineProductListViewActivity.this);
		}
	};

	/**
	 * Bridges the generic pager to this activity: the page number it asks for becomes the
	 * activity's pageNo.
	 */
	private class ListViewSplitPageUtil extends AdapterViewSplitPageUtil {
		public ListViewSplitPageUtil(int total, BaseAdapter adapter,
				View footerView, ImageFetcher iFetcher) {
			super(total, adapter, footerView, iFetcher);
		}

		/**
		 * Stores the requested page in the activity's pageNo before rebuilding, so initUrl puts
		 * that page into jsonUrl.
		 */
		@Override
		protected String calcJsonUrl(int pageNo) {
			OnlineProductListViewActivity.this.pageNo = pageNo;
			initUrl();
			return OnlineProductListViewActivity.this.jsonUrl;
		}

		@Override
		protected void downJson(String jsonUrl) {
			System.out.println("pageNo:" + OnlineProductListViewActivity.this.pageNo + "    jsonUrl:" + jsonUrl);
			// The URL argument is only logged; downJson(true) rebuilds it from the shared pageNo
			// and appends the results.
			OnlineProductListViewActivity.this.downJson(true);
		}

	}

	/**
	 * initUrl runs first so the request always reflects the current pageNo, currentOrder and
	 * filter extras.
	 */
	private void downJson(boolean isAddMore) {
		initUrl();
		this.isAddMore = isAddMore;
		CacheParams params = new CacheParams(1, 60 * 60, false);
		progressBar.setVisibility(View.VISIBLE);
		System.out.println(jsonUrl);
		AsyncDownloadUtils.getJson(OnlineProductListViewActivity.this, jsonUrl,
				params, getListHandler);
	}

	/**
	 * Every extra is optional; a missing string stays null and would be concatenated as "null" by
	 * initUrl.
	 */
	private void getIntentData() {
		intent = getIntent();
		typeId = intent.getStringExtra("typeId");
		brandId = intent.getStringExtra("brandId");
		isFromBrandClassify = intent.getBooleanExtra("is-brand-classify", false);
		brandClassifyUrl = intent.getStringExtra("jsonUrl");
		productId = (intent.getStringExtra("productId"));
		isFromSelected = intent.getBooleanExtra("is_selected", false);
		queryUrl = intent.getStringExtra("queryUrl");
		searchUltrabook = intent.getBooleanExtra("searchUltrabook", false);

		keyWord = intent.getStringExtra("keyword");
		if (keyWord != null)
			try {
				// The keyword goes straight into the ultrabook query string, so it is trimmed and
				// percent-encoded first; UTF-8 is always supported by Java, so the catch is not
				// reached in practice.
				keyWord = URLEncoder.encode(keyWord.trim(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

	}

	/**
	 * Positions follow the order of the sorts array: 0 heat, 1 price high, 2 price low, 3 date.
	 * Any other position falls back to HEAT_DESC, the initial currentOrder.
	 */
	private int getSortNumByPos(int pos) {
		int orderId = HEAT_DESC;
		switch (pos) {
		case 0:
			orderId = HEAT_DESC;
			break;
		case 1:
			orderId = PRICE_DESC;
			break;
		case 2:
			orderId = PRICE_ASEC;
			break;
		case 3:
			orderId = DATE_DESC;
			break;
		}
		return orderId;
	}

	/**
	 * Builds the sort popup once; its items come from sorts, so adapter positions match
	 * getSortNumByPos.
	 */
	private void initSortView() {
		View mPopView = getLayoutInflater().inflate(
				R.layout.online_product_sort_page_menu, null);// 引入窗口配置文件
		// 创建PopupWindow对象
		sortInforPop = new PopupWindow(mPopView, Env.screenWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Outside touches and a non-null transparent background let the popup close when the user
		// taps elsewhere.
		sortInforPop.setOutsideTouchable(true);
		sortInforPop.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		sortInforPop.setBackgroundDrawable(dw);
		mPopView.findViewById(R.id.product_sort_bottome).setOnClickListener(
				clickListener);// 只是为了点击以后收缩回去
		sortListView = (ListView) mPopView
				.findViewById(R.id.online_product_sort_list);
		sortAdapter = new OnlineProductListSortAdapter(this, sorts);
		sortListView.setAdapter(sortAdapter);
		sortListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int pos, long id) {
						sortInforPop.dismiss();
						// Picking the order already in use only closes the popup; no new request
						// is made.
						if (currentOrder != getSortNumByPos(pos)) {
							currentOrder = getSortNumByPos(pos);
							sortAdapter.setSelectedPos(pos);
							sortAdapter.notifyDataSetChanged();
							currentSortName.setText(sorts[pos]);
							// A new order restarts paging at page 1 in both the activity and the
							// pager, and downJson(false) replaces the list on reply.
							pageNo = 1;
							listview.setSelection(0);
							if (splitPageUtil != null)
								splitPageUtil.resetPageNo();
							downJson(false);
						}
					}
				});

		// Covers every way the popup closes, so the header's pressed look never stays after it is
		// gone.
		sortInforPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				sortLayout
						.setBackgroundResource(R.drawable.online_product_sort_list_btn_bg_default);
			}
		});
	}

	/**
	 * Chooses one of four URL shapes, checked in this order: brand classify, selected, ultrabook
	 * search, then the default type listing.
	 */
	private void initUrl() {
		if (isFromBrandClassify) {
			// brandClassifyUrl and queryUrl are appended to with "&", so they must already hold a
			// query string; productId is sent as typeId here.
			jsonUrl = brandClassifyUrl + "&pageNo=" + pageNo + "&pageSize="
					+ pageSize + "&typeId=" + productId + "&orderId="
					+ currentOrder;
		} else {

			if (isFromSelected) {
				jsonUrl = queryUrl + "&pageNo=" + pageNo + "&pageSize="
						+ pageSize + "&typeId=" + productId + "&orderId="
						+ currentOrder;
			} else if (searchUltrabook) {
				// Sends keyword, order and pageNo, and no pageSize.
				jsonUrl = "http://products.example/v2/product/models/search_ultrabook?"
						+ "keyword="
						+ keyWord
						+ "&order="
						+ currentOrder
						+ "&pageNo=" + pageNo;
			} else {
				// Example: typeId "20", brandId "5", currentOrder 3, pageNo 2 gives
				// .../types/20?brandId=5&orderId=3&pageNo=2.
				jsonUrl = "http://products.example/v3/product/types/"
						+ typeId + "?brandId=" + brandId + "&orderId="
						+ currentOrder + "&pageNo=" + pageNo;
			}

		}

	}

	/**
	 * Must run before downJson, since the reply handler uses dataList, adapter and progressBar set
	 * up here.
	 */
	private void initView() {
		backLayout = (FrameLayout) findViewById(R.id.app_page_back);
		sortLayout = (LinearLayout) findViewById(R.id.online_product_sort_list_hint);
		currentSortName = (TextView) findViewById(R.id.product_selectMachine);
		listview = (ListView) findViewById(R.id.product_sort_listview);
		dataList = new ArrayList<ProductItem>();
		adapter = new ProductListAdapter(OnlineProductListViewActivity.this);
		listview.setAdapter(adapter);
		progressBar = (ProgressBar) findViewById(R.id.product_list_loadprogress);
		imageFetcher.setLoadingImage(R.drawable.app_thumb_default_80_60);
		initSortView();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the tapped item's name, id and thumbnail plus this list's typeId and
				// brandId on to the detail screen.
				Bundle bundle = new Bundle();
				bundle.putString("productName",
						dataList.get(position).getShortName());
				bundle.putString("typeId", typeId);
				bundle.putString("brandId", brandId);

				bundle.putString("id", dataList.get(position).getId() + "");
				bundle.putString("imgUrl", dataList.get(position).getIdxPic());
				IntentUtils.startActivity(OnlineProductListViewActivity.this,
						OnlineProductDetailMainActivity.class, bundle);

			}
		});
		// Pauses image loading during flings so scrolling stays smooth.
		listview.setOnScrollListener(scrollListener);
		sortLayout.setOnClickListener(clickListener);
		backLayout.setOnClickListener(clickListener);
	}

	/**
	 * Rows read from the activity's dataList and imageFetcher directly; the constructor argument
	 * is not kept.
	 */
	class ProductListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = getLayoutInflater();

		public ProductListAdapter(Activity context) {

		}

		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows through a ViewHolder stored in the view's tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.online_product_sort_listviewrow, null);
				holder.productImage = (ImageView) convertView
						.findViewById(R.id.image);
				holder.productName = (TextView) convertView
						.findViewById(R.id.product_name);
				holder.productPrice = (TextView) convertView
						.findViewById(R.id.product_price);
				holder.productScreenSize = (TextView) convertView
						.findViewById(R.id.phone_style);
				holder.VSLayout = (LinearLayout) convertView
						.findViewById(R.id.right_vs_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ProductItem item = dataList.get(position);
			if (item != null) {
				holder.productName.setText(parseString(item.getShortName()));
				// With no positive price the label comes from getHotNew: 0 gives the first label,
				// 1 or 2 the second, anything above 2 the third; for example price 0 and hotNew 3
				// shows the third.
				if (item.getPrice() <= 0) {
					if (item.getHotNew() == 0) {
						holder.productPrice.setText(" ￥无报价");
					} else if (item.getHotNew() <= 2) {
						holder.productPrice.setText(" ￥ 新品");
					} else {
						holder.productPrice.setText(" ￥ 停产");
					}
				} else {
					holder.productPrice.setText("￥"
							+ String.valueOf(parseString(item.getPrice() + "")));
				}
				List<String> items = item.getItems();
				// The third entry of getItems is shown in the screen-size field only when the list
				// has at least three entries and it is not null.
				if (items != null && items.size() > 2 && items.get(2) != null)
					holder.productScreenSize.setText(parseString(items.get(2)));
				// An empty or null picture URL shows the default thumbnail instead of fetching;
				// the tag records the URL requested for this view.
				if (item.getIdxPic() != null && !item.getIdxPic().equals("")) {
					holder.productImage.setTag(item.getIdxPic());
					imageFetcher.loadImage(item.getIdxPic(),
							holder.productImage, null);
				} else {
					holder.productImage.setImageResource(R.drawable.app_thumb_default_80_60);
				}
				// The compare button appears only when the list was opened with a typeId, since
				// the compare screen is keyed by it.
				if (typeId != null && !typeId.equals("")) {
					holder.VSLayout.setVisibility(View.VISIBLE);
					holder.VSLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							VSProduct vsProduct = new VSProduct();
							vsProduct.setId("" + item.getId());
							vsProduct.setTypeId(typeId);
							vsProduct.setName(item.getShortName());
							vsProduct.setImageUrl(item.getIdxPic());
							OnlineApiService service = OnlineApiService
									.getInstance(OnlineProductListViewActivity.this);
							// A product already in the compare set only gets a toast; otherwise it
							// is added and the compare screen opens for this typeId.
							if (service.isVSProductAdded(vsProduct)) {
								SimpleToast.show(
										OnlineProductListViewActivity.this,
										"该产品已经添加", Toast.LENGTH_SHORT);
							} else {
								service.addVsProduct(vsProduct);
								Bundle bundle = new Bundle();
								bundle.putString("typeId", typeId);
								IntentUtils
										.startActivity(
												OnlineProductListViewActivity.this,
												OnlineProductVSActivity.class,
												bundle);
							}

						}
					});
				} else {
					holder.VSLayout.setVisibility(View.GONE);
				}

			}
			return convertView;
		}

		class ViewHolder {
			ImageView productImage;
			TextView productName;
			TextView productPrice;
			TextView productScreenSize;
			LinearLayout VSLayout;

		}
	}

	/**
	 * Turns null into an empty string so setText never receives null; any other string comes back
	 * unchanged.
	 */
	private String parseString(String str) {
		if (str != null) {
			if (str.equals(""))
				str = "";
		} else {
			str = "";
		}
		return str;
	}

	/**
	 * Order matters: extras must be read before initView and downJson, which use them to build the
	 * first URL.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_product_sort_listview);
		getIntentData();
		initView();
		downJson(false);
	}

	/**
	 * Image loading pauses only while the list is flinging and resumes when it settles or follows
	 * the finger.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {

			/**
			 * 当不滚动时
			 */
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

				imageFetcher.setPauseWork(false);
				break;

			/**
			 * 触摸滚动
			 */
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				imageFetcher.setPauseWork(false);

				break;

			/**
			 * 开始滚动
			 */
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

				// 暂停加载
				imageFetcher.setPauseWork(true);

				break;

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
}
