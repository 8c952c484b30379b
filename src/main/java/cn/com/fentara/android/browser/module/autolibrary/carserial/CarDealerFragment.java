/*
 * Shows the dealer tab of the car-series screen. It has a top bar skinned through SkinUtils and a
 * fixed title. A back image and the layout around it both call the activity's onBackPressed.
 */
package cn.com.fentara.android.browser.module.autolibrary.carserial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.fentara.android.browser.utils.SkinUtils;

public class CarDealerFragment extends BaseMultiImgFragment {
	private Bundle bundle;
	
	@Override
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
		System.out.println("22222222222222222222bundle.get(\"CarDealerFragment\") = " + bundle.get("CarDealerFragment"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_dealer_fragment, null);
		initView(view);
		return view;
	}

	/**
	 * 
	 * @Description: 初始化view
	 * @param view
	 **/
	private void initView(View view) {
		// 设置背景
		ImageView image = (ImageView) view.findViewById(R.id.car_top_left_image);
		// The shared top-bar layout is reused here: the left image shows the back icon and the
		// right area gets a transparent background.
		image.setBackgroundResource(R.drawable.setting_back);

		view.findViewById(R.id.car_top_right_layout).setBackgroundResource(R.drawable.app_right_btn_transparent_background);
		// 顶部换肤
		RelativeLayout topLayout = (RelativeLayout) view
				.findViewById(R.id.car_serials_dealer_top_bar);
		// Applies the top banner image through SkinUtils so this bar matches the current skin.
		SkinUtils.setTopBannerSkin(getActivity(), topLayout,
				"app_top_banner_layout_background.png");
		// 点击

		CarDealerClick dealerClick = new CarDealerClick();
		view.findViewById(R.id.car_top_left_layout).setOnClickListener(
				dealerClick);
		image.setOnClickListener(dealerClick);
		((TextView) view.findViewById(R.id.car_top_centre_text))
				.setText("经销商");
	}

	/**
	 * 
	 * 
	 * @ClassName: CarDealerClick
	 * @Description: 顶部点击 返回等
	 * 
	 */
	private class CarDealerClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The back image and its layout lead to the same back action, so a tap anywhere in the
			// left area goes back.
			int viewId = v.getId();

			switch (viewId) {
			case R.id.car_top_left_image:
				getActivity().onBackPressed();
				break;
			case R.id.car_top_left_layout:
				getActivity().onBackPressed();
				break;
			}
		}

	}

}
