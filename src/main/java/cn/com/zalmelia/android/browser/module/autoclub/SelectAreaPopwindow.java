/*
 * Shows a full-screen popup that slides up from the bottom, with two linked wheels for picking a
 * province and one of its cities, and reports the chosen pair to a listener. The constructor runs
 * initView, initData and setListener in that order, since initData needs the wheels that initView
 * looks up. The province and city name lists are shared with the wheel adapters. A province change
 * rebuilds the city list and resets the city selection to its first entry. A click on the root
 * view passes the current selection to the listener and closes the popup.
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
import cn.com.zalmelia.android.browser.databases.CityDBManager;
import cn.com.zalmelia.android.browser.model.City;
import cn.com.zalmelia.android.browser.model.Province;
import cn.com.zalmelia.android.browser.utils.SoftInputUtils;
import cn.com.zalmelia.android.common.widget.wheel.AbOnWheelChangedListener;
import cn.com.zalmelia.android.common.widget.wheel.AbStringWheelAdapter;
import cn.com.zalmelia.android.common.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class SelectAreaPopwindow {

	/**
	 * Used for resources and cast to Activity in showAsDropDown, so callers must pass an Activity.
	 */
	private Context context;
	public View view;
	public PopupWindow popupWindow;
	private WheelView wheelViewProvince;
	private WheelView wheelviewCity;
	private List<Province> provinces;
	/**
	 * Display names in the same order as provinces; the province adapter wraps this list directly.
	 */
	private List<String> provinceList = new ArrayList<String>();
	/**
	 * Names of the current province's cities in the same order as citys; refreshCitys clears and
	 * refills this same list object.
	 */
	private List<String> cityList = new ArrayList<String>();
	private Province selectedProvince;
	private List<City> citys;
	private City selectedCity;
	private AbStringWheelAdapter provinceAdapter;
	private AbStringWheelAdapter cityAdapter;
	private OnselectAreaListener onselectAreaListener;
	 
	/**
	 * Handles clicks that reach the root view; without a loaded province or a listener nothing is
	 * reported, but the popup still closes.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(selectedProvince!=null&&onselectAreaListener!=null)
				onselectAreaListener.onSelectComplete(selectedProvince, selectedCity);
			dismiss();
		}
	};

	@SuppressLint("InflateParams")
	public SelectAreaPopwindow(Context context) {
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
		wheelViewProvince = (WheelView) view.findViewById(R.id.wheelview_province);
		wheelviewCity = (WheelView) view.findViewById(R.id.wheelview_city);
		wheelViewProvince.setCenterSelectDrawable(context.getResources().getDrawable(R.drawable.wheel_center_bg));
		wheelviewCity.setCenterSelectDrawable(context.getResources().getDrawable(R.drawable.wheel_center_bg));
		wheelViewProvince.setDrawCenterRect(true);
		wheelviewCity.setDrawCenterRect(true);
		wheelViewProvince.setCyclic(false);
		wheelviewCity.setCyclic(false);
		wheelViewProvince.setCurrentItem(0);
		wheelviewCity.setCurrentItem(0);
		wheelViewProvince.setValueTextSize(30);
		wheelviewCity.setValueTextSize(30);
	}

	public void setListener() {
		view.setOnClickListener(onClickListener);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		initProvinceCitys();
		provinceAdapter = new AbStringWheelAdapter(provinceList);
		cityAdapter = new AbStringWheelAdapter(cityList);
		wheelViewProvince.setAdapter(provinceAdapter);
		wheelviewCity.setAdapter(cityAdapter);

		wheelViewProvince.addChangingListener(new AbOnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Snaps the city wheel back to its first row, matching refreshCitys, which selects
				// the new province's first city.
				wheelviewCity.setCurrentItem(0);
				refreshCitys(newValue);
				// A fresh adapter is attached so the wheel shows the refilled cityList.
				cityAdapter = new AbStringWheelAdapter(cityList);
				wheelviewCity.setAdapter(cityAdapter);
			}
		});

		wheelviewCity.addChangingListener(new AbOnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue indexes citys because cityList was built from it in the same order.
				selectedCity = citys.get(newValue);
			}
		});

	}

	/**
	 * 初始化省,市
	 */
	public void initProvinceCitys() {
		// The first province and its first city become the defaults; with provinces [A, B] and A's
		// cities [x, y], the initial selection is A and x.
		provinces = CityDBManager.getInstance(context).getProvince();
		if(provinces!=null&&provinces.size()>0){
			selectedProvince = provinces.get(0);
			for (Province province : provinces) {
				provinceList.add(province.getProvName());
			}
			citys = provinces.get(0).getCitys();
			if(citys!=null&&citys.size()>0){
				selectedCity = citys.get(0);
				for (City city : citys) {
					cityList.add(city.getCityName());
				}
			}else{
				selectedCity = null;
			}
		}
	}
	
	/**
	 * 刷新市
	 */
	public void refreshCitys(int newValue) {
		// Takes the new province wheel index; a province without cities leaves the list empty and
		// sets selectedCity to null, which the listener then receives.
		cityList.clear();
		selectedProvince = provinces.get(newValue);
		if(selectedProvince!=null){
			citys = selectedProvince.getCitys();
			if(citys!=null&&citys.size()>0){
				selectedCity = citys.get(0);
				for (City city : citys) {
					cityList.add(city.getCityName());
				}
			}else{
				selectedCity = null;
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

	public OnselectAreaListener getOnselectAreaListener() {
		return onselectAreaListener;
	}

	public void setOnselectAreaListener(
			OnselectAreaListener onselectAreaListener) {
		this.onselectAreaListener = onselectAreaListener;
	}

	public interface OnselectAreaListener {
		void onSelectComplete(Province province,City city);
	}
}
