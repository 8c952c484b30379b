/*
 * Lets the user tick up to a limit of device photos in a grid and returns the ticked file paths to
 * the caller. onCreate reads any already-chosen paths and the limit from the intent, then queries
 * MediaStore and keeps only non-empty images whose path contains "Camera" or "DCIM". PhotoAdapter
 * shows a placeholder in each cell. Thumbnails come later from AsyncImageLoader, which the scroll
 * callbacks ask for the visible range. Each loaded bitmap finds its cell through the ImageView
 * tag, which is the file path. selectedPathList is the shared selection state: check-box listeners
 * add and remove paths, and the "selected" button sends it back.
 */
package cn.com.zalmelia.android.browser.module.common;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.Env;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoListActivity extends Activity implements AbsListView.OnScrollListener {
	private FrameLayout backBtn;
	private FrameLayout selectedBtn;
	private List<String> nameList = new ArrayList<String>();
	private List<String> pathList = new ArrayList<String>();
	private List<String> cameraPathList = new ArrayList<String>();
	private List<String> selectedPathList = new ArrayList<String>();

	private GridView gridView;
	private PhotoAdapter gridViewAdapter;
	private AsyncImageLoader imageLoader; 
	/**
	 * Visible range, start inclusive and end exclusive, saved by onScroll so onScrollStateChanged
	 * can reload it.
	 */
	private int start_index = 0, end_index = 0;// 当前可见项的起止位置
	private boolean isScrollStop = true;
	private static final int DEFAULT_MAX_COUNT = 8; // 默认最大可以选中的上传图片数目
	/**
	 * Static, so one value is shared by all instances and each onCreate overwrites it.
	 */
	private static int MAX_COUNT = DEFAULT_MAX_COUNT; // 最大可以选中的上传图片数目
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Env.isNightMode)
			setContentView(R.layout.photolist_night);
		else
			setContentView(R.layout.photolist);
		if (getIntent() != null && getIntent().getExtras() != null) {
			List<String> photoList = (List<String>) getIntent().getExtras().get("photoList");
			if (photoList != null) {
				// When present, the passed list becomes the live selection list, so ticks add to
				// the photos chosen before.
				selectedPathList = photoList;
			}
		}
		if(getIntent()!=null){
			// Falls back to 8 when the caller gives no "max_count".
			MAX_COUNT = getIntent().getIntExtra("max_count",
					DEFAULT_MAX_COUNT
					);
		}
		initViews();

		// 搜索sdcard上所有照片
		Cursor cur = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				null);
		if (cur != null) {
			while (cur.moveToNext() == true) {
				String name = cur.getString(cur
						.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				int size = cur.getInt(cur
						.getColumnIndex(MediaStore.Images.Media.SIZE));
				byte[] data = cur.getBlob(cur
						.getColumnIndex(MediaStore.Images.Media.DATA));
				// The DATA column is read as bytes and its last byte is left out of the path
				// string.
				String path = new String(data, 0, data.length - 1);
				// This is a plain substring test anywhere in the path, and zero-size entries are
				// dropped.
				if (path.contains("Camera") || path.contains("DCIM")) {// 只加载照相机拍摄的照片
					if (size > 0) {
						cameraPathList.add(path);
					}
				}
			}
			cur.close();
		}

		imageLoader = new AsyncImageLoader(this);
		gridViewAdapter = new PhotoAdapter();
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnScrollListener(this);
	}

	private void initViews() {
		backBtn = (FrameLayout) findViewById(R.id.backBtn);
		selectedBtn = (FrameLayout) findViewById(R.id.selectedBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PhotoListActivity.this.finish();
				overridePendingTransition(0, R.anim.right_fade_out);
			}
		});
		selectedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = getIntent();
				// Reuses the launching intent, so its other extras go back with the selection.
				intent.putExtra("photoList", (Serializable) selectedPathList);
				// The result code is RESULT_CANCELED even though the intent carries the selection.
				setResult(RESULT_CANCELED, intent);
				PhotoListActivity.this.finish();
				overridePendingTransition(0, R.anim.right_fade_out);
			}
		});
		gridView = (GridView) findViewById(R.id.gridView);
	}

	private class ViewHolder {
		CheckBox checkBox;
		ImageView imageView;
	}

	private class PhotoAdapter extends BaseAdapter {
		/**
		 * Position-to-view map filled in getView; recycled views mean several positions can point
		 * to the same ImageView.
		 */
		private Map<Integer, ImageView> imageMap = new HashMap<Integer, ImageView>();

		@Override
		public int getCount() {
			return cameraPathList.size();
		}

		@Override
		public Object getItem(int position) {
			return imageMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup arg2) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				if (Env.isNightMode)
					convertView = LayoutInflater.from(PhotoListActivity.this)
							.inflate(R.layout.photolist_item_night, null);
				else
					convertView = LayoutInflater.from(PhotoListActivity.this).inflate(R.layout.photolist_item,
							null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.photoImg);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			imageMap.put(index, holder.imageView);
			// A new listener bound to this index is set before the check state below is restored.
			// Otherwise restoring a recycled cell would fire the old listener for another photo.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (!selectedPathList.contains(cameraPathList.get(index))) {
							// With the limit 8 and 8 paths chosen, a ninth tick shows the toast
							// and unticks. That untick re-enters this listener, and removing a
							// path that is not in the list changes nothing.
							if(selectedPathList.size() == MAX_COUNT){
								ToastUtils.show(getApplicationContext(), "您一次最多只可以选择"+MAX_COUNT+"张图片");
								buttonView.setChecked(false);
							}else{
								selectedPathList.add(cameraPathList.get(index));
							}
						}
					} else {
						selectedPathList.remove(cameraPathList.get(index));
					}
				}
			});
			// Since the path is already listed, or already absent, the listener that this call
			// triggers makes no change.
			if (selectedPathList.contains(cameraPathList.get(index)))
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
			// The tag lets the loader callback find this cell. A recycled cell gets the new path,
			// so a late bitmap for the old path finds no view and is dropped.
			holder.imageView.setTag(cameraPathList.get(index));
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Tapping the image toggles the check box, so the limit logic in the listener
					// also applies here.
					if (holder.checkBox.isChecked()) {
						holder.checkBox.setChecked(false);
					} else {
						if(selectedPathList.size() == MAX_COUNT){
							ToastUtils.show(getApplicationContext(), "您一次最多只可以选择"+MAX_COUNT+"张图片");
						}else{
							holder.checkBox.setChecked(true);
						}
					}
				}
			});
			// Each bind resets the cell to the placeholder; the real thumbnail only arrives
			// through the scroll callbacks below.
			if (Env.isNightMode)
				holder.imageView.setImageResource(R.drawable.bbs_post_add_photo_bg_night);
			else
				holder.imageView.setImageResource(R.drawable.bbs_post_add_photo_bg);
			return convertView;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		start_index = firstVisibleItem;
		// For example, first 6 and 12 visible asks for items 6 to 17; every scroll callback
		// requests the whole visible range again.
		end_index = start_index + visibleItemCount;
		for (int i = start_index; i < end_index; i++) {
			imageLoader.loadBitmap(cameraPathList.get(i), new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					ImageView imageView = (ImageView) gridView.findViewWithTag(imageUrl);
					if (imageView != null) {
						imageView.setImageBitmap(imageDrawable);
					}
				}
			});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// When scrolling stops, pending loads for rows scrolled past are cancelled and only
			// the last visible range is requested again.
			imageLoader.cancelAllTask();
			for (int i = start_index; i < end_index; i++) {
				imageLoader.loadBitmap(cameraPathList.get(i), new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						ImageView imageView = (ImageView) gridView.findViewWithTag(imageUrl);
						if (imageView != null) {
							imageView.setImageBitmap(imageDrawable);
						}
					}
				});
			}

		}
	}

}
