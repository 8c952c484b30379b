/*
 * Full-screen popup that lets the user pick one album folder from a wheel of folder names. The
 * constructor inflates the layout and then runs initView, initData and setListener in that order,
 * because initData needs the wheel found by initView. selectedFolder starts at the first folder
 * and follows wheel changes. A tap on the root view reports that folder to the listener and closes
 * the popup.
 */
package cn.com.zalmelia.android.browser.module.autoclub.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.AlbumFolder;
import cn.com.zalmelia.android.browser.utils.SoftInputUtils;
import cn.com.zalmelia.android.common.widget.wheel.AbOnWheelChangedListener;
import cn.com.zalmelia.android.common.widget.wheel.AbStringWheelAdapter;
import cn.com.zalmelia.android.common.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class SelectAlbumPopwindow {
	public PopupWindow popupWindow;
	public View view;
	private Context context;
	private List<AlbumFolder> folders;
	private WheelView wheelView;
	/**
	 * Filled in the same order as folders, so wheel index i names folders.get(i).
	 */
	private List<String> folderNameList = new ArrayList<String>();
	private AbStringWheelAdapter adapter;
	private OnselectAlbumListener onselectAlbumListener;
	private AlbumFolder selectedFolder;

	public SelectAlbumPopwindow(Context context, List<AlbumFolder> folders) {
		super();
		this.context = context;
		this.folders = folders;
		view = null;
		view = LayoutInflater.from(context).inflate(
				R.layout.popwindow_select_album_layout, null);
		popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Sets a background drawable on the popup window and a bottom-up animation style.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.pop_anim_bottom_up);

		initView();
		initData();
		setListener();

	}

	public void initView() {
		wheelView = (WheelView) view.findViewById(R.id.wheelview);
		wheelView.setCenterSelectDrawable(context.getResources().getDrawable(R.drawable.wheel_center_bg));
		wheelView.setDrawCenterRect(true);
		wheelView.setCyclic(false);
		wheelView.setCurrentItem(0);
		wheelView.setValueTextSize(30);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With an empty or null folder list selectedFolder stays null, so no callback fires,
			// but the popup still closes.
			if(selectedFolder!=null && onselectAlbumListener!=null){
				onselectAlbumListener.onSelectComplete(selectedFolder);
			}
			
			dismiss();
		}
	};

	public void setListener() {
		// The root view fills the screen, so a tap anywhere on it confirms the current choice.
		view.setOnClickListener(onClickListener);
	}

	public void initData() {
		initAlbumname();
		adapter = new AbStringWheelAdapter(folderNameList);
		wheelView.setAdapter(adapter);
		wheelView.addChangingListener(new AbOnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the wheel index and maps directly into folders because the name list
				// was built in the same order.
				selectedFolder = folders.get(newValue);
			}
		});
	}

	public void initAlbumname() {
		if (folders != null && folders.size() > 0) {
			// Preselecting the first folder matches setCurrentItem(0), so confirming without
			// scrolling returns the first folder.
			selectedFolder = folders.get(0);
			for (AlbumFolder albumFolder : folders) {
				folderNameList.add(albumFolder.getAlbunName());
			}
		}
	}

	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent, 0, 0);
		// Focusable and outside-touch settings are applied after showing; update() then pushes
		// them to the shown window.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		
		// Casts context to Activity, so the popup must be built with an Activity context.
		SoftInputUtils.closedSoftInput((Activity)context);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public OnselectAlbumListener getOnselectAlbumListener() {
		return onselectAlbumListener;
	}

	public void setOnselectAlbumListener(
			OnselectAlbumListener onselectAlbumListener) {
		this.onselectAlbumListener = onselectAlbumListener;
	}

	public interface OnselectAlbumListener {
		void onSelectComplete(AlbumFolder selectedFolder);
	}

}
