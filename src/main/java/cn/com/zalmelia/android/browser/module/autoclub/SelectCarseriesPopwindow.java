/*
 * Shows a full-screen popup that slides up from the bottom, with two linked wheels for picking a
 * car brand and one of its series, and reports both to a listener. The data is a forum tree read
 * from "bbs.config". Brands are the children of the root's first child, and each brand's children
 * are its series. The constructor runs initView, initData and setListener in order. The brand and
 * series name lists are shared with the wheel adapters, and a brand change rebuilds the series
 * list and selects its first entry.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.module.bbs.BBSPosthelper;
import cn.com.zalmelia.android.browser.utils.InternalConfigUtil;
import cn.com.zalmelia.android.browser.utils.SoftInputUtils;
import cn.com.zalmelia.android.common.widget.wheel.AbOnWheelChangedListener;
import cn.com.zalmelia.android.common.widget.wheel.AbStringWheelAdapter;
import cn.com.zalmelia.android.common.widget.wheel.WheelView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectCarseriesPopwindow {

	/**
	 * Cast to Activity in showAsDropDown, so callers must pass an Activity.
	 */
	private Context context;
	public View view;
	public PopupWindow popupWindow;
	private WheelView wheelViewBrand;
	private WheelView wheelviewSeries;
	private List<Forum> carBrands;
	/**
	 * Brand labels in the same order as carBrands, each taken from part of the brand's name.
	 */
	private List<String> carbrandList = new ArrayList<String>();
	private List<String> carSerialList = new ArrayList<String>();
	private Forum selectedCarbrand;
	private List<Forum> carSerials;
	private AbStringWheelAdapter carbrandAdapter;
	private AbStringWheelAdapter carseriesAdapter;
	private OnselectCarseriesListener onselectCarseriesListener;
	private Forum selectedCarSerial;
	 
	/**
	 * Handles clicks that reach the root view; without a loaded brand or a listener nothing is
	 * reported, but the popup still closes.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(selectedCarbrand!=null&&onselectCarseriesListener!=null)
				onselectCarseriesListener.onSelectComplete(selectedCarbrand, selectedCarSerial);
			dismiss();
		}
	};

	@SuppressLint("InflateParams")
	public SelectCarseriesPopwindow(Context context) {
		this.context = context;
		view = null;
		view = LayoutInflater.from(context).inflate(R.layout.popwindow_select_area_layout, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.pop_anim_bottom_up);
		initView();
		initData();
		setListener();
	}

	public void initView() {
		// The wheels are found by the area layout's province and city ids; here they hold brands
		// and series.
		wheelViewBrand = (WheelView) view.findViewById(R.id.wheelview_province);
		wheelviewSeries = (WheelView) view.findViewById(R.id.wheelview_city);
		wheelViewBrand.setCenterSelectDrawable(context.getResources().getDrawable(R.drawable.wheel_center_bg));
		wheelviewSeries.setCenterSelectDrawable(context.getResources().getDrawable(R.drawable.wheel_center_bg));
		wheelViewBrand.setDrawCenterRect(true);
		wheelviewSeries.setDrawCenterRect(true);
		wheelViewBrand.setCyclic(false);
		wheelviewSeries.setCyclic(false);
		wheelViewBrand.setCurrentItem(0);
		wheelviewSeries.setCurrentItem(0);
		wheelViewBrand.setValueTextSize(30);
		wheelviewSeries.setValueTextSize(30);
	}

	public void setListener() {
		view.setOnClickListener(onClickListener);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		initProvinceCitys();
		carbrandAdapter = new AbStringWheelAdapter(carbrandList);
		carseriesAdapter = new AbStringWheelAdapter(carSerialList);
		wheelViewBrand.setAdapter(carbrandAdapter);
		wheelviewSeries.setAdapter(carseriesAdapter);

		wheelViewBrand.addChangingListener(new AbOnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Resets the series wheel to its first row, matching refreshCitys, which selects
				// the new brand's first series.
				wheelviewSeries.setCurrentItem(0);
				refreshCitys(newValue);
				// A fresh adapter is attached so the wheel shows the refilled carSerialList.
				carseriesAdapter = new AbStringWheelAdapter(carSerialList);
				wheelviewSeries.setAdapter(carseriesAdapter);
			}
		});

		wheelviewSeries.addChangingListener(new AbOnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue indexes carSerials because carSerialList was filled from it in the same
				// order.
				selectedCarSerial = carSerials.get(newValue);
			}
		});

	}

	/**
	 * 初始化品牌,车系
	 */
	public void initProvinceCitys() {
		try {
			// Any exception while reading or walking the tree, including a missing first child, is
			// caught and printed below, leaving whatever was gathered up to that point.
			Forum mRootForum = BBSPosthelper.readForumJson(InternalConfigUtil.getJsonObjectByFile(context,"bbs.config"),
					new Forum(), BBSPosthelper.ROOT_LEVEL, null);
			carBrands = mRootForum.getChildren().get(0).getChildren();
			if (carBrands != null && carBrands.size() > 0) {
				selectedCarbrand = carBrands.get(0);
				for (Forum carBrand : carBrands) {
					// Keeps the word after the first space, so a name "A Brand" shows as "Brand";
					// a name without a space throws, and the catch below ends the loop with the
					// brands added so far.
					carbrandList.add(carBrand.getPname().split(" ")[1]);
				}
				carSerials = carBrands.get(0).getChildren();
				if (carSerials != null && carSerials.size() > 0) {
					selectedCarSerial = carSerials.get(0);
					for (Forum carSerie : carSerials) {
						// Series labels use the full name, unlike brand labels.
						carSerialList.add(carSerie.getPname());
					}
				} else {
					selectedCarSerial = null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 刷新车系
	 */
	public void refreshCitys(int newValue) {
		// Takes the new brand wheel index; a brand without children leaves the list empty and sets
		// selectedCarSerial to null.
		carSerialList.clear();
		selectedCarbrand = carBrands.get(newValue);
		if (selectedCarbrand != null) {
			carSerials = selectedCarbrand.getChildren();
			if (carSerials != null && carSerials.size() > 0) {
				selectedCarSerial = carSerials.get(0);
				for (Forum carSerie : carSerials) {
					carSerialList.add(carSerie.getPname());
				}
			} else {
				selectedCarSerial = null;
			}
		}
		
	}

	public void showAsDropDown(View parent) {
		// Focusable and outside-touch are set after showing, so update() is what applies them to
		// the visible window.
		popupWindow.showAsDropDown(parent, 0, 0);
		// 使其聚集 要想监听菜单里控件的事件就必须要调用此方法
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 刷新状态
		popupWindow.update();
		// 关闭软键盘
		SoftInputUtils.closedSoftInput((Activity) context);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public OnselectCarseriesListener getOnselectCarseriesListener() {
		return onselectCarseriesListener;
	}

	public void setOnselectCarseriesListener(
			OnselectCarseriesListener onselectCarseriesListener) {
		this.onselectCarseriesListener = onselectCarseriesListener;
	}

	public interface OnselectCarseriesListener {
		void onSelectComplete(Forum carbrand,Forum carSerie);
	}
}
