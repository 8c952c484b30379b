/*
 * Lets a user pick up to eight photos, either shot with the camera and cropped or chosen in a
 * photo list screen, and upload them to a club album that already exists or is created first.
 * Paths of picked images live in imgPathList, which feeds the grid adapter and decides whether the
 * confirm button is enabled through setPhotoGridViewAndPicCountTxt. Pressing confirm runs
 * exceteUploadProcess: a typed folder name triggers a create-album request whose success callback
 * stores the new album id and then calls upLoadPhotos, otherwise the selected folder's id is used
 * directly. Upload progress arrives through uploadListener and drives a horizontal progress
 * dialog, and deletions from the grid come back as bus events.
 */
package cn.com.zalmelia.android.browser.module.autoclub.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.cropphoto.CropPhotoUtils;
import cn.com.zalmelia.android.browser.model.AlbumFolder;
import cn.com.zalmelia.android.browser.model.ResultMessage;
import cn.com.zalmelia.android.browser.model.event.UploadPhotoDelEvent;
import cn.com.zalmelia.android.browser.module.common.PhotoListActivity;
import cn.com.zalmelia.android.browser.module.provider.AlbumPhotoUploader;
import cn.com.zalmelia.android.browser.module.provider.UploadListener;
import cn.com.zalmelia.android.browser.parser.InfoClubParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.DialogUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.widget.FxdGridView;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.FileUtils;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click handler for the title bar and album label, and its own item-click
 * handler for the photo grid.
 */
public class UploadPhotoActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = UploadPhotoActivity.class.getSimpleName();

	/**
	 * Drop-down listing the folders passed in the intent; its selection is reported to
	 * onselectAlbumListener.
	 */
	private SelectAlbumPopwindow selectAlbumPopwindow;

	/** 布局控件 */
	private ImageView mTopBackIV = null;
	private TextView mTopTitleTV = null;
	private Button mTopCommitBtn = null;
	private FxdGridView mGridView = null;
	private TextView textviewAnchor = null;
	private TextView textviewSelectAlbum = null;
	private TextView mNewFolderET = null;

	/** 布局适配器 */
	private PhotoUplaodGridAdapter mAdapter = null;

	/** 选择图片的dialog */
	private AlertDialog mChoosePhotoDialog = null;

	/** 已选择的图片链表 */
	private List<String> imgPathList = new ArrayList<String>();

	/**
	 * Set by zhaoxiang; photoName is a millisecond timestamp reused in the crop intent and in
	 * readCropImage to build the stored .jpg path.
	 */
	private Uri fileUri = null;
	private String photoName = "";

	/**
	 * Club id from the intent extra "clubId", -1 when absent; sent only in the create-album
	 * request.
	 */
	private long mClubId = -1l;
	private List<AlbumFolder> mFolders = null;

	private AlbumPhotoUploader uploader = null;

	/**
	 * Currently chosen existing folder; it starts as the first entry of the intent list and is
	 * replaced by the drop-down selection. The upload target id is kept in mUploadAlbumId, where 0
	 * means a folder has to be created first.
	 */
	private AlbumFolder mUploadFloder = null;
	// 上传目标相册的id
	private long mUploadAlbumId = 0l;

	/**
	 * Created lazily by showSendDialog and reused across uploads.
	 */
	private ProgressDialog mProgressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadphoto_layout);
		// Registration here is paired with unregister in onDestroy, so onEvent receives delete
		// events only while this activity lives. findView must run before initData and
		// setListener, since both use the views and the popup window it creates.
		BusProvider.getEventBusInstance().register(this);
		findView();
		initData();
		setListener();
	}

	private void findView() {
		Intent intent = getIntent();
		if (intent != null) {
			// If "list" is missing or empty, mUploadFloder stays null and the label shows an empty
			// string; confirming then does nothing unless a new folder name is typed.
			mFolders = intent.getParcelableArrayListExtra("list");
			if (mFolders != null && !mFolders.isEmpty()) {
				mUploadFloder = mFolders.get(0);// 默认选中传入的第一个相册
			}
			mClubId = intent.getLongExtra("clubId", -1l);
		}
		selectAlbumPopwindow = new SelectAlbumPopwindow(this, mFolders);

		textviewAnchor = (TextView) findViewById(R.id.textview_anchor);

		textviewSelectAlbum = (TextView) findViewById(R.id.textview_select_album);
		textviewSelectAlbum
				.setText(mUploadFloder == null ? "" : mUploadFloder
						.getAlbunName());

		mNewFolderET = (EditText) findViewById(R.id.uploadphotos_create_floderbtn);

		mTopBackIV = (ImageView) findViewById(R.id.top_banner_left_iv);

		mTopTitleTV = (TextView) findViewById(R.id.top_banner_center_title);

		mTopCommitBtn = (Button) findViewById(R.id.top_banner_right_bt);

		mGridView = (FxdGridView) findViewById(R.id.uploadphotos_gridview);

		mTopBackIV.setVisibility(View.VISIBLE);

		mTopTitleTV.setText(R.string.upload_pic_txt);

		mTopCommitBtn.setVisibility(View.VISIBLE);
		mTopCommitBtn.setText(R.string.confirm_txt);
		// Confirm starts disabled in light blue; setPhotoGridViewAndPicCountTxt enables it and
		// turns it white once at least one photo is listed.
		mTopCommitBtn.setEnabled(false);
		mTopCommitBtn.setTextColor(getResources().getColor(
				R.color.txt_light_blue));

		// Mirrors a typed new album name into the album label; when the field is cleared to blank
		// or spaces, the label falls back to the selected folder's name.
		mNewFolderET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String txt = mNewFolderET.getText().toString().trim();
				if (!"".equals(txt)) {
					textviewSelectAlbum.setText(txt);
				} else {
					if (mUploadFloder != null) {
						textviewSelectAlbum.setText(mUploadFloder
								.getAlbunName());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void setListener() {
		textviewSelectAlbum.setOnClickListener(this);
		mTopBackIV.setOnClickListener(this);
		mTopCommitBtn.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		selectAlbumPopwindow
				.setOnselectAlbumListener(onselectAlbumListener);
	}

	private void initData() {
		// The adapter is given the same list object that imgPathList refers to at this point.
		mAdapter = new PhotoUplaodGridAdapter(getApplicationContext(),
				mGridView, imgPathList);
		mGridView.setAdapter(mAdapter);
		initChooseDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics page tracking is paused here and resumed in onResume under the page label.
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "上传图片页");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_select_album:
			// The folder list opens below the anchor view, not below the label that was tapped.
			selectAlbumPopwindow.showAsDropDown(textviewAnchor);
			break;
		case R.id.top_banner_left_iv:
			customFinish();
			break;
		case R.id.top_banner_right_bt:
			// A second guard besides the disabled button, so an empty list never starts an upload.
			if (imgPathList == null || imgPathList.isEmpty()) {
				return;
			}
			exceteUploadProcess();
			break;
		default:
			break;
		}
	}

	/**
	 * Non-blank text in the new-folder field takes priority over the selected folder. Example:
	 * typing "Trip" sets mUploadAlbumId to 0, so createNewAlbumFolder("Trip") runs and the upload
	 * waits for its callback; with a blank field and a selected folder of id 57, upLoadPhotos runs
	 * at once. A selected folder whose id is 0 also goes down the create branch.
	 */
	private void exceteUploadProcess() {
		Logs.d(TAG, "upLoadPhotos");
		String txt = mNewFolderET.getText().toString().trim();
		if (!"".equals(txt)) {
			// 新增相册
			mUploadAlbumId = 0l;
		} else {
			// 既有相册
			if (mUploadFloder == null) {
				return;
			}
			mUploadAlbumId = mUploadFloder.getAlbumId();
		}
		if (mUploadAlbumId == 0l) {
			// 新建相册
			Logs.d(TAG, "先创建相册");
			createNewAlbumFolder(txt);
		} else {
			// 直接上传图片
			Logs.d(TAG, "直接上传图片");
			upLoadPhotos();
		}
	}

	/**
	 * 创建相册文件夹
	 * @param name
	 *            文件夹名称
	 */
	private void createNewAlbumFolder(String name) {
		// userId stays empty when not logged in; sessionId is read separately and sent as the
		// common_session_id cookie, empty if there is no login account.
		String userId = "";
		if (AccountUtils.isLogin(getApplicationContext())) {
			userId = AccountUtils.getLoginAccount(getApplicationContext())
					.getUserId();
		}
		String sessionId = "";
		if (AccountUtils.getLoginAccount(getApplicationContext()) != null) {
			sessionId = AccountUtils.getLoginAccount(getApplicationContext())
					.getSessionId();
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", "common_session_id=" + sessionId);

		// All values are sent as strings; albumId is 0 on this path, since exceteUploadProcess
		// only calls here in that case.
		RequestParams params = new RequestParams();
		params.put("clubId", new StringBuilder(String.valueOf(mClubId))
				.toString());
		params.put("userId", userId);
		params.put("albumId", new StringBuilder(String.valueOf(mUploadAlbumId))
				.toString());
		params.put("name",
				new StringBuilder(String.valueOf(name)).toString());

		Logs.d(TAG, "createFolder param = " + params.toString());
		AsyncHttpClient.getHttpClientInstance().post(
				"https://club.photoalbum.example/album/updateSaveAlbum.do", headers,
				params, null, createFloderCallback);
		// The progress dialog is shown after the request is queued and is dismissed by both
		// callbacks of createFloderCallback.
		DialogUtils.getInstance(UploadPhotoActivity.this)
				.showProgressDialog();
	}

	/**
	 * Handles the create-album reply: code 0 means success, and the album id parsed from the reply
	 * becomes the upload target before upLoadPhotos is called; any other code only shows a failure
	 * toast and leaves the photos in place.
	 */
	JsonHttpResponseHandler createFloderCallback = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			Logs.d(TAG, "createFloder onSuccess");
			DialogUtils.getInstance(UploadPhotoActivity.this)
					.dismissProgressDialog();
			ResultMessage msg = InfoClubParser.getInstance(
					getApplicationContext()).parseCodeMessage(response);
			if (msg.getCode() == 0) {
				ToastUtils.show(
						getApplicationContext(),
						getString(R.string.create_album_folder_success));
				mUploadAlbumId = msg.getAlbumId();
				upLoadPhotos();
			} else {
				ToastUtils.show(
						getApplicationContext(),
						getString(R.string.create_album_folder_failure));
			}
		}

		// A network failure only closes the dialog; no toast is shown and mUploadAlbumId stays 0.
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			Logs.e(TAG, "createFloder onFailure");
			DialogUtils.getInstance(UploadPhotoActivity.this)
					.dismissProgressDialog();
		}
	};

	/** 上传图片 */
	public void upLoadPhotos() {
		// One uploader is created on first use and kept, so the cancel button in the progress
		// dialog reaches the same instance to set its stop flag.
		if (uploader == null) {
			uploader = new AlbumPhotoUploader();
		}
		uploader.uploadPhoto2Album("http://club.photoalbum.example/album/uploadPic.do", imgPathList,
				mUploadAlbumId, uploadListener);
	}

	/**
	 * Callbacks from AlbumPhotoUploader: onTotal opens the progress dialog with the photo count as
	 * its maximum, onProgress moves it, and success or failure closes it.
	 */
	UploadListener uploadListener = new UploadListener() {
		@Override
		public void onTotal(int total) {
			Logs.d(TAG, "uploadListener ---- onTotal：" + total);
			showSendDialog(getString(R.string.uploading_photos), total);
		}

		@Override
		public void onProgress(int progress) {
			Logs.d(TAG, "uploadListener ---- onProgress：" + progress);
			updateSendProgress(progress);
		}

		@Override
		public void onSuccess() {
			Logs.d(TAG, "uploadListener ---- onSuccess");
			ToastUtils.show(getApplicationContext(),
					getString(R.string.uploading_photos_success));
			// After success the list is emptied and the grid refreshed, which also disables
			// confirm; cached files whose names contain "album" are removed on a background
			// thread.
			imgPathList.clear();
			setPhotoGridViewAndPicCountTxt();
			cleanCatchImage();
			hideSendProgress();
		}

		@Override
		public void onFail(int failType) {
			Logs.e(TAG, "uploadListener ---- onFail");
			hideSendDialog();
			ToastUtils.show(getApplicationContext(),
					getString(R.string.uploading_photos_failure));
		}
	};

	/** 显示发送图片-进度框 */
	private void showSendDialog(String title, int max) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		// The cancel button is set again on every show; it asks the uploader to stop and closes
		// the dialog. setCancelable(false) keeps the back key from hiding the dialog while the
		// upload runs.
		mProgressDialog.setButton(DialogInterface.BUTTON2, getResources()
				.getString(R.string.cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						uploader.setStopSendThread(true);
						mProgressDialog.dismiss();
					}
				});
		mProgressDialog.setMax(max);
		mProgressDialog.setMessage(title);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/** 关闭发送图片进度 */
	private void hideSendDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 更新进度
	 * @param progress
	 */
	private void updateSendProgress(int progress) {
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(progress);
		}
	}

	/** 隐藏进度框 */
	private void hideSendProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/** 初始化照相,选择图片dialog */
	private void initChooseDialog() {
		// Built once and reused by showChooseDialog. Item 0 opens the camera through zhaoxiang;
		// item 1 opens PhotoListActivity with request code 0 and passes the current list. Both
		// paths refuse once eight paths are held.
		mChoosePhotoDialog = new AlertDialog.Builder(this)
				.setTitle("添加图片")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setItems(new String[] { "拍照", "从手机相册里选择" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {// 照相
									zhaoxiang();
								} else if (1 == which) {// 从相册中选择
									if (imgPathList.size() >= 8) {
										Toast.makeText(getApplicationContext(),
												"最多只能上传8张图片!",
												Toast.LENGTH_SHORT).show();
									} else {
										Intent intent = new Intent(
												UploadPhotoActivity.this,
												PhotoListActivity.class);
										intent.putExtra("photoList",
												(Serializable) imgPathList);
										startActivityForResult(intent, 0);
									}
								}
							}
						}).create();
	}

	/**
	 * 显示 照相_选择图片 的dialog
	 */
	private void showChooseDialog() {
		// Skips show when the dialog is already visible, so repeated taps on the add cell do not
		// stack it.
		if (mChoosePhotoDialog != null && !mChoosePhotoDialog.isShowing()) {
			mChoosePhotoDialog.show();
		}
	}

	// EventBus,删除图片的事件;
	public void onEvent(UploadPhotoDelEvent event) {
		// Removes the entry at the event's position and refreshes the grid; an out-of-range or
		// otherwise failing removal is caught and only printed.
		if (event != null) {
			try {
				imgPathList.remove(event.getPos());
				Logs.d(TAG, "onEvent pos = " + event.getPos());
				setPhotoGridViewAndPicCountTxt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void zhaoxiang() {
		if (imgPathList.size() >= 8) {
			Toast.makeText(this, "最多只能上传8张图片!", Toast.LENGTH_SHORT).show();
		} else {
			// The current time in milliseconds names the capture; for example 12345 later gives
			// <userAvatar dir>/12345.jpg in readCropImage. Request code 100 routes the camera
			// result back to onActivityResult.
			photoName = new StringBuilder(
					String.valueOf(new Date().getTime())).toString();
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("autofocus", true);
			intent.putExtra("fullScreen", false);
			fileUri = CropPhotoUtils.getOutputMediaFileUri(
					CacheManager.userAvatar, photoName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, 100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 100 is a camera capture, then cropped with code 2; 200 is a picked image
		// URI, also cropped with code 2; 2 is a crop result added to the list; 0 is the list
		// returned by PhotoListActivity. Only the camera branch checks RESULT_OK, and the others
		// act whenever data is non-null.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = Uri.fromFile(new File(new StringBuilder(
						CropPhotoUtils.getPhotoFileDir().getPath()).append(
						File.separator).append(
						CropPhotoUtils.getPhotoFileName()).toString()));
				String duplicatePath = CropPhotoUtils.getUriString(
						getApplicationContext(), uri);
				startPhotoCrop(uri, duplicatePath, 2);
			}
		} else if (requestCode == 200) {
			if (data != null) {
				readLocalImage(data);
			}
		} else if (requestCode == 2) {
			if (data != null) {
				readCropImage(data);
			}
		} else if (requestCode == 0) {
			if (data != null) {
				Bundle extras = data.getExtras();
				List<String> list = (List<String>) extras
						.getSerializable("photoList");
				addPhotoPreview(list);
			}
		}
	}

	/**
	 * 添加图片浏览
	 * @param list
	 */
	private void addPhotoPreview(List<String> list) {
		// Replaces rather than appends: the returned list takes the place of imgPathList, so any
		// path missing from it drops out of the grid and the upload.
		imgPathList = list;
		Logs.i(TAG, "imgPathList: " + imgPathList.size());

		Logs.d(TAG, "" + System.currentTimeMillis());
		setPhotoGridViewAndPicCountTxt();
		Logs.d(TAG, "" + System.currentTimeMillis());
	}

	/**
	 * 设置图片展示gridview,以及修改 确认按钮的UI状态
	 */
	private void setPhotoGridViewAndPicCountTxt() {
		// 控制发布按钮UI
		if (imgPathList == null || imgPathList.isEmpty()) {
			mTopCommitBtn
					.setTextColor(getResources().getColor(R.color.txt_light_blue));
			mTopCommitBtn.setEnabled(false);
		} else if (!imgPathList.isEmpty()) {// imgPathList不为空
			mTopCommitBtn.setTextColor(getResources().getColor(R.color.white));
			mTopCommitBtn.setEnabled(true);
		}
		// 展示图片
		if (mAdapter == null) {
			Logs.d(TAG, "mAdapter == null" + imgPathList.size());
			mAdapter = new PhotoUplaodGridAdapter(getApplicationContext(),
					mGridView, imgPathList);
			mGridView.setAdapter(mAdapter);
		} else {
			Logs.d(TAG, "setPhotoGridViewAndPicCountTxt： " + imgPathList);
			mAdapter.resetPhotoList(imgPathList);
			mAdapter.notifyDataSetChanged();
		}

		Logs.d(TAG, "setPhotoGridViewAndPicCountTxt, size = "
				+ imgPathList.size());
	}

	/** 打开照片裁切功能 */
	private void startPhotoCrop(Uri uri, String duplicatePath, int reqCode) {
		// preCrop receives duplicatePath, which is null for a picked image. The crop screen gets
		// the save directory and photoName, and its result returns with reqCode, which is 2 in
		// every call here.
		CropPhotoUtils.preCrop(this, uri, duplicatePath);
		// 启动裁剪程序
		Intent intent = new Intent("android.intent.action.CROP");
		intent.putExtra("image_uri", uri);
		intent.putExtra("path", CacheManager.userAvatar.getPath());
		intent.putExtra("name", photoName);
		intent.putExtra(CropPhotoUtils.CROP_RECT_KEY, false);
		startActivityForResult(intent, reqCode);
	}

	/** 读取本地图片 */
	private void readLocalImage(Intent data) {
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				startPhotoCrop(uri, null, 2);
			}
		}
	}

	/** 读取裁切后的图片 */
	private void readCropImage(Intent data) {
		if (data != null) {
			Uri uri = (Uri) data.getParcelableExtra("crop_image_uri");
			// The path added below is built from the cache directory and photoName, not from the
			// returned URI, and is added whether or not the bitmap decodes.
			Bitmap photo = CropPhotoUtils.getBitmap(this, uri);
			new BitmapDrawable(getResources(), photo);
			if (photo != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				try {
					baos.toByteArray();
					baos.flush();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			String imgPath = new StringBuilder(CacheManager.userAvatar
					.getAbsolutePath()).append(File.separator).append(photoName)
					.append(".jpg").toString();
			imgPathList.add(imgPath);
			setPhotoGridViewAndPicCountTxt();
		}
	}

	/** 清理发布图片时候产生的缓存文件 */
	private void cleanCatchImage() {
		// Deletion runs off the main thread and touches only files in CacheManager.userAvatar
		// whose names contain "album".
		if (CacheManager.userAvatar.exists()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					File[] files = CacheManager.userAvatar.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (files[i].getName().contains("album")) {
							FileUtils.deleteFile(files[i]);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Picking a folder sets mUploadFloder before clearing the new-folder field, so the text
	 * watcher fired by setText("") restores the label to the newly chosen folder's name.
	 */
	SelectAlbumPopwindow.OnselectAlbumListener onselectAlbumListener = new SelectAlbumPopwindow.OnselectAlbumListener() {
		@Override
		public void onSelectComplete(AlbumFolder albumFolder) {
			if (albumFolder != null) {
				textviewSelectAlbum.setText(albumFolder.getAlbunName());
				mUploadFloder = albumFolder;
				mUploadAlbumId = albumFolder.getAlbumId();
				mNewFolderET.setText("");
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only a tap on the position just past the last photo, equal to the list size, opens the
		// chooser; taps on photos are not handled here.
		if (position == imgPathList.size()) {
			Logs.d(TAG, "Add");
			showChooseDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so no further bus events reach this finished
		// activity.
		BusProvider.getEventBusInstance().unregister(this);
	}
}
