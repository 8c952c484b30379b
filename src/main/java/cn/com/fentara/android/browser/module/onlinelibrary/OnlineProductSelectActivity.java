/*
 * Shows a two-pane attribute picker: the left list holds criterion categories loaded for the type
 * id passed in the intent, and the right grid holds the options of the highlighted category.
 * Tapping an option toggles its select flag and adds or removes it from selectionData, which feeds
 * a four-cell summary strip and an expandable overflow grid. All adapters read the activity's
 * fields directly, so each handler that changes datas, contentData, currentSelectPos or
 * selectionData then notifies the affected adapters. The search button builds a query from datas
 * and opens the product list.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ProductSelectAttribute;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineProductSelectActivity extends BaseFragmentActivity {

	private String typeId;
	private GridView selectedGrid;
	private SelectedAdapter selectedAdapter;
	private ListView leftList;
	private LeftAdapter leftAdapter;
	private GridView contentGrid;
	private ContentAdapter contendAdapter;

	private LinearLayout exLayout;
	private GridView selectedExGrid;
	private SelectedExAdapter exadapter;
	private LinearLayout touMingLaout;
	private Button srarchBtn;
	private List<ProductSelectAttribute> contentData;
	private List<ProductSelectAttribute> leftData;
	/**
	 * Maps each category to its options; the option objects carry the select flags that the
	 * adapters and the query both read.
	 */
	private HashMap<ProductSelectAttribute, List<ProductSelectAttribute>> datas;
	/**
	 * Index into leftData of the highlighted category; LeftAdapter colours this row and
	 * contentData holds its options.
	 */
	private int currentSelectPos = 0;
	private int width;
	private int height;
	/**
	 * Selected options in tap order, shared by the summary strip and the overflow grid.
	 */
	private List<ProductSelectAttribute> selectionData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_product_select_activity);
		typeId = getIntent().getStringExtra("typeId");
		selectionData = new ArrayList<ProductSelectAttribute>();
		// Cell size for both selection grids: four columns across the screen minus 50dp. For
		// example, a 1080 px screen at density 3 gives (1080 - 150) / 4 = 232 px wide and 116 px
		// high.
		width = (Env.screenWidth - DisplayUtils.convertDIP2PX(this, 50)) / 4;
		height = width * 2 / 4;
		initView();
		// Views and adapters must exist before loadData, because the response handler notifies
		// leftAdapter and contendAdapter.
		loadData();
	}

	private void initView() {
		selectedGrid = (GridView) findViewById(R.id.online_short_selected_gird);
		selectedAdapter = new SelectedAdapter();
		selectedGrid.setAdapter(selectedAdapter);

		leftList = (ListView) findViewById(R.id.online_product_left_codition);
		leftAdapter = new LeftAdapter(this);
		leftList.setAdapter(leftAdapter);

		contentGrid = (GridView) findViewById(R.id.online_product_content);
		contendAdapter = new ContentAdapter(this);
		contentGrid.setAdapter(contendAdapter);

		exLayout = (LinearLayout) findViewById(R.id.selected_ex_layout);
		selectedExGrid = (GridView) findViewById(R.id.selected_grid_ex);
		exadapter = new SelectedExAdapter();
		selectedExGrid.setAdapter(exadapter);
		
		touMingLaout = (LinearLayout) findViewById(R.id.product_tou_layout);
		srarchBtn = (Button) findViewById(R.id.product_search_btn);
		
		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currentSelectPos = position;
				// Switches the right grid to the tapped category's options; the left adapter is
				// refreshed too so the highlight moves.
				contentData = datas.get(leftData.get(position));
				contendAdapter.notifyDataSetChanged();
				leftAdapter.notifyDataSetChanged();
			}
		});

		selectedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int dataSize = selectionData.size();
				// Cell 3 always shows the expand label, so with four or more selections it opens
				// the overflow layer instead of removing an item; with three or fewer it does
				// nothing, since position 3 is not below dataSize.
				if (position == 3 && dataSize > 3) {
					exLayout.setVisibility(View.VISIBLE);
					exadapter.notifyDataSetChanged();
				} else if (position < dataSize) {
					ProductSelectAttribute attribute = selectionData
							.get(position);
					// The flag is cleared as well as the list entry, because the content grid, the
					// left markers and the query read the flag, not selectionData.
					attribute.setSelect(false);
					selectionData.remove(attribute);
					selectedAdapter.notifyDataSetChanged();
					contendAdapter.notifyDataSetChanged();
					exadapter.notifyDataSetChanged();
					leftAdapter.notifyDataSetChanged();
				}
			}
		});

		selectedExGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < selectionData.size()) {
					ProductSelectAttribute attribute = selectionData
							.get(position);
					attribute.setSelect(false);
					selectionData.remove(attribute);
					selectedAdapter.notifyDataSetChanged();
					contendAdapter.notifyDataSetChanged();
					exadapter.notifyDataSetChanged();
					leftAdapter.notifyDataSetChanged();
				} else if (position == parent.getCount() - 1) { // 最后一个-收起
					exLayout.setVisibility(View.GONE);
				}
			}
		});

		contentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProductSelectAttribute attribute = contentData.get(position);
				// An option is only added while its flag is false, so as long as flags change only
				// through these handlers, selectionData holds each option at most once.
				if (attribute.isSelect()) {
					attribute.setSelect(false);
					selectionData.remove(attribute);
				} else {
					attribute.setSelect(true);
					selectionData.add(attribute);
				}
				selectedAdapter.notifyDataSetChanged();
				contendAdapter.notifyDataSetChanged();
				leftAdapter.notifyDataSetChanged();
			}
		});
		
		// Tapping the see-through area around the overflow grid closes it.
		touMingLaout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exLayout.setVisibility(View.GONE);
			}
		});
		
		srarchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = getQueryUrl();
				Bundle bundle = new Bundle();
				bundle.putString("queryUrl", url);
				// is_selected set to true tells the list screen the query came from this picker.
				bundle.putBoolean("is_selected", true); //传递过去表示为选择
				IntentUtils.startActivity(OnlineProductSelectActivity.this, OnlineProductListViewActivity.class, bundle);
			}
		});
	}

	/**
	 * Picks the search path with or without the type id, then appends the JSON built from datas,
	 * URL-encoded as UTF-8 (a space becomes "+", a double quote "%22"). Returns null when
	 * createJson gives null or encoding fails.
	 */
	private String getQueryUrl() {

		String query = null;
		if (typeId != null) {
			query = "http://api.example/v3/product/models/search/" + typeId + "?queryJson=";
		} else {
			query = "http://api.example/v3/product/models/search" + "?queryJson=";
		}
		// Only datas is passed, not selectionData, so the query reflects the options' select
		// flags.
		String json = OnlineApiService.getInstance(this).createJson(datas);
		if (json != null) {
			try {
				String encode = URLEncoder.encode(json, "UTF-8");
				return query + encode;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * True when any option under the given category is flagged as selected; a category with no
	 * entry in datas gives false.
	 */
	private boolean isLeftSelected(ProductSelectAttribute attribute) {
		List<ProductSelectAttribute> list = datas.get(attribute);
		if (list != null) {
			for (ProductSelectAttribute a : list) {
				if (a.isSelect()) {
					return true;
				}
			}
		}
		return false;
	}

	private void loadData() {
		// Requests the criteria for typeId; the parsed result arrives in getInforHandler.
		AsyncDownloadUtils.getJson(this, "http://api.example/v2/product/models/criterion/" + typeId, new CacheParams(1, 3600, false), getInforHandler);
	}

	private AsyncDownloadUtils.JsonHttpHandler getInforHandler = new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {

			try {
				// Replaces the whole criteria map and resets the view to the first category, so
				// the response needs at least one category for leftData.get(0).
				datas = OnlineApiService.getInstance(OnlineProductSelectActivity.this).handleJsonData(response);
				leftData = new ArrayList<ProductSelectAttribute>(datas.keySet());
				contentData = datas.get(leftData.get(0));
				currentSelectPos = 0;
				leftAdapter.notifyDataSetChanged();
				contendAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
		}
	};

	/**
	 * Right-hand grid of the highlighted category's options, reusing row views through the Cache
	 * holder.
	 */
	class ContentAdapter extends BaseAdapter {

		private Context context;

		public ContentAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return contentData == null ? 0 : contentData.size();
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
			Cache cache = null;
			if (convertView == null) {
				cache = new Cache();
				LayoutInflater layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater
						.inflate(
								R.layout.car_condition_fragment_down_gridview_item,
								null);
				cache.text = (TextView) convertView
						.findViewById(R.id.car_condition_fragment_down_gridview_item_text);
				convertView.setTag(cache);
			} else {
				cache = (Cache) convertView.getTag();
			}
			if (contentData != null) {
				ProductSelectAttribute attribute = contentData.get(position);
				cache.text.setText(attribute.getName());
				// Selected options are drawn in red, the rest in black.
				if (attribute.isSelect()) {
					cache.text.setTextColor(Color.parseColor("#ff0000"));
				} else {
					cache.text.setTextColor(Color.parseColor("#000000"));
				}
				cache.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}
			return convertView;
		}
	}

	/**
	 * Left-hand category list; the highlighted row gets a blue background and white text, and a
	 * marker image appears on any category with at least one selected option.
	 */
	class LeftAdapter extends BaseAdapter {

		private Context context;

		public LeftAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return leftData == null ? 0 : leftData.size();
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
			Cache cache = null;
			if (convertView == null) {
				cache = new Cache();
				LayoutInflater layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(
						R.layout.car_price_fragment_left_listview_item, null);
				cache.text = (TextView) convertView
						.findViewById(R.id.car_price_fragmeng_left_listview_item_text);
				cache.selectedTag = (ImageView) convertView
						.findViewById(R.id.car_condition_fragment_listview_item_flage);
				convertView.setTag(cache);
			} else {
				cache = (Cache) convertView.getTag();
			}
			if (currentSelectPos == position) {
				convertView.setBackgroundColor(Color.parseColor("#1F89E3"));
				cache.text.setTextColor(Color.parseColor("#ffffff"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#F5F5F5"));
				cache.text.setTextColor(Color.parseColor("#000000"));
			}

			// Recomputed on each bind, so the marker follows option taps as soon as leftAdapter is
			// notified.
			boolean isLeftSelected = isLeftSelected(leftData.get(position));
			if (isLeftSelected) {
				cache.selectedTag.setVisibility(View.VISIBLE);
			} else {
				cache.selectedTag.setVisibility(View.GONE);
			}

			if (leftData != null) {
				cache.text.setText(leftData.get(position).getName());
			}
			return convertView;
		}
	}

	/**
	 * Fixed strip of four cells: the first three show selections or blank placeholders, and cell 3
	 * always carries the expand label, active-looking only when there are more than three
	 * selections.
	 */
	class SelectedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int dataSize = selectionData.size();
			// A fresh TextView is built on every call instead of reusing convertView, so the
			// cell's state never carries over from another position.
			TextView view = new TextView(OnlineProductSelectActivity.this);
			view.setGravity(Gravity.CENTER);
			view.setLayoutParams(new GridView.LayoutParams(width, height));
			if (position >= dataSize) {
				view.setText("");
				view.setTextColor(Color.parseColor("#333333"));
				view.setBackgroundResource(R.drawable.car_condition_up_gridview_item_transparent);
			} else {
				view.setText(selectionData.get(position).getName());
				view.setBackgroundResource(R.drawable.car_condition_up_gridview_item);
				view.setTextColor(Color.parseColor("#333333"));
			}
			if (position == 3) {
				view.setText("+展开");
				if (dataSize > 3) {
					view.setBackgroundResource(R.drawable.car_condition_up_gridview_unfold);
					view.setTextColor(Color.parseColor("#333333"));
				} else {
					view.setBackgroundResource(R.drawable.car_condition_up_gridview_unfold_transparent);
					view.setTextColor(Color.parseColor("#AAAAAA"));
				}
			}
			return view;
		}
	}

	/**
	 * Overflow grid listing every selection plus a final collapse cell, padded with invisible
	 * cells so the collapse cell ends a full row of four.
	 */
	class SelectedExAdapter extends BaseAdapter {

		/**
		 * total and dataSize are computed in getCount and read by getView, so getView relies on
		 * getCount having run for the current selectionData.
		 */
		private int total;
		private int dataSize;
		private int addSize;

		@Override
		public int getCount() {
			if (selectionData == null) {
				total = 0;
			} else {
				dataSize = selectionData.size();
				int size = dataSize + 1; // 最后一个固定为-收起
				// Pads to a multiple of four. For example, 5 selections give size 6, mod 2,
				// addSize 2 and total 8: cells 0 to 4 hold selections, 5 and 6 are invisible and 7
				// is the collapse cell.
				int mod = size % 4;
				System.out.println("****mode:" + mod);
				if (mod != 0) {
					addSize = 4 - mod;
				} else {
					addSize = 0;
				}
				total = size + addSize;
			}
			return total;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = new TextView(OnlineProductSelectActivity.this);
			view.setGravity(Gravity.CENTER);
			view.setLayoutParams(new GridView.LayoutParams(width, height));

			if (position < dataSize) { // 展开后的数据
				view.setText(selectionData.get(position).getName());
				view.setBackgroundResource(R.drawable.car_condition_up_gridview_item);
				view.setVisibility(View.VISIBLE);
				view.setTextColor(Color.parseColor("#333333"));
			} else { // 空的填充位
				// The collapse cell is always the last one, matching the click handler's check of
				// parent.getCount() - 1.
				if (position == total - 1) { // 最后一个-收起
					view.setText("-收起");
					view.setBackgroundResource(R.drawable.car_condition_up_gridview_fold);
					view.setVisibility(View.VISIBLE);
					view.setTextColor(Color.parseColor("#333333"));
				} else {
					view.setVisibility(View.INVISIBLE);
				}
			}
			return view;
		}
	}

	/**
	 * View holder kept in each row's tag; selectedTag is only filled in by LeftAdapter.
	 */
	class Cache {
		ImageView selectedTag;
		TextView text;
	}
}
