/*
 * Composes a new forum post, a reply to a post, or a reply to a floor, depending on the "sendType"
 * int in the "bundle" extra, which initIntent reads before any view is set up. onCreate inflates
 * the day or night layout and wires the title and content editors, a smiley grid and a photo
 * board, then registers on the event bus so BBSPhotoDelEvent can shrink imgPathList. Photos come
 * from the camera (request 100, then crop request 2) or from PhotoListActivity (request 0), and
 * every path lands in imgPathList, capped at 8 before each pick. send() checks network, login and
 * text, then passes everything to a Posts object whose UploadListener drives a progress dialog
 * and, on success, deletes cached album files and finishes. The keyboard height measured by the
 * root ResizeLayout sizes the smiley and photo panels so they fill the space the keyboard left.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.cropphoto.CropPhotoUtils;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.model.event.BBSPhotoDelEvent;
import cn.com.zalmelia.android.browser.module.bbs.adapter.AddPhotoGridViewAdapter;
import cn.com.zalmelia.android.browser.module.common.PhotoListActivity;
import cn.com.zalmelia.android.browser.module.provider.UploadListener;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.SettingSaveUtil;
import cn.com.zalmelia.android.browser.utils.SmileyParser;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.ResizeLayout;
import cn.com.zalmelia.android.common.widget.draggridview.DynamicGridView;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.common.android.utils.FileUtils;
import cn.com.fentara.common.android.utils.Logs;
import cn.com.fentara.common.android.utils.NetworkUtils;

import com.imofan.android.basic.Mofang;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 发帖界面
 * 
 */
public class PostActivity extends BaseFragmentActivity {

	/**
	 * Log tag passed to Logs.d and Log.i.
	 */
	private static final String TAG = PostActivity.class.getSimpleName();

	/** 展开表情 */
	private static final int SHOW_EXPRESSION = 1;
	/** 隐藏表情 */
	private static final int HIDE_EXPRESSION = 2;
	/** 展开图片选择板 */
	private static final int SHOW_PHOTO_BOARD = 3;
	/** 关闭图片选择板 */
	private static final int HIDE_PHOTO_BOARD = 4;
	/**
	 * 发表贴子操作
	 */
	public static final int TYPE_SNED_POSTS = 0;
	/**
	 * 回复贴子下面主回复的操作
	 */
	public static final int TYPE_REPLY_POSTS = 1;
	/**
	 * 回复贴子对应楼中楼的操作
	 */
	public static final int TYPE_REPLY_FLOOR = 2;
	/**
	 * 回复贴子 -> 回复贴子时，回复的贴子
	 */
	public static final int TYPE_REPLY_COMMENT = 3;

	/**
	 * Replaced in initIntent; it picks the button label and title state in initViewsData, whether
	 * send() checks the title, which Posts call runs, and the page label in onResume.
	 */
	private int sendType = TYPE_SNED_POSTS;

	/**
	 * 发帖或回复时返回键
	 */
	private FrameLayout backBtn;

	/**
	 * 发帖或回复时标题:可以是，发帖，回复
	 */
	private TextView sendTypeTxt;

	/**
	 * 发帖或回复时发送按钮布局
	 */
	private FrameLayout sendBtnLayout;
	/**
	 * 发帖或回复时发送按钮布局
	 */
	private TextView sendTxt;

	/**
	 * 发帖时的标题:可以是，发帖，回复
	 */
	private EditText titleEt;
	/**
	 * 帖子内容
	 */
	private EditText contentEt;

	/**
	 * 表情图片
	 */
	int[] expressions = { R.drawable.bbs_face1, R.drawable.bbs_face2,
			R.drawable.bbs_face3, R.drawable.bbs_face4, R.drawable.bbs_face5,
			R.drawable.bbs_face6, R.drawable.bbs_face7, R.drawable.bbs_face8,
			R.drawable.bbs_face9, R.drawable.bbs_face10,
			R.drawable.bbs_face11, R.drawable.bbs_face12 };

	/**
	 * Filled in initExpressionSelectViews from R.array.default_smiley_texts and paired with
	 * expressions by index, so the array needs at least as many entries as expressions (12), or
	 * the loop there throws.
	 */
	String[] expressionNames;

	/**
	 * 表情表格内容
	 */
	private static HashMap<Integer, String> emotionMap;

	/** 发表贴子和主回复的板块ID */
	private String bbsId = "19017";
	/** 回复贴子的贴子ID或楼ID */
	private String postsId = "4172349";
	/** 回复楼层的id */
	private String floorId;

	/** 回复楼层的楼层数 */
	private String floorNum;

	/** 回复帖子的标题 */
	private String postsTitle;

	/**
	 * 添加的图片，用于上传图片的列表
	 */
	private List<String> imgPathList = new ArrayList<String>();
	/** 图片服务器地址 */
	@SuppressWarnings("unused")
	private List<String> imgUrlList = new ArrayList<String>();
	/** 图标，已添加图片数量，显示在最底部 */
	private TextView picNumTV = null;

	/** 图片预览布局 */
	private LinearLayout photoLayout;

	/**
	 * 图片选择框
	 */
	private AlertDialog choosePhotoDig;

	/**
	 * Replaced by showSendDialog on each UploadListener.onTotal; updateSendProgress and
	 * hideSendProgress use whichever dialog was created last, so onTotal has to come first.
	 */
	private ProgressDialog sendProDig;

	/**
	 * 表情
	 */
	private CheckedTextView mExpressionBtn;
	/**
	 * 表情表格布局
	 */
	private LinearLayout mExpressionLayout;
	/**
	 * 表情选择表格
	 */
	private GridView expressionGv;

	/**
	 * Its OnResize callback is the only source of keyBoardHeigh and isKeyBoardOpened.
	 */
	private ResizeLayout rootLayout = null;

	/** 图片选择布局 */
	private FrameLayout mPhotoBoardLayout = null;
	/** 通过照相添加图片 */
	private TextView mPhotoAddByCamera = null;
	/** 通过相册添加图片 */
	private TextView mPhotoAddByAlbum = null;
	/** 图片预览gridview */
	private DynamicGridView mPhotoGV = null;
	/** 图片预览adapter */
	private AddPhotoGridViewAdapter mAddPhotoGridViewAdapter = null;
	/** 选择添加图片布局 */
	private RelativeLayout picChooseLayout = null;
	/** 显示添加图片布局 */
	private RelativeLayout picDataLayout = null;
	/** 从相机添加图片 */
	private TextView chooseAdByCamera = null;
	/** 从相册添加图片 */
	private TextView chooseAdByAlbum = null;
	/** 添加照片按钮 */
	private ImageView addPhotoBtnLayout = null;

	/**
	 * Flips only when the root height changes by more than 200 px; smaller resizes leave it as it
	 * was.
	 */
	private boolean isKeyBoardOpened = false;

	/**
	 * Runs on the main thread, where the delayed SHOW_* messages from showPhotoBoardDelay and
	 * showExpressionLayoutDelay show a panel 300 ms after the keyboard was asked to hide, so the
	 * panel takes the space the keyboard gave back instead of stacking with it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_EXPRESSION:
				mExpressionLayout.setVisibility(View.VISIBLE);
				break;
			case HIDE_EXPRESSION:
				mExpressionLayout.setVisibility(View.GONE);
				break;
			case SHOW_PHOTO_BOARD:
				mPhotoBoardLayout.setVisibility(View.VISIBLE);
				break;
			case HIDE_PHOTO_BOARD:
				mPhotoBoardLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 表情表格的adapter
	 */
	private BaseAdapter expressionAdapter = new BaseAdapter() {
		// One grid cell per smiley drawable.
		@Override
		public int getCount() {
			// 表情条数
			return expressions.length;
		}

		@Override
		public Object getItem(int position) {
			// No item objects are handed out; the grid click listener maps position straight to
			// expressions.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new cell on every call without reusing convertView; the night or day item
			// layout follows Env.isNightMode at that moment.
			View view = null;
			if (Env.isNightMode) {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.bbs_post_expression_item_night, null);
			} else {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.bbs_post_expression_item, null);
			}

			ImageView expression = (ImageView) view
					.findViewById(R.id.expressionIv);
			expression.setImageResource(expressions[position]);

			return view;
		}
	};

	/**
	 * 点击事件监听
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// One listener for back, send, the add-photo icon and the camera/album buttons on both
			// the photo board and the empty-state choose layout, dispatched by view id.
			int viewId = view.getId();
			if (R.id.backBtn == viewId) {
				quitPostPage();
			} else if (R.id.sendBtnLayout == viewId) {
				send();
			} else if (R.id.bbs_post_bottom_addphoto == viewId) {
				Logs.d(TAG, "");
				// Opens the board when it is hidden and closes it otherwise. The board and the
				// smiley panel never stay open together, so opening the board also hides the
				// smiley panel and unchecks its button.
				if (View.GONE == mPhotoBoardLayout.getVisibility()) {
					if (isKeyBoardOpened) {
						closeSoftInput();
						showPhotoBoardDelay();
					} else {
						closeSoftInput();
						// showPhotoBoard does nothing until keyBoardHeigh > 0, that is, until at
						// least one root resize has been seen.
						showPhotoBoard();
					}
					// Chooses between the empty choose layout and the photo grid before the board
					// appears.
					setPhotoGridViewAndPicCountTxt();
					mExpressionLayout.setVisibility(View.GONE);
					mExpressionBtn.setChecked(false);
				} else {
					mPhotoBoardLayout.setVisibility(View.GONE);
				}
			} else if (R.id.add_by_camera == viewId
					|| R.id.choose_add_camera == viewId) {

				zhaoxiang();

			} else if (R.id.add_by_album == viewId
					|| R.id.choose_add_album == viewId) {

				// Same 8-photo cap as zhaoxiang. The current list goes to PhotoListActivity, and
				// its result under request 0 replaces imgPathList in addPhotoPreview.
				if (imgPathList.size() >= 8) {
					Toast.makeText(getApplicationContext(), "最多只能上传8张图片!",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					Intent intent = new Intent(PostActivity.this,
							PhotoListActivity.class);
					// The cast holds for the initial ArrayList; after addPhotoPreview the list is
					// whatever the picker returned.
					intent.putExtra("photoList",
							(Serializable) imgPathList);
					startActivityForResult(intent, 0);
				}

			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The platform needs window features requested before content is set, so this comes ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		// The saved night-mode setting picks the layout. Both layouts must carry the same view
		// ids, since initViews looks them all up without checking.
		if (SettingSaveUtil.isNightModeState(this)) {
			setContentView(R.layout.bbs_post_night);
			setTheme(android.R.style.Theme_Holo);
		} else {
			setContentView(R.layout.bbs_post);
		}

		// Order matters: initIntent sets sendType, postsTitle and floorNum, which initViewsData
		// reads, and initViews finds the views that registerListener inside initViewsData attaches
		// to.
		initIntent();
		initViews();
		initViewsData();

		registerBroadCast();

		// Delivers BBSPhotoDelEvent to onEvent; it is undone in onDestroy so the bus does not keep
		// the finished activity.
		BusProvider.getEventBusInstance().register(this);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getEventBusInstance().unregister(this);
	}

	private void registerBroadCast() {

	}

	/**
	 * 统计
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Values 0, 1 and 2 (post, reply, floor reply) each report their own page label.
		if (sendType == 0) {
			Mofang.onResume(this, "论坛-发帖页");
		} else if (sendType == 1) {
			Mofang.onResume(this, "论坛-回帖页");
		} else if (sendType == 2) {
			Mofang.onResume(this, "论坛-回复楼层页");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	private void initIntent() {
		// The caller must supply the "bundle" extra. getInt gives 0, TYPE_SNED_POSTS, when
		// "sendType" is absent.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		sendType = bundle.getInt("sendType");

		// Each type reads only its own keys; the rest keep their initial values (bbsId and postsId
		// start with fixed strings, floorId, floorNum and postsTitle start null).
		if (sendType == TYPE_SNED_POSTS) {
			bbsId = bundle.getString("bbsId");
		} else if (sendType == TYPE_REPLY_POSTS || sendType == TYPE_REPLY_COMMENT) {
			postsId = bundle.getString("postsId");
			postsTitle = bundle.getString("postsTitle");
		} else if (sendType == TYPE_REPLY_FLOOR) {
			postsId = bundle.getString("postsId");
			floorId = bundle.getString("floorId");
			floorNum = bundle.getString("floorNum");
			postsTitle = bundle.getString("postsTitle");
		}
	}

	/**
	 * Sizes the board to the last measured keyboard height so the bottom of the screen keeps the
	 * same split, then shows it at once.
	 */
	private void showPhotoBoard() {
		if (null != mPhotoBoardLayout && keyBoardHeigh > 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, keyBoardHeigh);
			mPhotoBoardLayout.setLayoutParams(params);
			mPhotoBoardLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same sizing as showPhotoBoard, but visibility waits for the SHOW_PHOTO_BOARD message 300 ms
	 * later.
	 */
	private void showPhotoBoardDelay() {
		if (null != mPhotoBoardLayout && keyBoardHeigh > 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, keyBoardHeigh);
			mPhotoBoardLayout.setLayoutParams(params);
			mHandler.sendEmptyMessageDelayed(SHOW_PHOTO_BOARD, 300);
		}
	}

	/**
	 * Absolute height change of the most recent root resize, e.g. 1800 to 1100 gives 700; each
	 * resize overwrites it, including ones of 200 px or less.
	 */
	private int keyBoardHeigh = 0;

	/**
	 * Unlike the photo board, the panel is shown even while the keyboard height is unknown,
	 * keeping the layout's own height.
	 */
	private void showExpressionLayout() {
		if (null != mExpressionLayout && keyBoardHeigh > 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, keyBoardHeigh);
			mExpressionLayout.setLayoutParams(params);
		}
		mExpressionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The delayed SHOW_EXPRESSION message is sent even when no height could be applied.
	 */
	private void showExpressionLayoutDelay() {
		if (null != mExpressionLayout && keyBoardHeigh > 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, keyBoardHeigh);
			mExpressionLayout.setLayoutParams(params);
		}
		mHandler.sendEmptyMessageDelayed(SHOW_EXPRESSION, 300);
	}

	/**
	 * 初始化布局View
	 */
	private void initViews() {
		rootLayout = (ResizeLayout) findViewById(R.id.bbs_post_root);
		// Shrinking by more than 200 px counts as the keyboard opening (oldh 1800, h 1100: 700 >
		// 200) and growing by more than 200 px as closing; in between only keyBoardHeigh changes.
		rootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				keyBoardHeigh = Math.abs(h - oldh);
				if (oldh - h > 200) {
					isKeyBoardOpened = true;
					Logs.d(TAG, "OnResize openKeyBoard");
				} else if (h - oldh > 200) {
					isKeyBoardOpened = false;
					Logs.d(TAG, "OnResize closekeyBoard");
				}
			}
		});
		backBtn = (FrameLayout) findViewById(R.id.backBtn);
		sendTxt = (TextView) findViewById(R.id.sendTxt);
		sendBtnLayout = (FrameLayout) findViewById(R.id.sendBtnLayout);
		titleEt = (EditText) findViewById(R.id.titleEt);
		contentEt = (EditText) findViewById(R.id.contentEt);
		addPhotoBtnLayout = (ImageView) findViewById(R.id.bbs_post_bottom_addphoto);
		mExpressionLayout = (LinearLayout) findViewById(R.id.expressionLayout);

		// Photo board root; its height is set at runtime by showPhotoBoard and
		// showPhotoBoardDelay.
		mPhotoBoardLayout = (FrameLayout) findViewById(R.id.bs_post_addphotoboard_root);
		mPhotoAddByCamera = (TextView) findViewById(R.id.add_by_camera);
		mPhotoAddByCamera.setOnClickListener(onClickListener);
		mPhotoAddByAlbum = (TextView) findViewById(R.id.add_by_album);
		mPhotoAddByAlbum.setOnClickListener(onClickListener);

		mPhotoGV = (DynamicGridView) findViewById(R.id.photo_gv);
		// Four thumbnails per row in the photo grid.
		mPhotoGV.setGridNumColumns(4);

		picNumTV = (TextView) findViewById(R.id.bbs_post_bottom_pic_num);
		// The count badge stays hidden until setPhotoGridViewAndPicCountTxt finds photos.
		picNumTV.setVisibility(View.GONE);

		picChooseLayout = (RelativeLayout) findViewById(R.id.choose_layout);
		picDataLayout = (RelativeLayout) findViewById(R.id.pics_layout);
		chooseAdByCamera = (TextView) findViewById(R.id.choose_add_camera);
		chooseAdByAlbum = (TextView) findViewById(R.id.choose_add_album);

		chooseAdByCamera.setOnClickListener(onClickListener);
		chooseAdByAlbum.setOnClickListener(onClickListener);

		// Tapping the content editor closes both panels and unchecks the smiley button so the
		// keyboard can take the space.
		contentEt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mPhotoBoardLayout.setVisibility(View.GONE);
				mExpressionLayout.setVisibility(View.GONE);
				mExpressionBtn.setChecked(false);
			}
		});

		// Does the same on touch, which fires before a click; it returns false so the EditText
		// still handles the touch and takes focus.
		contentEt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				mPhotoBoardLayout.setVisibility(View.GONE);
				mExpressionLayout.setVisibility(View.GONE);
				mExpressionBtn.setChecked(false);
				return false;
			}
		});

		// Built once and shown only through openChoosePtoDialog. Item 0 takes a photo and item 1
		// opens PhotoListActivity, with the same 8-photo cap as the click listener.
		choosePhotoDig = new AlertDialog.Builder(this)
				.setTitle("添加图片")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setItems(
						new String[] { "拍照", "从手机相册里选择" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									zhaoxiang();
								} else if (1 == which) {
									if (imgPathList.size() >= 8) {
										Toast.makeText(
												getApplicationContext(),
												"最多只能上传8张图片!",
												Toast.LENGTH_SHORT).show();
										return;
									} else {
										Intent photoListIntent = new Intent(
												PostActivity.this,
												PhotoListActivity.class);
										photoListIntent.putExtra("photoList",
												(Serializable) imgPathList);
										startActivityForResult(photoListIntent,
												0);
									}

								}
							}
						}).create();

		// mExpressionBtn is looked up in here, and the content editor listeners above use it, so
		// this call must finish before any touch arrives.
		initExpressionViews();
	}

	/**
	 * 给布局View加载数据(发贴，回帖)
	 */
	private void initViewsData() {
		registerListener();
		// Replies lock the title: disabled, grey, and filled with the post title, or for a floor
		// reply with "回复" + floorNum + "楼" (floorNum "5" gives 回复5楼). Only a new post has an
		// editable title, which matches send() checking the title only for TYPE_SNED_POSTS.
		switch (sendType) {
		case TYPE_SNED_POSTS:
			sendTxt.setText("发帖");
			titleEt.requestFocus();
			break;

		case TYPE_REPLY_POSTS:
		case TYPE_REPLY_COMMENT:
			sendTxt.setText("回帖");
			titleEt.setText(postsTitle);
			titleEt.setTextColor(Color.GRAY);
			titleEt.setEnabled(false);
			contentEt.requestFocus();
			break;

		case TYPE_REPLY_FLOOR:
			sendTxt.setText("回复");
			titleEt.setText("回复" + floorNum + "楼");
			titleEt.setTextColor(Color.GRAY);
			titleEt.setEnabled(false);
			contentEt.requestFocus();
			break;
		}
	}

	private void initExpressionViews() {
		mExpressionBtn = (CheckedTextView) findViewById(R.id.bbs_post_bottom_express);
		mExpressionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button is toggled here by hand, and the new state is read back. Checked
				// shows the smiley panel (after the keyboard closes, if it was open) and hides the
				// photo board; unchecked hides the panel and brings the keyboard back.
				mExpressionBtn.toggle();
				CheckedTextView v = (CheckedTextView) view;
				boolean isChecked = v.isChecked();
				if (isChecked) {
					if (isKeyBoardOpened) {
						closeSoftInput();
						showExpressionLayoutDelay();
					} else {
						showExpressionLayout();
					}
					mPhotoBoardLayout.setVisibility(View.GONE);
				} else {
					mExpressionLayout.setVisibility(View.GONE);
					toggleSoftInput();
				}
			}
		});

		initExpressionSelectViews();
	}

	private void initExpressionSelectViews() {
		expressionGv = (GridView) findViewById(R.id.expressionGv);
		expressionGv.setAdapter(expressionAdapter);

		// Entry i must be the text for expressions[i]; the map below is built from that pairing.
		expressionNames = getResources().getStringArray(
				R.array.default_smiley_texts);
		int len = expressions.length;
		// Maps drawable id to smiley text, so a grid click can insert the text for the tapped
		// cell.
		emotionMap = new HashMap<Integer, String>(len);
		for (int i = 0; i < len; i++) {
			emotionMap.put(expressions[i], expressionNames[i]);
		}

		expressionGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The smiley text goes in at the start of the current selection.
				int curPosition = contentEt.getSelectionStart();
				// 在光标所在的地方插入选中的文字。

				Editable edit = contentEt.getEditableText();

				edit.insert(curPosition, emotionMap.get(expressions[position]));

				SmileyParser parser = new SmileyParser(getApplicationContext());
				// The whole content is parsed again by SmileyParser and set back, turning smiley
				// text into images. setText moves the cursor, so it is then put right after the
				// inserted text, e.g. start 3 plus a 4-char name gives 7.
				contentEt.setText(parser.replace(contentEt.getText()));

				// 设置光标位置
				contentEt.setSelection(curPosition
						+ emotionMap.get(expressions[position]).length());
			}
		});
	}

	private void registerListener() {
		backBtn.setOnClickListener(onClickListener);
		sendBtnLayout.setOnClickListener(onClickListener);
		addPhotoBtnLayout.setOnClickListener(onClickListener);
		// Whenever title or content changes, the send label turns white if either trimmed field
		// has text and light blue if both are empty. The content watcher below applies the same
		// rule; a list with photos also turns it white in setPhotoGridViewAndPicCountTxt.
		titleEt.addTextChangedListener(new TextWatcher() {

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
				int titleLength = titleEt.getText().toString().trim().length();
				int contentLength = contentEt.getText().toString().trim()
						.length();

				if (titleLength > 0 || contentLength > 0) {
					sendTxt.setTextColor(getResources()
							.getColor(R.color.white));
				} else {
					sendTxt.setTextColor(getResources().getColor(
							R.color.txt_light_blue));
				}
			}
		});

		contentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int titleLength = titleEt.getText().toString().trim().length();
				int contentLength = contentEt.getText().toString().trim()
						.length();

				if (titleLength > 0 || contentLength > 0) {
					sendTxt.setTextColor(getResources()
							.getColor(R.color.white));
				} else {
					sendTxt.setTextColor(getResources().getColor(
							R.color.txt_light_blue));
				}
			}
		});
	}

	/**
	 * 这里只开启表情窗口
	 */
	private void openExpressionMenu() {
		mExpressionLayout.setVisibility(View.VISIBLE);
		closeSoftInput();
	}

	/**
	 * 发帖或回复后退出
	 */
	private void sendOverExist() {
		// Exit after a successful send, with the same right fade-out used by hideSoft.
		finish();
		overridePendingTransition(0, R.anim.right_fade_out);
	}

	@Override
	public void onBackPressed() {
		// When a panel is visible, onKeyDown takes back first and only closes the panels.
		quitPostPage();
	}

	private void quitPostPage() {
		// Guards against back arriving before initViews has found the editors.
		if (titleEt == null || contentEt == null) {
			return;
		}
		String title = titleEt.getText().toString();
		String content = contentEt.getText().toString();
		Logs.d(TAG, "title   = " + title);
		Logs.d(TAG, "content = " + content);

		// && binds tighter than ||, so the page closes at once only when both raw texts are empty
		// and no photo was added; whitespace counts as content here because nothing is trimmed.
		// Any other state asks for confirmation first.
		if ((title == null || content == null)
				|| "".equals(content) && "".equals(title)
				&& imgPathList.isEmpty()) {
			hideSoft();
		} else {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder
					.setMessage("退出后将丢失所编辑的内容，确定退出吗？")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									hideSoft();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			alertBuilder.create().show();
		}
	}

	/**
	 * Hides the keyboard using the focused view's token, so some view must hold focus. It then
	 * waits 300 ms before deleting album cache files and finishing, so the keyboard is gone before
	 * the exit animation.
	 */
	private void hideSoft() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				cleanCatchImage();
				finish();
				overridePendingTransition(0, R.anim.right_fade_out);
			}
		}, 300);
	}

	/**
	 * 删除相册目录下的图片
	 */
	private void cleanCatchImage() {
		// Deletes, on a background thread, only files in CacheManager.userAvatar whose names
		// contain "album"; camera captures named by bare timestamps stay.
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
	 * 回帖，发帖，回复公用的发送 <br>
	 * 1.检查网络 <br>
	 * 2.检测贴子标题 <br>
	 * 3.检测贴子内容
	 */
	private void send() {

		// Checks run in order (network, login, title, content), and the first one that fails shows
		// a toast and stops the send.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络未连接",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 帅选掉未登录用户
		if (!AccountUtils.isLogin(PostActivity.this)) {
			Toast.makeText(getApplicationContext(), "抱歉,发表帖子需要先登录!", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		String title = titleEt.getText().toString().trim();
		int titleLength = title.length();
		// The title is required only for a new post. Each of the three tests is true exactly when
		// the trimmed title is empty.
		if (sendType == TYPE_SNED_POSTS && ("".equals(title) || title == null // 这里只要在发帖的时候检查帖子标题长度，回帖的时候跳过
				|| titleLength < 1)) {
			Toast.makeText(getApplicationContext(), "帖子标题不能少于1个字!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String content = contentEt.getText().toString().trim();
		int contentLength = content.length();
		// Every type needs non-blank content; photos alone are not enough to send.
		if ("".equals(content) || content == null
				|| contentLength < 1) {
			Toast.makeText(getApplicationContext(), "帖子内容不能少于1个字!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// TYPE_REPLY_COMMENT goes through the same replyPosts path as a normal reply.
		if (sendType == TYPE_SNED_POSTS) {
			sendPosts();
		} else if (sendType == TYPE_REPLY_POSTS || sendType == TYPE_REPLY_COMMENT) {
			replyPosts();
		} else if (sendType == TYPE_REPLY_FLOOR) {
			replyFloor();
		}
	}

	/**
	 * 发送帖子
	 */
	private void sendPosts() {
		// Title and content are sent untrimmed. The photo list comes from the grid adapter once it
		// exists, since it backs the draggable grid; until then it comes from imgPathList.
		final Posts posts = new Posts(PostActivity.this, null);
		posts.setBbsId(bbsId);
		posts.setTitle(titleEt.getText().toString());
		posts.setContent(contentEt.getText().toString());
		if (null != mAddPhotoGridViewAdapter) {
			posts.setPicFilePaths(mAddPhotoGridViewAdapter.getPhotos());
		} else {
			posts.setPicFilePaths(imgPathList);
		}

		// onTotal opens the progress dialog sized to total, onProgress moves it, and both success
		// and failure close it. Only success cleans the cache and leaves the page, so after a
		// failure the draft stays for a retry.
		posts.publishPosts(new UploadListener() {
			@Override
			public void onTotal(int total) {
				// 进度条总长度
				showSendDialog("正在发表帖子,请稍候...", total, posts);
			}

			@Override
			public void onProgress(int progress) {
				// 进度个数
				updateSendProgress(progress);
			}

			@Override
			public void onSuccess() {
				// 发送成功
				hideSendProgress();
				Toast.makeText(getApplicationContext(), "发表成功",
						Toast.LENGTH_SHORT).show();

				Mofang.onEvent(getApplicationContext(), "postings", "发帖数");
				cleanCatchImage();
				sendOverExist();

			}

			@Override
			public void onFail(int failType) {
				// 发送失败
				hideSendProgress();
				// Failure here shows one fixed message and ignores failType, while the reply paths
				// map failType with showSendFailToast.
				Toast.makeText(getApplicationContext(), "发表失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 回复帖子
	 */
	private void replyPosts() {
		// A reply is keyed by postsId, not bbsId, and uses imgPathList directly rather than the
		// adapter's list.
		final Posts posts = new Posts(PostActivity.this, null);
		posts.setId(postsId);
		posts.setTitle(titleEt.getText().toString());
		posts.setContent(contentEt.getText().toString());
		posts.setPicFilePaths(imgPathList);

		posts.replyPosts(new UploadListener() {
			@Override
			public void onTotal(int total) {
				// 进度条总长度
				showSendDialog("正在发表评论,请稍候...", total, posts);
			}

			@Override
			public void onProgress(int progress) {
				// 进度个数
				updateSendProgress(progress);
			}

			@Override
			public void onSuccess() {
				// 发送成功
				hideSendProgress();
				Toast.makeText(getApplicationContext(), "发表完成",
						Toast.LENGTH_SHORT).show();

				Mofang.onEvent(getApplicationContext(), "发帖回帖数量", "回帖");
				
				cleanCatchImage();
				sendOverExist();

			}

			@Override
			public void onFail(int failType) {
				// 发送失败
				hideSendProgress();
				showSendFailToast(failType);
			}
		});
	}

	/**
	 * 回复楼层
	 */
	private void replyFloor() {
		// Like replyPosts, plus floorId to pick the floor being answered.
		final Posts posts = new Posts(PostActivity.this, null);
		posts.setId(postsId);
		posts.setTitle(titleEt.getText().toString());
		posts.setContent(contentEt.getText().toString());
		posts.setPicFilePaths(imgPathList);
		posts.setFloorId(floorId);
		
		posts.replyFloor(new UploadListener() {
			@Override
			public void onTotal(int total) {
				// 进度条总长度
				showSendDialog("正在发表评论,请稍候...", total, posts);
			}

			@Override
			public void onProgress(int progress) {
				// 进度个数
				updateSendProgress(progress);
			}

			@Override
			public void onSuccess() {
				// 发送成功
				hideSendProgress();
				Toast.makeText(getApplicationContext(), "回帖成功",
						Toast.LENGTH_SHORT).show();

				Mofang.onEvent(getApplicationContext(), "发帖回帖数量", "回复楼层");
				
				cleanCatchImage();
				sendOverExist();
			}

			@Override
			public void onFail(int failType) {
				// 发送失败
				hideSendProgress();
				showSendFailToast(failType);
			}
		});

	}

	/**
	 * failType 1 is a network error and 2 a server error; any other value shows the generic
	 * "出错啦!".
	 */
	private void showSendFailToast(int failType) {
		String toast = "出错啦!";
		switch (failType) {
		case 1:
			toast = "网络异常,请重试!";
			break;
		case 2:
			toast = "服务器异常,请稍候再试!";
			break;
		}
		Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * The dialog cannot be dismissed with back. Its cancel button is the only way out during
	 * upload: it sets setStopSendThread(true) on the same Posts before dismissing.
	 */
	private void showSendDialog(String title, int max, final Posts posts) {
		sendProDig = new ProgressDialog(this);
		sendProDig.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						posts.setStopSendThread(true);
						sendProDig.dismiss();
					}
				});
		// Progress runs from 0 to the total reported by onTotal.
		sendProDig.setMax(max);
		sendProDig.setMessage(title);
		sendProDig.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		sendProDig.setCancelable(false);
		sendProDig.show();
	}

	private void updateSendProgress(int progress) {
		sendProDig.setProgress(progress);
	}

	/**
	 * 关闭进度
	 */
	private void hideSendProgress() {
		sendProDig.dismiss();
	}

	/**
	 * 打开选择图片框
	 */
	private void openChoosePtoDialog() {
		// Shows the dialog built once in initViews.
		choosePhotoDig.show();
	}

	/**
	 * 关闭键盘
	 */
	private void closeSoftInput() {
		// Uses the content editor's window token, which is the same window as every view on this
		// page.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
	}

	protected void toggleSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only shows the keyboard for the content editor; it does not toggle.
		imm.showSoftInput(contentEt, 0);
	}

	/**
	 * Camera output URI written by zhaoxiang; onActivityResult builds the captured file path from
	 * CropPhotoUtils instead.
	 */
	private Uri fileUri;

	/**
	 * Refuses at 8 photos. The capture is named with the current millisecond count, which contains
	 * no "album", so cleanCatchImage keeps it. The camera writes into CacheManager.userAvatar, and
	 * the result comes back under request 100.
	 */
	private void zhaoxiang() {
		if (imgPathList.size() >= 8) {
			Toast.makeText(this, "最多只能上传8张图片!", Toast.LENGTH_SHORT).show();
			return;
		}
		/**
		 * 拍照
		 */
		photoName = new Date().getTime() + "";
		Intent takePhotoIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		takePhotoIntent.putExtra("autofocus", true); // 自动对焦
		takePhotoIntent.putExtra("fullScreen", false);
		// 指定调用相机拍照后照片的储存路径
		fileUri = CropPhotoUtils.getOutputMediaFileUri(
				CacheManager.userAvatar, photoName);
		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(takePhotoIntent, 100);
	}

	/**
	 * Set by zhaoxiang or xiangce and read later by startPhotoCrop and readCropImage to name the
	 * cropped file, so a new pick before the crop returns renames the pending result.
	 */
	private String photoName;

	/**
	 * Album picks get an "album" suffix on the timestamp so cleanCatchImage deletes their cached
	 * copies; the result comes back under request 200.
	 */
	private void xiangce() {
		if (imgPathList.size() >= 8) {
			Toast.makeText(this, "最多只能上传8张图片!", Toast.LENGTH_SHORT).show();
			return;
		}
		/**
		 * 选择本地照片
		 */
		photoName = new Date().getTime() + "album";
		getLocalImage(200);
	}

	/**
	 * Tries ACTION_PICK on the external images store first. If starting it throws, for example
	 * when no app handles it, it falls back to ACTION_GET_CONTENT with the same request code; a
	 * second failure is only logged.
	 */
	private void getLocalImage(int requestCode) {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			try {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, requestCode);
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 开始图片剪裁
	 * 
	 * @param uri
	 * @param path
	 * @param requestCode
	 */
	private void startPhotoCrop(Uri uri, String path, int requestCode) {
		// Hands the image to the crop action along with the cache directory and photoName, so the
		// cropped file is written there under that name. Callers pass 2, which routes the result
		// to readCropImage.
		CropPhotoUtils.preCrop(this, uri, path);
		// 开启另一个activity 用于图片裁剪处理
		Intent it = new Intent("android.intent.action.CROP");
		it.putExtra("image_uri", uri); // 传递图片url
		it.putExtra("path", CacheManager.userAvatar.getPath());
		it.putExtra("name", photoName); // 传递图片名称
		it.putExtra(CropPhotoUtils.CROP_RECT_KEY, false); // 裁剪框是否圆形
		startActivityForResult(it, requestCode);
	}

	/**
	 * 本地照片选择完成
	 * 
	 * @param data
	 */
	private void readLocalImage(Intent data) {
		// Album results without data or without a URI are dropped silently.
		if (data != null) {
			// 读取图片路径
			Uri uri = data.getData();
			if (uri != null) {
				startPhotoCrop(uri, null, 2); // 调用剪切功能
			}
		}
	}

	/**
	 * 图片剪切完毕，加入上传列表
	 * 
	 * @param data
	 */
	private void readCropImage(Intent data) {
		if (data != null) {
			Uri corpUri = data.getParcelableExtra("crop_image_uri");

			Bitmap photo = CropPhotoUtils.getBitmap(this, corpUri);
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

			// The saved path is built from photoName rather than the returned URI, e.g. photoName
			// "123" gives <userAvatar>/123.jpg, so it assumes the crop step wrote to that name.
			String imgPath = CacheManager.userAvatar.getAbsolutePath()
					+ File.separator + photoName + ".jpg";
			// No cap check here; the 8-photo limit is enforced before capture or picking starts.
			imgPathList.add(imgPath);

			setPhotoGridViewAndPicCountTxt();
		}
	}

	/**
	 * An empty list shows the choose layout, hides the count and turns the send label light blue.
	 * Otherwise it shows the grid, sets the count (3 paths shows "3") and turns the label white.
	 */
	private void setPhotoGridViewAndPicCountTxt() {
		/* 刷新上传图片计数器 */
		if (imgPathList == null || imgPathList.isEmpty()) {
			picChooseLayout.setVisibility(View.VISIBLE);
			picDataLayout.setVisibility(View.GONE);
			picNumTV.setText("");
			picNumTV.setVisibility(View.GONE);
			sendTxt.setTextColor(getResources().getColor(
					R.color.txt_light_blue));
			
		} else {
			if (!imgPathList.isEmpty()) {
				picDataLayout.setVisibility(View.VISIBLE);
				picChooseLayout.setVisibility(View.GONE);

				picNumTV.setText(imgPathList.size() + "");
				picNumTV.setVisibility(View.VISIBLE);
				sendTxt.setTextColor(getResources().getColor(
						R.color.white));
			}
			// The adapter is created once, bound to mPhotoGV; later calls pass it the current list
			// and refresh it.
			if (mAddPhotoGridViewAdapter == null) {
				mAddPhotoGridViewAdapter = new AddPhotoGridViewAdapter(
						getApplicationContext(), mPhotoGV, imgPathList, 1);
				mPhotoGV.setAdapter(mAddPhotoGridViewAdapter);
			} else {
				mAddPhotoGridViewAdapter.resetPhotoList(imgPathList);
				mAddPhotoGridViewAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * 添加并显示本地选择的图片
	 * 
	 * @param photoList
	 */
	private void addPhotoPreview(List<String> photoList) {
		// The picker returns the whole selection, so the list is replaced rather than appended to,
		// and later removals act on that returned list.
		imgPathList = photoList;

		Log.i(TAG, "imgPathList: "+imgPathList.size());

		Logs.d(TAG, "" + System.currentTimeMillis());

		setPhotoGridViewAndPicCountTxt();

		Logs.d(TAG, "" + System.currentTimeMillis());
	}

	/**
	 * Event-bus callback registered in onCreate. Only events whose getForm() is 1 are handled; the
	 * entry at getDelPos() is removed and the grid and count are refreshed.
	 */
	public void onEvent(BBSPhotoDelEvent event) {
		if (event != null) {
			if (event.getForm() == 1) {
				imgPathList.remove(event.getDelPos());
				setPhotoGridViewAndPicCountTxt();
			}
		}

	}

	/**
	 * 生定比例的图片
	 * 
	 * @param photoPath
	 * @return
	 */
	private Bitmap getBitmap(String photoPath) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// Paths containing "Camera" are decoded downscaled by a sample size of 20; others keep
		// full size.
		if (photoPath.contains("Camera")) {
			opt.inSampleSize = 20;
		}
		opt.inJustDecodeBounds = false;

		InputStream is = null;
		try {
			is = new FileInputStream(photoPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);

		ExifInterface exif = null;
		int digree = 0;
		try {
			exif = new ExifInterface(photoPath);
		} catch (IOException e) {
			e.printStackTrace();
			exif = null;
		}

		if (exif != null) {
			// 读取图片中相机方向信息
			int ori = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			// Turns the EXIF orientation into a clockwise angle: ROTATE_90 gives 90, ROTATE_180
			// gives 180, ROTATE_270 gives 270, and anything else 0.
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				digree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				digree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				digree = 270;
				break;
			default:
				digree = 0;
				break;
			}
		}
		// A non-zero angle produces a new rotated bitmap through a Matrix; with 90 or 270 the
		// width and height swap.
		if (digree != 0) {
			// 旋转图片
			Matrix m = new Matrix();
			m.postRotate(digree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
		}
		return bitmap;
	}

	private void updateAddPhoModule() {
		if (imgPathList.isEmpty()) {
			addPhotoBtnLayout.setVisibility(View.VISIBLE);
		} else {
			addPhotoBtnLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks for confirmation before removing both the preview view and its path from the list.
	 */
	private void removePhote(final View view, final String imgPath) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定是否删除此图片？");
		builder.setTitle("提示");

		// 添加确定按钮点击事件
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				photoLayout.removeView(view);
				imgPathList.remove(imgPath);

				updateAddPhoModule();

				dialog.dismiss();
			}
		});

		// 添加取消点击事件
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request codes: 100 is the camera, 200 the system album picker, 2 the crop step, and 0
		// PhotoListActivity. A camera result is used only with RESULT_OK; the others need only
		// non-null data.
		if (requestCode == 100) { // 拍照
			if (resultCode == RESULT_OK) {
				// 获取摄影结果
				File file = new File(CropPhotoUtils.getPhotoFileDir()
						.getPath() + File.separator
						+ CropPhotoUtils.getPhotoFileName());
				Uri uri = Uri.fromFile(file);

				startPhotoCrop(uri,
						CropPhotoUtils.getUriString(this, uri), 2);
			}
		} else if (requestCode == 200) { // 相册
			if (data != null) {
				readLocalImage(data);
			}
		} else if (requestCode == 2) { // 裁剪照片RESULT 返回数据
			if (data != null) {
				readCropImage(data);
			}
		} else if (requestCode == 0) {
			Logs.d(TAG, "" + System.currentTimeMillis());
			if (data != null) {
				// Unchecked cast: the picker is expected to return a List<String> under
				// "photoList".
				addPhotoPreview((List<String>) data.getExtras().getSerializable(
						"photoList"));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with either panel open closes the panels and consumes the key, so onBackPressed and
		// its exit dialog do not run; every other key goes to the default handling.
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (mPhotoBoardLayout.getVisibility() == View.VISIBLE || mExpressionLayout
						.getVisibility() == View.VISIBLE)) {
			closeAllAssistBoard();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	/**
	 * Also unchecks the smiley button, so the next tap on it opens the panel rather than closing
	 * it.
	 */
	private void closeAllAssistBoard() {
		mExpressionBtn.setChecked(false);
		mPhotoBoardLayout.setVisibility(View.GONE);
		mExpressionLayout.setVisibility(View.GONE);
	}
}
