/*
 * The online library home screen shows a grid of product categories, a grid of hot keywords and a
 * search box. onCreate caches the input method service and a fixed icon list. onCreateView
 * inflates the layout, and initView wires every view before starting two loads. A background
 * thread fetches the category menu and posts it to initDataHandler, which stores it in the static
 * menuList and refreshes the category grid. A cached JSON request fills hot and refreshes the hot
 * grid. Touching the search box swaps the category grid for the hot layout and registers
 * backListener with the host, so that back hides the hot layout again.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ProductMenu;
import cn.com.fentara.android.browser.module.main.MainSlidingActivity;
import cn.com.fentara.android.browser.module.main.TopBannerFragment;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.framework.http.client.CacheParams;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnlineLibraryMainFragment extends TopBannerFragment {

	/**
	 * Returned by getSlideMenuState; nothing in this class changes it from 0.
	 */
	public static int SLIDE_MENU_STATE = 0;
	/**
	 * Source of the hot keywords fetched by getHotData.
	 */
	private String hopPostUrl = "http://api.portal.example/v3/product/hotspot/";
	private GridView gridView, hotGridView;
	/**
	 * Drawable ids filled in order by initImgData. GridViewAdapter reads this list at the same
	 * position as menuList, so icon n belongs to category n.
	 */
	private ArrayList<Integer> images;
	private GridViewAdapter productAdapter;
	private HotPostAdapter hotAdapter;
	/**
	 * Kept from onCreateView for GridViewAdapter.getView.
	 */
	private LayoutInflater inflater;
	/**
	 * Shared by all instances. It is loaded by the worker thread in initData, assigned by
	 * initDataHandler and read by GridViewAdapter, both on the UI thread.
	 */
	public volatile static List<ProductMenu> menuList = null;
	private FrameLayout searchBtn;
	private LinearLayout searchLayout, hotLayout;
	private EditText inputEdit;
	private InputMethodManager imm;
	/**
	 * Starts empty, so the hot grid shows nothing until the request succeeds. onSuccess replaces
	 * the list as a whole instead of changing it in place.
	 */
	private ArrayList<OnlineApiService.HotspotBean> hot = new ArrayList<OnlineApiService.HotspotBean>();
	private ImageView cancleImg;

	/**
	 * Only the success path is overridden here. The parsed list replaces hot, and
	 * HotPostAdapter.getCount treats a null result as zero items.
	 */
	private AsyncDownloadUtils.JsonHttpHandler getHotPostHandler = new AsyncDownloadUtils.JsonHttpHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			hot = OnlineApiService.getInstance(mainActivity)
					.productCategoryGetHotSpotBeans(json);
			hotAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Runs on the looper of the thread that constructs the fragment. A what of 0 means a non-empty
	 * list arrived. Any other value shows a load-error toast and leaves menuList as it was, so the
	 * category grid keeps its old contents or stays empty.
	 */
	private Handler initDataHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				menuList = (List<ProductMenu>) msg.obj;
				productAdapter.notifyDataSetChanged();
			} else {
				SimpleToast.show(mainActivity, "数据加载错误", Toast.LENGTH_LONG);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Registered with the host only while the hot layout is shown (showHotLayout), and removed
	 * again in hideHotLayout.
	 */
	private SlidingFragmentActivity.OnBackListener backListener = new SlidingFragmentActivity.OnBackListener() {
		@Override
		public void onBack() {
			hideHotLayout();
		}
	};
	
	/**
	 * Sizes itself from the static menuList, so it reports zero cells until initDataHandler
	 * assigns a list.
	 */
	private class GridViewAdapter extends BaseAdapter {
		public GridViewAdapter() {
		};

		@Override
		public int getCount() {
			return menuList == null ? 0 : menuList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the menu entry; callers look entries up in menuList
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A layout is inflated only when no recycled view is offered. Its child views are
			// cached in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.online_product_category_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.category_item_image);
				holder.name = (TextView) convertView
						.findViewById(R.id.category_item_name);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.information_select_city_list_item_layout);
				// Every cell is a square one third of the screen width. With integer division,
				// 1080 or 1081 px both give 360 × 360.
				int width = Env.screenWidth / 3;
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
				holder.layout.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ProductMenu menu = menuList.get(position);
			holder.name.setText(menu.getTittle());
			holder.image.setTag(images.get(position));
			holder.image.setImageResource(images.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView name;
			ImageView image;
			LinearLayout layout;
		}
	}

	/**
	 * Inflates a fresh item view on every call and ignores convertView, so hot cells are never
	 * recycled.
	 */
	class HotPostAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hot != null ? hot.size() : 0;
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
			View view = LayoutInflater.from(mainActivity).inflate(
					R.layout.information_custom_channel_grid_item, null);
			TextView productName = (TextView) view
					.findViewById(R.id.textView);
			productName.setText(hot.get(position).getTittle());
			return view;
		}
	}

	/**
	 * 产品分类点击事件
	 * @param position
	 */
	private void clickToMenu(int position) {
		Bundle bundle = new Bundle();
		bundle.putString("name", menuList.get(position).getTittle());
		bundle.putInt("position", position);
		bundle.putBoolean("isUltrabookCategory", false);
		IntentUtils.startActivity(mainActivity,
				OnlineProductItemMenuActivity.class, bundle);
	}

	private void getHotData() {
		CacheParams params = new CacheParams(1, 3600, true);
		AsyncDownloadUtils.getJson(mainActivity, hopPostUrl, params,
				getHotPostHandler);
	}

	/**
	 * Reverses showHotLayout. Clearing the back listener returns the back key to the host's
	 * default handling.
	 */
	private void hideHotLayout() {
		hotLayout.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		searchBtn.setVisibility(View.GONE);
		mainActivity.setBackListener(null);
	}

	/**
	 * Fetches the menu off the main thread and hands the result to initDataHandler in a Message. A
	 * null or empty list is sent with what 1, which shows an error instead of updating the grid.
	 */
	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The list is handed over in the message and assigned to menuList on the UI
				// thread right before the adapter is notified.
				List<ProductMenu> list = OnlineApiService.getInstance(mainActivity).getMenuList(mainActivity);
				Message msg = new Message();
				msg.obj = list;
				if(list!=null && list.size() >0){
					msg.what = 0;
				}else{
					msg.what = 1;
				} 
 				initDataHandler.sendMessage(msg); 
			}
		}).start();
	}

	/**
	 * The order matters: the entry at index n is drawn for the category at menuList index n.
	 */
	private void initImgData() {
		images = new ArrayList<Integer>();
		images.add(R.drawable.product_category_logo_mobile_default);
		images.add(R.drawable.product_category_logo_dc_default);
		images.add(R.drawable.product_category_logo_notebook_default);
		images.add(R.drawable.product_category_logo_diy_default);
		images.add(R.drawable.product_category_logo_ultrabook_default);
		images.add(R.drawable.product_category_logo_tabletpc_default);
		images.add(R.drawable.product_category_logo_electronics_default);
		images.add(R.drawable.product_category_logo_hardware_default);
		images.add(R.drawable.product_category_logo_digital_appliances_default);
		images.add(R.drawable.product_category_logo_dv_default);
		images.add(R.drawable.product_category_logo_network_equipment_default);
		images.add(R.drawable.product_category_logo_business_office_default);
	}

	/**
	 * Adapters are attached before initData and getHotData run at the end, because both load
	 * callbacks call notifyDataSetChanged on them.
	 */
	private void initView(View v) {
		initTopBannerLayout(v);
		setTopBannerTittle(R.drawable.app_online_lib_name);
		searchLayout = (LinearLayout) v
				.findViewById(R.id.online_lib_search_layout);
		searchLayout
				.setBackgroundResource(R.drawable.information_article_comment_bottom);
		inputEdit = (EditText) v.findViewById(R.id.car_search_input_edit);
		searchBtn = (FrameLayout) v.findViewById(R.id.car_search_back);
		searchBtn.setVisibility(View.GONE);
		cancleImg = (ImageView) v.findViewById(R.id.car_search_cancle);
		cancleImg.setVisibility(View.INVISIBLE);
		gridView = (GridView) v.findViewById(R.id.product_category_grid_view);
		productAdapter = new GridViewAdapter();
		gridView.setAdapter(productAdapter);
		hotLayout = (LinearLayout) v.findViewById(R.id.online_product_search_content);
		hotGridView = (GridView) v.findViewById(R.id.online_product_hot_gridview);
		hotAdapter = new HotPostAdapter();
		hotGridView.setAdapter(hotAdapter);

		// The right banner button opens the ultrabook identification screen with the alias
		// "ultrabook".
		setRightView(R.drawable.super_book_recognice, R.drawable.app_super_ben_btn_bg, 0, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("alias", "ultrabook");
						IntentUtils.startActivity(mainActivity, UltrabookIdentifyActivity.class, bundle);
					}
				});
		// Runs for every touch event, and showing the layout again changes nothing. Returning
		// false lets the EditText still take focus and open the keyboard.
		inputEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				showHotLayout();
				return false;
			}
		});
		// EditKeyListenger checks that the text is not blank and hides the keyboard and hot
		// layout; this override then searches for the text.
		inputEdit.setOnKeyListener(new EditKeyListenger() {
			@Override
			public void clientExcute() {
				String keyword = inputEdit.getText().toString();
				searchEvent(keyword);
			}
		});
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon shows only while there is text. It starts INVISIBLE and becomes
				// GONE once the text is emptied.
				if (s.length() > 0) {
					cancleImg.setVisibility(View.VISIBLE);
				} else {
					cancleImg.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clickToMenu(position);
			}
		});

		hotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same hot list that HotPostAdapter is showing.
				if (hot != null) {
					String keyword = hot.get(position).getTittle();
					searchEvent(keyword);
				}
			}
		});
		// Closes search mode: clears the text, hides the soft keyboard and restores the category
		// grid.
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputEdit.setText("");
				imm.hideSoftInputFromWindow(getCurrentFocusView(mainActivity)
						.getWindowToken(), 0);
				hideHotLayout();
			}
		});
		cancleImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputEdit.setText("");
			}
		});
		initData();
		getHotData();
	}

	/**
	 * 触发搜索事件
	 */
	private void searchEvent(String keyword) {
		if (!keyword.trim().equals("")) {
			Bundle bundle = new Bundle();
			bundle.putString("keyword", keyword);
			IntentUtils.startActivity(mainActivity,
					OnlineProductSearchResultActivity.class, bundle);
		} else {
			SimpleToast.show(mainActivity, "请输入产品名称", Toast.LENGTH_SHORT);
		}
	}

	private void showHotLayout() {
		hotLayout.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		searchBtn.setVisibility(View.VISIBLE);
		mainActivity.setBackListener(backListener);
	}

	/**
	 * The context must be an Activity; the cast fails otherwise.
	 */
	private static View getCurrentFocusView(Context context) {
		return ((Activity) context).getCurrentFocus();
	}

	/**
	 * Consumes only the ENTER release. The press, and every other key, return false and go to
	 * default handling. Blank text only shows a toast; otherwise the keyboard and hot layout are
	 * hidden before clientExcute runs.
	 */
	private abstract class EditKeyListenger implements View.OnKeyListener {

		public abstract void clientExcute();

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_UP) {
				if (!inputEdit.getText().toString().trim().equals("")) {
					imm.hideSoftInputFromWindow(
							getCurrentFocusView(mainActivity).getWindowToken(),
							0);
					hideHotLayout();
					clientExcute();
				} else {
					SimpleToast.show(mainActivity, "请输入产品名称",
							Toast.LENGTH_SHORT);
				}
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public int getSlideMenuState() {
		return SLIDE_MENU_STATE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a MainSlidingActivity, or this cast fails. The field is used by every
		// later callback.
		mainActivity = (MainSlidingActivity) getActivity();

		imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		initImgData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container, no view is built and initView never runs, so neither load starts.
		if (container == null) {
			return null;
		}
		this.inflater = inflater;
		View v = inflater.inflate(R.layout.online_library_main, container,false);
		initView(v);
		return v;
	}
}
