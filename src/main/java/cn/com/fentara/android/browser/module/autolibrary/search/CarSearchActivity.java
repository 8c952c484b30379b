/*
 * Search screen that filters the shared AutoLibraryMainFragment.searchList of car brands as the
 * user types. The text watcher stores the live input and rebuilds the list, which shows either the
 * matches or a single "no match" row. Pressing Enter or tapping a row runs the same match on a
 * string. It then opens CarSearchResultActivity with the ids it found and the keyword.
 */
package cn.com.fentara.android.browser.module.autolibrary.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarBrand;
import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.fentara.android.browser.module.autolibrary.AutoLibraryMainFragment;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.SoftInputUtils;
import cn.com.fentara.android.common.ui.SoftinputEnterKeyListener;

import java.util.ArrayList;

public class CarSearchActivity extends BaseMultiImgActivity {

	private ImageView cancel;
	private EditText searchInput;
	private ListView listView;
	private CarSearchActivityListViewAdapter adapter;
	/**
	 * Null until the first edit; after that it is the field's live Editable, so it shows the
	 * current text.
	 */
	private Editable tempInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_search_activity);
		initView();
		// Attached after initView, because the watcher uses the adapter created there.
		searchInput.addTextChangedListener(watcher);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//初始化输入值
		searchInput.setText("");
	}
	
	private void initView() {
		cancel = (ImageView) findViewById(R.id.car_search_cancle);
		searchInput = (EditText) findViewById(R.id.car_search_input_edit);
		listView = (ListView) findViewById(R.id.car_search_listview);
		FrameLayout back = (FrameLayout) findViewById(R.id.car_search_back);
		TextView backText = (TextView) findViewById(R.id.car_search_back_text);
		adapter = new CarSearchActivityListViewAdapter(this);
		listView.setAdapter(adapter);
		CarSearchOnClickListener listener = new CarSearchOnClickListener();
		cancel.setOnClickListener(listener);
		back.setOnClickListener(listener);
		backText.setOnClickListener(listener);
		setOther();

	}

	private class CarSearchOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewid = v.getId();
			if (viewid == R.id.car_search_cancle) {
				// 点击清空
				searchInput.setText("");
			} else if (viewid == R.id.car_search_back || viewid==R.id.car_search_back_text) {
				// 点击返回
				SoftInputUtils.closedSoftInput(CarSearchActivity.this);
				onBackPressed();
			}
		}
	}

	private void setOther(){
		// 监听键盘回车。
		searchInput
				.setOnKeyListener(new SoftinputEnterKeyListener() {
					@Override
					public void excute() {
						// If nothing was typed, the search uses "": that finds no matches, so the
						// ids array and the keyword are both empty.
						if (tempInput == null) {// 直接输入回车
							setSkip("");
						}else{//模糊匹配之后
							setSkip(tempInput.toString());
						}
					}
				});
		// 监听ListView的滚动，隐藏软键盘
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change in scroll state closes the keyboard.
				SoftInputUtils.closedSoftInput(CarSearchActivity.this);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		//项目点击跳转事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setSkip(((CarBrand.CarBrandB)adapter.getItem(position)).getName());
			}
		});
	}
	
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			tempInput = s;
			// An empty input yields no matches. setAdapterDataList then adds the placeholder row,
			// but the line below replaces the list with null, so nothing is shown.
			setAdapterDataList(getDataList(s.toString()));// 设置数据源
			// 输入长度为0的时候
			if (s.length()==0) {
				adapter.setDataList(null);
			}
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * 查询数据
	 */
	private ArrayList<CarBrand.CarBrandB> getDataList(String input) {
		int len = AutoLibraryMainFragment.searchList.size();
		ArrayList<CarBrand.CarBrandB> al = new ArrayList<CarBrand.CarBrandB>();
		// A single character above 255, such as a Chinese character, must appear in the name
		// (case-sensitive). A lower character is matched case-insensitively against the brand
		// letter, so "b" finds brands lettered "B". Longer input must appear in the name, ignoring
		// case. An empty input matches nothing.
		if (input.length() == 1) {
			char temp = input.charAt(0);
			if (temp > 255) {
				for (int i = 0; i < len; i++) {
					if (AutoLibraryMainFragment.searchList.get(i).getName()
							.indexOf(input) != -1) {
						al.add(AutoLibraryMainFragment.searchList.get(i));
					}
				}
			} else {
				for (int i = 0; i < len; i++) {
					if (AutoLibraryMainFragment.searchList.get(i).getLetter()
							.toUpperCase().equals(input.toUpperCase())) {
						al.add(AutoLibraryMainFragment.searchList.get(i));
					}
				}
			}
		} else if (input.length() > 1) {
			al.clear();
			for (int i = 0; i < len; i++) {
				if (AutoLibraryMainFragment.searchList.get(i).getName()
						.toUpperCase().indexOf(input.toUpperCase()) != -1) {
					al.add(AutoLibraryMainFragment.searchList.get(i));
				}
			}
		}
		return al;
	}
	
	/**
	 * 设置列表的数据源
	 * @param al 搜索结果列表
	 */
	private void setAdapterDataList(ArrayList<CarBrand.CarBrandB> al){
		// The placeholder row has only a name set, so it shows as a message in the list.
		if (al.size() > 0) {
			adapter.setDataList(al);
		} else {// 无匹配的数据时
			al.add(new CarBrand.CarBrandB().setName("亲，没有匹配内容！"));
			adapter.setDataList(al);
		}
	}
	
	/**
	 * 获得id数组，并且封装成bundle启动搜索结果界面
	 * @param input是用户点击的列表项或者模糊匹配的字符串
	 */
	private void setSkip(String input){
		Bundle param = new Bundle();
		// The matches are worked out again from the given string rather than taken from the
		// adapter. The ids keep the searchList order.
		String[] printIds = getIds(getDataList(input));
		param.putStringArray("ids", printIds);
		// The keyword is the given string, unless nothing was ever typed, in which case it is
		// empty.
		param.putString("keyword", tempInput==null?"":input);
		IntentUtils
			.startActivity(CarSearchActivity.this, CarSearchResultActivity.class, param);
	}
	
	private String[] getIds(ArrayList<CarBrand.CarBrandB> list){
		int len = list.size();
		// One id per match, in the same order; an empty list gives an empty array.
		String[] ret = new String[len];
		for (int i = 0; i < len; i++) {
			ret[i] = list.get(i).getId();
		}
		return ret;
	}
	
}
