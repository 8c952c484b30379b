/*
 * Shows the car series found by a search: the keyword and an array of brand ids arrive as intent
 * extras, one JSON request is sent per id, and each successful reply is flattened into one shared
 * row list that the adapter draws. When there are no ids, or the replies hold no series, a single
 * message row with count -1 takes the place of results, and both the item click handler and the
 * adapter treat that row specially. A failed request clears the list and shows a reload panel, and
 * tapping it reruns the whole load from the intent extras. intview must run before setDisplayData,
 * because packList and the callbacks use the adapter, progress bar and reload views that it binds.
 */
package cn.com.fentara.android.browser.module.autolibrary.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarBrandDetail;
import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.fentara.android.browser.module.autolibrary.CarService;
import cn.com.fentara.android.browser.module.autolibrary.carserial.CarSerialActivity;
import cn.com.fentara.android.browser.module.autolibrary.carserial.MainTabActivity;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.SkinUtils;
import cn.com.fentara.android.framework.http.client.CacheParams;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 查询后跳转至此页面，负责显示查询结果
 * 
 */
public class CarSearchResultActivity extends BaseMultiImgActivity
{
	
	private ImageView reLoad;
	private LinearLayout reLoadLayout;
	private ImageView topBack;
	private TextView topText;
	private ListView listView;
	private ProgressBar progressBar;
	/**
	 * False until the first reload; once set, later request failures skip the base handler's
	 * onFailure and only show the reload panel.
	 */
	private boolean toast;
	/**
	 * One list shared by reference with the adapter; each successful reply appends to it, so with
	 * several ids the rows of all brands pile up in the order the replies arrive.
	 */
	private ArrayList<CarBrandDetail.CarBrandDetailB> dataList;
	private CarSearchResultActivityListViewAdapter adapter;
	private String keyword;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_search_result_activity);
		// Views and the adapter are bound first, because setDisplayData may fill the adapter and
		// hide the progress bar straight away.
		intview();
		
		Intent intent = this.getIntent();
		
		// Read before setDisplayData, because the no-result message text embeds the keyword.
		this.keyword = intent.getStringExtra("keyword");
		
		setDisplayData();
		
		// 换肤设置
		RelativeLayout topBannerLayout = (RelativeLayout)this.findViewById(R.id.car_search_result_activity_top_bar);
		SkinUtils.setTopBannerSkin(this.getApplication(), topBannerLayout,
				"app_top_banner_layout_background.png");
		
	}
	
	/**
	 * 初始化view
	 */
	private void intview()
	{
		topBack = (ImageView)this.findViewById(R.id.car_top_left_image);
		topText = (TextView)this.findViewById(R.id.car_top_centre_text);
		
		// 右边的按钮背景设为透明
		findViewById(R.id.car_top_right_layout).setBackgroundResource(
				R.drawable.app_right_btn_transparent_background);
		
		topBack.setBackgroundResource(R.drawable.setting_back);
		topText.setText("搜索结果");
		
		this.listView = (ListView)this.findViewById(R.id.car_search_result_activity_listview);
		this.progressBar = (ProgressBar)this.findViewById(R.id.car_search_result_activity_progressbar);
		
		this.adapter = new CarSearchResultActivityListViewAdapter(this);
		// Placeholder the shared fetcher shows while a row's photo loads; the adapter also sets
		// the same drawable before each load.
		super.imageFetcher.setLoadingImage(R.drawable.app_thumb_default_80_60);
		this.adapter.setImageFetcher(super.imageFetcher);
		this.listView.setAdapter(adapter);
		
		CarSearchResultActivityOnClick onClick = new CarSearchResultActivityOnClick();
		this.reLoadLayout = (LinearLayout)this.findViewById(R.id.car_search_result_activity_no_data);
		this.reLoad = (ImageView)this.findViewById(R.id.app_exception_reload);
		findViewById(R.id.car_top_left_layout).setOnClickListener(onClick);
		topBack.setOnClickListener(onClick);
		reLoad.setOnClickListener(onClick);
		reLoadLayout.setOnClickListener(onClick);
		
		this.listView.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The message row (count -1) stands for no series, so a tap on it opens nothing.
				if (dataList.get(position).getCount() == -1)
				{
					return;
				}
				// One bundle holds three nested bundles under keys "0" to "2", each mapping a
				// fragment name to its number; the same bundle goes to MainTabActivity through its
				// static setter and is passed to IntentUtils.startActivity for CarSerialActivity.
				Bundle bundle = new Bundle();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("CarSummaryFragment", 1);
				Bundle bundle2 = new Bundle();
				bundle2.putInt("CarDealerFragment", 2);
				Bundle bundle3 = new Bundle();
				bundle3.putInt("CarArticleFragment", 3);
				
				bundle.putBundle("0", bundle1);
				bundle.putBundle("1", bundle2);
				bundle.putBundle("2", bundle3);
				MainTabActivity.setParams(bundle);
				
				IntentUtils.startActivity(CarSearchResultActivity.this, CarSerialActivity.class,
						bundle);
			}
		});
	}
	
	/**
	 *设置显示的数据，传递过来的数据有ids数组。
	 */
	private void setDisplayData()
	{
		// A missing extra is treated as an empty array, so packList takes its no-result branch
		// instead of failing on null.
		String[] ids = this.getIntent().getStringArrayExtra("ids");
		if (ids != null)
		{
			packList(ids);
		}
		else
		{
			packList(new String[] {});
		}
	}
	
	/**
	 *组装数据
	 */
	private void packList(String[] ids)
	{
		int idLength = ids.length;
		// A fresh list is made on every call, reloads included, so rows from before a reload are
		// dropped; the adapter receives it only when rows are set.
		dataList = new ArrayList<CarBrandDetail.CarBrandDetailB>();
		if (idLength > 0)
		{
			for (int i = 0; i < idLength; i++)
			{
				// One request per id, each run asynchronously, so every reply reaches loadSuccess
				// or loadFailure on its own.
				this.loadData("http://api.autoprice.example/v3/price/getSerialListByBrandId/" + ids[i]);
			}
		}
		// 没有ids时显示没有数据。
		else if (idLength == 0)
		{
			
			// No request is sent in this branch, so the message row is pushed to the adapter and
			// the progress bar is hidden here directly.
			this.setWhenNoData("亲，没有找到和\"" + this.keyword + "\"相符的车系");
			adapter.setDataList(this.dataList);
			adapter.notifyDataSetChanged();
			progressBar.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 没有数据的情况下，人为的加入一条信息
	 */
	private void setWhenNoData(String info)
	{
		CarBrandDetail.CarBrandDetailB carBrandDetailB = new CarBrandDetail.CarBrandDetailB();
		// Count -1 marks the row as a message; the adapter hides its image, kind and price views,
		// and the item click ignores it.
		carBrandDetailB.setCount(-1).setId(0).setKind("").setName(info);
		
		this.dataList.add(carBrandDetailB);
	}
	
	/**
	 * 加载数据
	 */
	public void loadData(String jsonUrl)
	{
		
		// Every request uses the same handler, so all replies feed the one dataList.
		AsyncDownloadUtils.getJson(this, jsonUrl, new CacheParams(2, 3600, true), jsonHttoHandler);
		
	}
	
	/**
	 * json http回调
	 */
	private AsyncDownloadUtils.JsonHttpHandler jsonHttoHandler = new AsyncDownloadUtils.JsonHttpHandler()
	{
		@Override
		public void onFailure(Context context, Throwable error, String content)
		{
			
			loadFailure();
			if (!toast)
			{
				super.onFailure(context, error, content);
			}
			
		}
		
		@Override
		public void onSuccess(int statusCode, JSONObject json)
		{
			
			loadSuccess(json);
		}
	};
	
	/**
	 * 加载失败时调用的方法
	 */
	private void loadFailure()
	{
		
		// With several ids, one failed request also clears rows already added by other replies,
		// and the reload panel then covers the whole list.
		if (dataList != null)
		{
			dataList.clear();
			adapter.notifyDataSetChanged();
		}
		reLoadLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 成功的方法
	 */
	private void loadSuccess(JSONObject json)
	{
		// If parsing yields null, setDataList leaves the list untouched, but the progress bar and
		// reload panel are still hidden.
		CarBrandDetail carBrandDetail = CarService.getCarBrandDetailJsonData(json);
		
		setDataList(carBrandDetail);
		progressBar.setVisibility(View.GONE);
		reLoadLayout.setVisibility(View.GONE);
		
	}
	
	/**
	 * 重新加载数据
	 */
	private void reLoadData()
	{
		
		// The flag is set before any request is sent again, so failures from this reload onward
		// skip the base handler; setDisplayData then re-sends every request from the original
		// extras.
		toast = true;
		reLoadLayout.setVisibility(View.GONE);
		dataList.clear();
		setDisplayData();
		
	}
	
	private void setDataList(CarBrandDetail carBrandDetail)
	{
		if (carBrandDetail != null)
		{
			// Appends every series of every brand in this reply to the end of dataList.
			int sizeA = carBrandDetail.getCarBrandDetailAList().size();
			for (int m = 0; m < sizeA; m++)
			{
				int sizeB = carBrandDetail.getCarBrandDetailAList().get(m).getCarBrandDetailBList().size();
				for (int i = 0; i < sizeB; i++)
				{
					
					dataList.add(carBrandDetail.getCarBrandDetailAList().get(m).getCarBrandDetailBList().get(i));
				}
			}
			// Drops a message row left by an earlier reply once real rows follow it: if brand X
			// replies with no series, the list is [msg]; if brand Y then adds 3 series, there are
			// 4 rows, the msg is removed and 3 remain. Only index 0 is checked, and a lone message
			// row (size 1) is kept.
			if (dataList.size() > 1 && dataList.get(0).getCount() == -1)
			{
				dataList.remove(0);
			}
			// A message is added only when the combined list is empty: a reply with no brands
			// gives the keyword not-found text, and brands without series give a text naming the
			// first brand.
			if (dataList.size() == 0 && sizeA == 0)
			{
				this.setWhenNoData("亲，没有找到和\"" + this.keyword + "\"相符的车系");
			}
			else if (dataList.size() == 0)
			{
				this.setWhenNoData("亲，暂时还没有关于\""
						+ carBrandDetail.getCarBrandDetailAList().get(0).getName() + "\"任何数据");
			}
			adapter.setDataList(this.dataList);
			adapter.notifyDataSetChanged();
			
		}
	}
	
	/**
	 * 内部类控件监听器
	 */
	private class CarSearchResultActivityOnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			
			// A tap on the no-data panel is forwarded to the reload image, so both end in
			// reLoadData.
			switch (view.getId())
			{
			case R.id.car_top_left_layout:
			case R.id.car_top_left_image:
				onBackPressed();
				break;
			case R.id.car_search_result_activity_no_data:
				reLoad.performClick();
				break;
			case R.id.app_exception_reload:
				reLoadData();
				break;
			default:
				break;
			}
		}
	}
	
}
