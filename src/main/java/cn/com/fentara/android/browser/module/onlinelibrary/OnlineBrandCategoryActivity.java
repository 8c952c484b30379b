/*
 * Shows the brands of one product category and opens the product list for a tapped brand. onCreate
 * reads the category id and ultrabook flag from the intent extras, builds the views, then requests
 * the brand JSON. getBrandHandler passes the reply to parseJSON, which fills brandMap and, in
 * display order, indexs; postDownSuccess then binds the alphabet side bar and expands every group.
 * Each group of the expandable list has one child, a grid of that group's brands; when a
 * recommended section exists it is group 0 and shows logos. indexs and brandMap must stay in step,
 * because both adapters find a group's brands through indexs.get(position).
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Brand;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.zalmelia.android.common.widget.sectionlist.AlphabetListView;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;
import cn.com.fentara.android.framework.http.client.CacheParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineBrandCategoryActivity extends BaseFragmentActivity {

	/**
	 * Category id from the intent extras; it goes into the request path and is passed to both
	 * follow-on screens.
	 */
	private String typeId;
	/**
	 * Forwarded to the product list, and also stops the "no brands" toast when nothing was parsed.
	 */
	private boolean isUltrabookCategory;
	private ProgressBar progressBar;
	private LayoutInflater layoutInflater;
	/**
	 * 左边的标签键
	 */
	private FrameLayout leftBack;
	/**
	 * 右边标签键
	 */
	private FrameLayout rightBtn;
	/**
	 * 标题
	 */

	private TextView tittle;
	/**
	 * 品牌的多组图表集合
	 */
	private Map<String, ArrayList<Brand>> brandMap = new HashMap<String, ArrayList<Brand>>();
	/**
	 * 品牌索引
	 */
	private ArrayList<String> indexs = new ArrayList<String>();
	/**
	 * 品牌布局控制列表项
	 */
	private ExpandableListView brandListView;
	/**
	 * 品牌布局外围适配器
	 */
	private ExpandableAdapter brandAdapter;
	/**
	 * 品牌设置JSON是否有推荐品牌
	 */
	private boolean noTuijian = false;
	
	/**
	 * 品牌字母索引列表
	 */
	private AlphabetListView alphabetListView;
	
	/**
	 * 可扩展控件数据填充适配器
	 * 
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {

		/**
		 * Returns the whole brand list of the group rather than one brand, because each group has
		 * a single child row holding a grid.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return brandMap.get(indexs.get(groupPosition));
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// A reused row still gets a fresh GridViewAdapter below, so it always shows the group
			// it is now bound to.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.online_product_brand_list_grid, null);
			}
			final MyGridView gridView = (MyGridView) convertView.findViewById(R.id.GridView_toolbar);
			gridView.setAdapter(new GridViewAdapter(groupPosition));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The group key is read again at click time. With 5 brands the grid has 6
					// cells, and the padding cell is position 5, which equals brands.size().
					String key = indexs.get(groupPosition);
					ArrayList<Brand> brands = brandMap.get(key);
					// 点击补位的空白格时不跳转
					if (position != brands.size()) {
						Bundle bundle = new Bundle();
						bundle.putString("typeId", typeId);
						bundle.putBoolean("isUltrabookCategory", isUltrabookCategory);
						bundle.putString("brandId", brands.get(position).getId());
						IntentUtils.startActivity(OnlineBrandCategoryActivity.this, OnlineProductListViewActivity.class, bundle);
					}
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// One child per group: the grid that holds all of that group's brands.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return brandMap.get(indexs.get(groupPosition));
		}

		@Override
		public int getGroupCount() {
			return indexs.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Builds a new TextView on every call and ignores convertView. Only the first header
			// of each kind is visible. With a recommended section and letter sections A and B,
			// group 0 reads 推荐品牌, group 1 (A) reads 所有品牌 and group 2 is GONE. Without a
			// recommended section, group 0 reads 所有品牌 and the rest are hidden.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(OnlineBrandCategoryActivity.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			if (noTuijian) {
				if (groupPosition == 0) {
					textView.setText("所有品牌");
					textView.setTextSize(20);
					textView.setPadding(10, 20, 0, 10);
				} else {
					textView.setText("");
					textView.setVisibility(View.GONE);
					textView.setTextSize(14);
					textView.setPadding(10, 5, 0, 0);
				}
			} else {
				if (groupPosition == 0) {
					textView.setText("推荐品牌");
					textView.setTextSize(20);
					textView.setPadding(10, 20, 0, 10);
				} else if (groupPosition == 1) {
					textView.setText("所有品牌");
					textView.setTextSize(20);
					textView.setPadding(10, 20, 0, 10);
				} else {
					textView.setText("");
					textView.setVisibility(View.GONE);
					textView.setTextSize(14);
					textView.setPadding(10, 5, 0, 0);
				}
			}

			textView.setTextColor(Color.rgb(0x65, 0x6E, 0x7D));
			return textView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * 通过分类id制定品牌列表并赋值
	 */
	private void downJson() {
		// Must run after getBunddleData has set typeId. The reply, or a failure, arrives at
		// getBrandHandler.
		String url = "http://mrobot.example/v3/product/brand/" + typeId;
		AsyncDownloadUtils.getJson(this, url, new CacheParams(1, 3600, false), getBrandHandler);
	}

	/**
	 * The inflater is set here because both adapters inflate rows with it; this must run before
	 * the list can draw.
	 */
	private void getBunddleData() {
		Bundle extras = getIntent().getExtras();
		typeId = extras.getString("typeId");
		isUltrabookCategory = extras.getBoolean("isUltrabookCategory");
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void initView() {
		rightBtn = (FrameLayout) findViewById(R.id.app_right_btn_layout);
		tittle = (TextView) findViewById(R.id.app_page_tittle);
		tittle.setText("品牌列表");
		rightBtn.setVisibility(View.VISIBLE);
		alphabetListView = (AlphabetListView) findViewById(R.id.online_brand_list);
		alphabetListView.setTextSize(11);
		brandListView = (ExpandableListView) findViewById(R.id.expandableListView);
		progressBar = (ProgressBar) findViewById(R.id.brand_progress);
		// Removes the default expand arrow, since groups are kept open.
		brandListView.setGroupIndicator(null);
		brandAdapter = new ExpandableAdapter();
		brandListView.setAdapter(brandAdapter);
		// Returning true consumes every group click, so no group can be collapsed after
		// postDownSuccess expands it.
		brandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		// Only typeId is passed to the selection screen, not the ultrabook flag.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("typeId", typeId);
				IntentUtils.startActivity(OnlineBrandCategoryActivity.this, OnlineProductSelectActivity.class, bundle);
			}
		});
	}

	private AsyncDownloadUtils.JsonHttpHandler getBrandHandler = new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			// A null response skips parsing but still reaches postDownSuccess, which then finds
			// brandMap empty.
			try {
				if (response != null) {
					parseJSON(response);
				}
				postDownSuccess();

			} catch (JSONException e) {
				SimpleToast.showLoadFailure(OnlineBrandCategoryActivity.this);
			}
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			// On network failure the list stays empty and only the spinner is hidden.
			progressBar.setVisibility(View.GONE);
			SimpleToast.showNetworkException(OnlineBrandCategoryActivity.this);
		}
	};

	/**
	 * 解析品牌联网JSON并存入集合
	 * 
	 * @param response
	 */
	private void parseJSON(JSONObject response) throws JSONException {
		// The recommended section is parsed first so that, when present, it becomes group 0, which
		// getGroupView and GridViewAdapter both rely on. noTuijian is set when that section is
		// missing or has no brands. A repeated index key overwrites the earlier list in brandMap
		// but appears twice in indexs, so both groups show the later list.
		String keyIndex;
		JSONObject jsonObject = null;
		jsonObject = response.optJSONObject("partition");

		// 推荐品牌的解析
		JSONObject personObject = jsonObject.optJSONObject("recommondBrands");
		// optJSONObject and optJSONArray return null when a key is absent, which this guard and
		// the check below turn into noTuijian.
		JSONArray recommondBrand = personObject == null ? null : personObject.optJSONArray("brands");

		if (null != recommondBrand) {
			keyIndex = personObject.optString("index");
			String logo;
			String id;
			String name;
			int leg = recommondBrand.length();
			ArrayList<Brand> brandList = new ArrayList<Brand>();
			for (int i = 0; i < leg; i++) {
				JSONObject brandMag = (JSONObject) recommondBrand.get(i);
				id = brandMag.optString("id");
				logo = brandMag.optString("logo");
				name = brandMag.optString("name");
				Brand brand = new Brand();
				brand.setId(id);
				// For recommended brands the logo URL is stored in the letter field;
				// GridViewAdapter.getView reads it back from there as the image URL.
				brand.setLetter(logo);
				brand.setName(name);
				brand.setTuiJian(true);
				brandList.add(brand);
			}
			// An empty recommended array is treated like a missing one, so no empty group 0 is
			// added.
			if (brandList.size() > 0) {
				indexs.add(keyIndex);
				brandMap.put(keyIndex, brandList);
			} else {
				noTuijian = true;
			}
		} else {
			noTuijian = true;
		}
		// 普通品牌的解析
		JSONObject norBrandObject = jsonObject.optJSONObject("totalBrands");
		JSONArray partition = norBrandObject.optJSONArray("sections");
		int partitionLeg = partition.length();
		for (int i = 0; i < partitionLeg; i++) {
			ArrayList<Brand> brandList = new ArrayList<Brand>();
			JSONObject personObject1 = (JSONObject) partition.get(i);
			JSONArray brands = personObject1.optJSONArray("brands");
			keyIndex = personObject1.optString("index");
			// The key is added even when the section has no brands, which gives a group with an
			// empty grid.
			indexs.add(keyIndex);
			int brandsLeg = brands.length();
			for (int j = 0; j < brandsLeg; j++) {
				JSONObject brandMag = (JSONObject) brands.get(j);
				Brand brand = null;
				brand = new Brand();
				String id = brandMag.optString("id");
				String logo = brandMag.optString("letter");
				String name = brandMag.optString("name");
				brand.setId(id);
				brand.setLetter(logo);
				brand.setName(name);
				brandList.add(brand);
			}
			brandMap.put(keyIndex, brandList);
		}
	}

	/**
	 * 获得联网数据后进行布局
	 */
	private void postDownSuccess() {
		// The spinner is hidden on both outcomes. An empty map shows a toast, except for ultrabook
		// categories.
		progressBar.setVisibility(View.GONE);
		if (brandMap.isEmpty()) {
			if (!isUltrabookCategory)
				SimpleToast.show(OnlineBrandCategoryActivity.this, "没有品牌", Toast.LENGTH_SHORT);
		} else {
			alphabetListView.setAdapter(brandListView, brandAdapter, positionListener, indexs);
			brandAdapter.notifyDataSetChanged();
			// Expands every group so each grid is visible; together with the consumed group clicks
			// they stay expanded.
			for (int i = 0; i < indexs.size(); i++) {
				brandListView.expandGroup(i);
			}
			if (isUltrabookCategory) {
			}
		}
	}

	/**
	 * The order matters: extras and inflater first, then views and adapter, then the request whose
	 * handler uses them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_brand_category_activity);
		getBunddleData();
		initView();
		downJson();
	}

	/**
	 * Fills one group's grid. pos is the group position into indexs, and an odd brand count is
	 * padded with one blank cell so the two-column rows stay even.
	 */
	class GridViewAdapter extends BaseAdapter {

		private boolean isChange = false;

		private int pos;
		private int size;

		public GridViewAdapter(int pos) {
			this.pos = pos;
			imageUtil = AsynLoadImageUtils.getInstance();
			buildParams = new AsynLoadImageUtils.BuildParams();
			buildParams.setCache(true);
		}

		@Override
		public int getCount() {
			// For example, 7 brands give 8 cells, isChange becomes true and size becomes 8, so
			// getView treats position 7 as the blank cell. size is only set here, so getView
			// depends on getCount having run.
			int leg = brandMap.get(indexs.get(pos)).size();
			// 品牌数为奇数时补一个空白格
			if (leg % 2 != 0) {
				leg++;
				isChange = true;
			}
			size = leg;
			return leg;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private AsynLoadImageUtils imageUtil = null;
		private AsynLoadImageUtils.BuildParams buildParams = null;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.online_brand_gridview_item, null);
				holder.brandLogo = (ImageView) convertView.findViewById(R.id.item_image);
				holder.brandName = (TextView) convertView.findViewById(R.id.item_text);
				holder.brandIndex = (TextView) convertView.findViewById(R.id.item_index);
				holder.layoutView = (RelativeLayout) convertView.findViewById(R.id.relative_layout_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The white background is reset on every bind, including the blank cell.
			holder.layoutView.setBackgroundColor(Color.parseColor("#ffffff"));
			// The padding cell returns before any brand lookup, which would otherwise index past
			// the list.
			if ((position == size - 1) && isChange) {
				return convertView;
			}

			Brand brand = brandMap.get(indexs.get(pos)).get(position);
			// Logos appear only in the recommended group. The placeholder is shown first, and the
			// URL is set as the view tag before the asynchronous load.
			if ((pos == 0) && !noTuijian) {
				String url = brand.getLetter();
				holder.brandLogo.setImageResource(R.drawable.app_thumb_default_80_60);
				if (url != null) {
					holder.brandLogo.setTag(url);
					imageUtil.loadImage(OnlineBrandCategoryActivity.this, url, holder.brandLogo, buildParams);
				}
				holder.brandLogo.setVisibility(View.VISIBLE);
				holder.brandIndex.setVisibility(View.GONE);
			} else {
				holder.brandLogo.setVisibility(View.GONE);
				holder.brandIndex.setVisibility(View.VISIBLE);
			}
			holder.brandIndex.setText(indexs.get(pos));
			holder.brandName.setText(brand.getName());
			return convertView;
		}

	}

	class ViewHolder {
		private RelativeLayout layoutView;
		private ImageView brandLogo;
		private TextView brandIndex;
		private TextView brandName;
	}

	private AlphabetListView.AlphabetPositionListener positionListener = new AlphabetListView.AlphabetPositionListener() {
		@Override
		public int getPosition(String value) {
			// Maps a side-bar letter to its group position by linear search in indexs. It returns
			// -1 when the list is empty or the letter has no group.
			if (indexs == null || indexs.size() == 0) {
				return -1;
			}
			int indexSize = indexs.size();
			for (int i = 0; i < indexSize; i++) {
				if (indexs.get(i).equals(value)) {
					return i;
				}
			}
			return -1;
		}
	};

}
