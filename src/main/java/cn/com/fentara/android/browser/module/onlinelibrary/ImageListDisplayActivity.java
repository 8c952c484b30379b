/*
 * Shows one product's pictures as a three-column thumbnail grid. onCreate builds the request URL
 * from the intent extras and Env.appID, sets up the views, and starts one asynchronous JSON
 * download. When the download succeeds, getInforHandler has OnlineApiService turn the response
 * into a position-keyed SparseArray and refreshes ImageAdapter, which reads that array on every
 * bind. The progress bar stays visible from initView until the handler reports either success or
 * failure.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ImgUrls;
import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.framework.http.client.CacheParams;

import com.imofan.android.basic.Mofang;

import org.json.JSONObject;

public class ImageListDisplayActivity extends BaseMultiImgActivity {

	private static final String TAG = ImageListDisplayActivity.class
			.getSimpleName();
	/**
	 * Position-to-URLs map from OnlineApiService.getImages; it is null until the download
	 * succeeds, and getCount reports 0 until then.
	 */
	private SparseArray<ImgUrls> imgUrlsMap;
	private ImageAdapter adapter;
	private GridView grid;
	private ProgressBar progsBar;
	private String typeName;
	private TextView tittle;
	private FrameLayout bannerLayout;
	private Context context;
	private String jsonUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = ImageListDisplayActivity.this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_list_display_activity);

		initJsonUrl();
		initView();
		loadData();
		imageFetcher.setLoadingImage(R.drawable.app_thumb_default_80_60);
	}

	/**
	 * Builds jsonUrl from the extras. App 5 sends modelId with pageSize 1000 and typeId 1. App 6
	 * sends serialGroupId when serialId is present and modelId otherwise, plus typeId, and also
	 * stores typeName for the title. Any other app id leaves the bare base URL.
	 */
	private void initJsonUrl() {

		jsonUrl = "http://api.example/v2/product/pictures/";
		Bundle bundle = getIntent().getExtras();
		if (Env.appID == 5) {
			String modelId = bundle.getString("productId");
			if (jsonUrl != null) {
				jsonUrl = jsonUrl + "?modelId=" + modelId
						+ "&fmt=json&pageSize=" + 1000 + "&typeId=1";
				Log.v(TAG, jsonUrl);
			}
		} else if (Env.appID == 6) {
			String serialId = bundle.getString("serialId");
			String modelId = bundle.getString("modelId");
			String typeId = bundle.getString("typeId");
			typeName = bundle.getString("typeName");
			if (jsonUrl != null) {
				if (serialId == null) {
					jsonUrl += "?modelId=" + modelId + "&fmt=json&typeId="
							+ typeId;
				} else {
					jsonUrl += "?serialGroupId=" + serialId + "&fmt=json&typeId="
							+ typeId;
				}
				Log.v(TAG, jsonUrl);
			}
		}
	}

	/**
	 * Must run after initJsonUrl, because the app-6 title reads the typeName that initJsonUrl
	 * sets.
	 */
	private void initView() {

		bannerLayout = (FrameLayout) findViewById(R.id.app_page_back);
		tittle = (TextView) findViewById(R.id.app_page_tittle);
		if (Env.appID == 5) {
			tittle.setText("图片");
		} else if (Env.appID == 6) {
			tittle.setText(typeName);
		}
		grid = (GridView) findViewById(R.id.image_list_display_gridView);
		// Columns are a third of the screen width less 2 px; getView sizes each image to the same
		// square.
		grid.setColumnWidth(getGridViewImgWidth());
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		progsBar = (ProgressBar) findViewById(R.id.online_product_image_list_loadprogress);
		progsBar.setVisibility(View.VISIBLE);
	}

	private int getDisplayWidth() {

		return ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
	}

	/**
	 * Example: a 720 px display gives 720 / 3 - 2 = 238 px per column and per thumbnail side.
	 */
	private int getGridViewImgWidth() {

		return getDisplayWidth() / 3 - 2;
	}

	/**
	 * Starts the request through AsyncDownloadUtils with these cache settings; the result arrives
	 * in getInforHandler.
	 */
	private void loadData() {
		CacheParams cacheParams = new CacheParams(1, 3600, false);
		AsyncDownloadUtils.getJson(context, jsonUrl, cacheParams,
				getInforHandler);
	}

	/**
	 * Success replaces imgUrlsMap and redraws the grid; both outcomes hide the progress bar, and
	 * failure also shows a short toast.
	 */
	private AsyncDownloadUtils.JsonHttpHandler getInforHandler = new AsyncDownloadUtils.JsonHttpHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {

			imgUrlsMap = OnlineApiService.getInstance(context)
					.getImages(response);
			adapter.notifyDataSetChanged();
			progsBar.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Context context, Throwable e, String response) {

			progsBar.setVisibility(View.GONE);
			Toast.makeText(ImageListDisplayActivity.this, "图片加载失败",
					Toast.LENGTH_SHORT).show();
		}
	};

	class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {

			return imgUrlsMap == null ? 0 : imgUrlsMap.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Reuses recycled rows through ViewHolder. It tags each ImageView with its URL and asks
		 * the base class's imageFetcher to load the thumbnail only when the URL is non-empty.
		 */
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			ViewHolder holder = null;
			if (null == convertView) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
						R.layout.gallery_gridphotoshow_item, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.gallery_gridphotoshow_image_item);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String url = imgUrlsMap.get(position).getSmallPath();
			FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
					getGridViewImgWidth(), getGridViewImgWidth());
			holder.imageView.setLayoutParams(imageParams);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.imageView.setTag(url);
			if (url != null && !url.equals("")) {
				imageFetcher.loadImage(url, holder.imageView);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			ProgressBar progsBar;
		}
	}

	/**
	 * After a successful load the local field and OnlineApiService's static map are the same
	 * SparseArray, so clearing here empties the shared copy.
	 */
	@Override
	protected void onDestroy() {
		if (imgUrlsMap != null) {
			imgUrlsMap.clear();
		}
		OnlineApiService.imgUrlsMap.clear();
		super.onDestroy();
	}

	 /**
	  * Reports the pause to Mofang; onResume reports the resume with this page's label.
	  */
	 @Override
		protected void onPause() {

		    super.onPause();
			Mofang.onPause(this);
		}

		@Override
		protected void onResume() {

			super.onResume();
			Mofang.onResume(this, "产品库-图片列表展示");
		}

}
