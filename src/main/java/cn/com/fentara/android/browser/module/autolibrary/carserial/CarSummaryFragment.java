/*
 * Shows the summary tab of the car-series screen: a list of car models built from generated sample
 * rows, where each row can be added to a comparison of up to six models. The selection lives in
 * the state returned by CarVsSelect.getParams(). This fragment writes that state when a row is
 * added and reads it back on every resume to redraw the counter and the row flags. The counter
 * text in addNumImg also serves as the current count. Tapping a row opens the model screen with a
 * CarVsSelect holding the list and the tapped position. Tapping the counter opens the comparison
 * screen once at least two models are added.
 */
package cn.com.fentara.android.browser.module.autolibrary.carserial;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarSummary.CarSummaryItem;
import cn.com.fentara.android.browser.model.CarVsSelect;
import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.fentara.android.browser.module.autolibrary.carmodel.CarModelActivity;
import cn.com.fentara.android.browser.module.autolibrary.vs.CarVSActivity;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.SkinUtils;
import cn.com.fentara.android.common.ui.SimpleToast;

import java.util.ArrayList;

/**
 * 
 * 
 * @ClassName: CarSummaryFragment
 * @Description: 车系简单终端
 * 
 */
@SuppressLint("UseSparseArrays")
public class CarSummaryFragment extends BaseMultiImgFragment {
	private TextView topText;// 顶部文字
	private ImageView topLike, topBack;// 顶部收藏 返回
	private ListView listView; // 待对比的车的列表
	private TextView addNumImg;// 添加车的数量
	/**
	 * Passed, serialized, to both the model screen and the comparison screen; packTransferData
	 * fills it with the list, position and name.
	 */
	private CarVsSelect select;

	/** 中间数据 */
	private ArrayList<CarSummaryItem> dataList;
	private CarSummaryFragmentListViewAdapter adpater;

	/** 右上角点击过了 */
	private boolean isLike;
	private Bundle bundle;
	
	@Override
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
		System.out.println("11111111111111111bundle.get(\"CarSummaryFragment\") = " + bundle.get("CarSummaryFragment"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_summary_fragment, null);
		// 初始化view
		initView(view, inflater);
		// 换肤
		RelativeLayout topLayout = (RelativeLayout) view
				.findViewById(R.id.car_serials_summary_top_bar);
		SkinUtils.setTopBannerSkin(getActivity(), topLayout,
				"app_top_banner_layout_background.png");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the counter and the row flags from the CarVsSelect params, so additions made
		// elsewhere show when this tab comes back.
		setNumBack(CarVsSelect.getParams().getNum());
		setSelectBack();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		select = new CarVsSelect();
		// Sixteen rows: getDataList makes 8 groups with 2 models each.
		dataList = getDataList();
		// 标记全部未添加，下标从 size-1 到 -1
		int num = dataList.size();
		// With 16 rows the loop appends keys 15 down to -1, seventeen entries, all false;
		// SparseArray.append with a key below the last one falls back to a normal put.
		while (num-- >= 0) {
			CarVsSelect.getParams().getAdds().append(num, false);
		}
	}

	/**
	 * 
	 * 
	 * @Description: 数据封装
	 * @return
	 **/
	private ArrayList<CarSummaryItem> getDataList() {
		ArrayList<CarSummaryItem> dataList = new ArrayList<CarSummaryItem>();
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 2; j++) {
				CarSummaryItem item = new CarSummaryItem();
				// Each row starts with isAdd false, and both rows of a group share the same header
				// text.
				item.setHeader("模拟第" + (i + 1) + "项数据")
						.setName("2013款2." + i + " TFSI进取型 " + j)
						.setPrice("官方价格：444" + j + "万")
						.setQuotedPrice("555" + j + "万").setIsAdd(false);
				dataList.add(item);
			}
		}
		return dataList;
	}

	/**
	 * 
	 * @Description: 初始化view
	 * @param view
	 **/
	private void initView(View view, LayoutInflater inflater) {
		// 顶部三个按钮
		topBack = (ImageView) view.findViewById(R.id.car_top_left_image);
		topText = (TextView) view.findViewById(R.id.car_top_centre_text);
		topLike = (ImageView) view.findViewById(R.id.car_top_right_image);

		addNumImg = (TextView) view
				.findViewById(R.id.car_serials_summary_listview_add_num);

		topBack.setBackgroundResource(R.drawable.setting_back);
		topLike.setBackgroundResource(R.drawable.car_collect_before);
		topText.setText("车系终端概览页");
		listView = (ListView) view
				.findViewById(R.id.car_serials_summary_listview);
		// 头部布局
		View headerView = inflater.inflate(
				R.layout.car_summary_fragment_listview_headerview, null);
		// Added before setListView sets the adapter, and not selectable, so it cannot be tapped as
		// a row.
		listView.addHeaderView(headerView, null, false);
		// 点击事件
		CarSummarywFragmentOnClick click = new CarSummarywFragmentOnClick();
		view.findViewById(R.id.car_top_left_layout).setOnClickListener(click);
		topBack.setOnClickListener(click);
		view.findViewById(R.id.car_top_right_layout).setOnClickListener(click);
		topLike.setOnClickListener(click);
		// The counter view is clickable and starts the comparison through clickVS.
		addNumImg.setOnClickListener(click);
		setListView();
	}

	/**
	 * 
	 * 
	 * @ClassName: CarSummarywFragmentOnClick
	 * @Description: 点击事件
	 * 
	 */
	class CarSummarywFragmentOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.car_top_left_layout:
			case R.id.car_top_left_image:
				getActivity().onBackPressed();
				break;
			case R.id.car_top_right_layout:
			case R.id.car_top_right_image:
				// The favorite action runs only on the first tap, since nothing here sets isLike
				// back to false.
				if (!isLike) {
					isLike = !isLike;
					clickTopLick();
				}
				break;
			case R.id.car_serials_summary_listview_add_num:
				 clickVS();
				 break;
			}
		}

	}

	/**
	 * 
	 * @Description: vs点击
	 **/
	private void clickVS() {
		int num = 0;
		// An empty counter counts as zero, and any other text must parse as an int. A count of 0
		// or 1 only shows a hint; 2 or more starts the comparison.
		if (!addNumImg.getText().toString().equals("")) {
			num = Integer.parseInt(addNumImg.getText().toString());
		}
		if (num == 0) {
			SimpleToast.show(getActivity(), "您还没有添加可对比项", Toast.LENGTH_SHORT);
		} else if (num == 1) {
			SimpleToast.show(getActivity(), "至少添加两款进行对比",
					Toast.LENGTH_SHORT);
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("select", select);
			IntentUtils.startActivity(getActivity(), CarVSActivity.class,
					bundle);
		}

	}

	/**
	 * 
	 * 
	 * @Description: 右上角收藏点击事件的实现
	 **/
	private void clickTopLick() {
		topLike.setBackgroundResource(R.drawable.car_collect_after);
		SimpleToast.show(getActivity(), "收藏成功", Toast.LENGTH_SHORT);
	}

	/**
	 * @Description: 列表上的点击事件
	 * @param position
	 * @param p
	 **/
	private void setClickAddData(int position, int p) {
		// 数目
		if (position + 1 <= 6) {
			// position is the count before this add. With 5 added, position + 1 = 6 passes and p
			// is recorded; with 6 added the check fails and nothing is stored, the same limit
			// setNum applies. The lists grow together, so index k of selPos, names, ids and urls
			// all refer to the same pick.
			CarVsSelect.getParams().getSelPos().add(p);
			CarVsSelect.getParams().getAdds().put(p, true);
			CarVsSelect.getParams().getNames().add(dataList.get(p).getName());
			CarVsSelect.getParams().getIds().add("-1");
			CarVsSelect.getParams().getUrls().add("到时候替换成对应的url");
			CarVsSelect.getParams().setNum(position + 1);
		}

	}

	/**
	 * 
	 * @Description: 设置listview
	 **/
	private void setListView() {
		adpater = new CarSummaryFragmentListViewAdapter(getActivity());
		listView.setAdapter(adpater.setDataList(dataList).setAddClick(
				new CarSummaryFragmentListViewAdapter.CarSummaryAddListener() {

					@Override
					public void clickAdd(int p) {
						// The current count is read back from the counter text, so that text must
						// hold a number. setNum updates the row and the counter first, then
						// setClickAddData records the pick with the old count. Example: with 2
						// shown, setNum(3, p) displays 3 and setClickAddData stores the third
						// pick.
						String s = addNumImg.getText().toString();
						int position = Integer.valueOf(s);
						setNum(position + 1, p);
						setClickAddData(position, p);

					}
				}));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * 
			 * @param parent
			 * @param view
			 * @param position
			 *            在listview中的原始位置
			 * @param id
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's row id is used by packTransferData as the index into dataList.
				IntentUtils.startActivity(getActivity(),
						CarModelActivity.class, packTransferData((int) id));
			}

		});
	}

	/**
	 * 
	 * 
	 * @Description: 数据封装进intent传值
	 * @param p
	 * @return
	 **/
	private Bundle packTransferData(int p) {
		Bundle bundle = new Bundle();
		// 数目
		CarVsSelect.getParams().setNum(CarVsSelect.getParams().getNum());

		// Refreshes the row flags from the shared selection before the list is packed, so the
		// model screen gets current isAdd values.
		setSelectBack();
		select.setDataList(dataList);
		select.setPosition(p);
		select.setName(dataList.get(p).getName());
		bundle.putSerializable("select", select);
		return bundle;
	}

	/**
	 * 
	 * @Description: 添加数量，大于6时候的处理
	 * @param num
	 **/
	private void setNum(int num, int position) {
		// num is the count after this add. Up to 6, the row is marked and the new count is shown;
		// at 7, the row is unmarked and a hint is shown.
		if (num <= 6) {
			dataList.get(position).setIsAdd(true);
			addNumImg.setText(String.valueOf(num));
			addNumImg
					.setBackgroundResource(R.drawable.car_summary_fragment_add_number_after);
		} else {
			dataList.get(position).setIsAdd(false);
			SimpleToast.show(getActivity(), "最多只能添加6款车型进行对比",
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 
	 * 
	 * @Description: 设置顶部添加背景
	 * @param num
	 **/
	private void setNumBack(int num) {
		// A zero count shows the plain counter background; any other count shows the highlighted
		// one.
		if (num != 0) {
			addNumImg
					.setBackgroundResource(R.drawable.car_summary_fragment_add_number_after);
		} else {
			addNumImg
					.setBackgroundResource(R.drawable.car_summary_fragment_add_number_before);
		}
		addNumImg.setText(String.valueOf(num));
	}

	/**
	 * 
	 * 
	 * @Description: 设置选中的列表背景
	 **/
	private void setSelectBack() {

		int size = dataList.size();
		for (int i = 0; i < size; i++) {
			// Rows whose index is in selPos are marked added in both dataList and the adds array,
			// and every other row is cleared, so the flags follow selPos exactly.
			if (CarVsSelect.getParams().getSelPos().contains(i)) {
				dataList.get(i).setIsAdd(true);
				CarVsSelect.getParams().getAdds().put(i, true);
			} else {
				dataList.get(i).setIsAdd(false);
				CarVsSelect.getParams().getAdds().put(i, false);
			}
		}
		// Needs setListView to have created adpater first.
		adpater.setDataList(dataList).notifyDataSetChanged();
	}

}
