/*
 * Shows the user's favourite posts or favourite forums in one list, choosing which by comparing
 * the "fragmenttitle" argument with POST or FORUM. Each time the fragment resumes, initData loads
 * the list. When MyCollectionActivity.firstType is 4096 it loads from the network. Otherwise it
 * loads from the local FavorateManager on an AsyncTask. The results arrive at MyFavorateHandler or
 * the CollectListener, which replace postData or forumData and notify the adapter. Rows marked
 * through the adapters' delete callbacks are toggled in MyCollectionActivity's static
 * removeId_post or removeId_forum lists, which the delete button reads. Confirming deletion
 * removes the marked rows locally, or cancels them online first, and then redraws the list and the
 * button.
 */
package cn.com.zalmelia.android.browser.module.personal.mycollection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseFragment;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.databases.FavorateManager;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.model.PostResult;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.module.bbs.BBSPostListActivity;
import cn.com.zalmelia.android.browser.module.bbs.PostsActivity;
import cn.com.zalmelia.android.browser.service.collect.CollectListener;
import cn.com.zalmelia.android.browser.service.collect.CollectService4Network;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.pagelistview.PageListView;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;

public class MyFavoratePostFragment extends BaseFragment {
	/** 处理收藏数据加载结果 */
	private Handler MyFavorateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 0 carries forum JSON text from the network. Codes 1 and 2 only end the load.
			// The two local codes carry ready-made lists sent by getDataFromDb.
			switch (msg.what) {
			case 0://论坛获取成功
				ArrayList<Forum> forums;
				try {
					// String.valueOf turns a null msg.obj into "null" rather than throwing. If
					// parsing fails, the JSONException skips every view update, so the progress
					// bar stays visible while loadFinished still becomes true.
					forums = MyFavorateService
							.getForumListFromJson(String.valueOf(msg.obj));
					progressbar.setVisibility(View.INVISIBLE);
					// The cached list is cleared before refilling, so repeated loads on each
					// resume do not stack duplicate rows.
					forumData.clear();
					if (forums != null && !forums.isEmpty()) {
						forumData.addAll(forums);
						forumAdapter.notifyDataSetChanged();
						favorate_nodata.setVisibility(View.GONE);
					} else {
						favorate_nodata.setVisibility(View.VISIBLE);
					}
					forumAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loadFinished = true;
				break;
			// These codes leave the progress bar, the rows and the no-data panel as they were, and
			// only mark the load as finished.
			case 1:
			case 2:
				loadFinished = true;

				break;
			case MESSAGE_GET_LOCAL_POST_DATA:
				//本地获取帖子数据
				progressbar.setVisibility(View.GONE);
				// The unchecked cast relies on getDataFromDb putting the result of
				// getFavoratePostList into obj for this code.
				ArrayList<Posts> getPostData = (ArrayList<Posts>) msg.obj;
				postData.clear();
				if (getPostData != null && !getPostData.isEmpty()) {
					postData.addAll(getPostData);
					postAdapter.notifyDataSetChanged();
				}
				// postData was already cleared above, so a null or empty result leaves an empty
				// list with the no-data panel shown.
				if (getPostData != null && !getPostData.isEmpty()) {
					favorate_nodata.setVisibility(View.GONE);
				} else {
					favorate_nodata.setVisibility(View.VISIBLE);
				}
				loadFinished = true;
				postAdapter.notifyDataSetChanged();

				break;
			case MESSAGE_GET_LOCAL_FORUM_DATA:
				//本地获取论坛数据
				progressbar.setVisibility(View.GONE);
				ArrayList<Forum> getForumData = (ArrayList<Forum>) msg.obj;
				forumData.clear();
				if (getForumData != null && !getForumData.isEmpty()) {
					forumData.addAll(getForumData);
					favorate_nodata.setVisibility(View.GONE);
				} else {
					favorate_nodata.setVisibility(View.VISIBLE);
				}
				loadFinished = true;
				forumAdapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
		}
	};
	/** 网页帖子 */
	public static final String POST = "帖子";
	/** 网页论坛 */
	public static final String FORUM = "论坛";

	private static final String TAG = "MyFavoratePostFragment";

	private MyFavorateForumAdapter forumAdapter;
	/** 编辑---删除按钮 */
	private TextView textView_result;
	/** 收藏帖子列表适配器 */
	private MyFavoratePostAdpater postAdapter;
	/** 页面类型 根据此参数 启动以下之一某一页面 */
	private String title = "";
	/** 缓存帖子数据 */
	private final ArrayList<Posts> postData = new ArrayList<Posts>();
	/** 缓存论坛数据 */
	private final ArrayList<Forum> forumData = new ArrayList<Forum>();
	private PageListView listView;

	private ProgressBar progressbar;
	/** 无数据提示 */
	private LinearLayout favorate_nodata;
	private ImageView imageView_nodata;

	/** 数据的状态--加载of加载完成 */
	public boolean loadFinished = false;
	/** 本地数据库管理 */
	private FavorateManager mFavorateManager;
	private ProgressDialog mDialog;

	private static final int DIALOG_UPLOAD_DELETING = 0x111;
	/**
	 * The local-load codes differ from the 0, 1 and 2 used for network forum results, so one
	 * handler can serve both sources.
	 */
	public static final int MESSAGE_GET_LOCAL_FORUM_DATA = 0x400;
	public static final int MESSAGE_GET_LOCAL_POST_DATA = 0x300;
	public boolean isLoading() {
		return loadFinished;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here. If title matches neither POST nor FORUM, no
		// adapter is attached and most branches below do nothing.
		title = getArguments().getString("fragmenttitle");
		mFavorateManager = FavorateManager.getInstance(getActivity());
		// Each adapter gets the delete callback defined further down and the cached list that the
		// load and delete paths refill before calling notifyDataSetChanged.
		forumAdapter = new MyFavorateForumAdapter(getActivity(),
				doforumDeleteHandler, forumData);
		postAdapter = new MyFavoratePostAdpater(getActivity(),
				doPostDeleteHandler, postData);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// With a null container nothing is inflated and null is returned, so the view fields stay
		// unset.
		if (container != null) {
			// Night mode is read only when the view is inflated; changing Env.isNightMode later
			// does not swap the layout.
			if (Env.isNightMode) {
				view = inflater.inflate(R.layout.app_favorate_listview_post_night, null);
			} else {
				view = inflater.inflate(R.layout.app_favorate_listview_post, null);
			}
			progressbar = (ProgressBar) view.findViewById(R.id.app_progressbar);
			progressbar.setVisibility(View.GONE);
			initNoDataView(view);
			textView_result = (TextView) view.findViewById(R.id.textView_result);
			textView_result.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With nothing selected for the current tab the button only shows a toast;
					// otherwise it opens the confirmation dialog.
					if (POST.equals(title)
							&& MyCollectionActivity.removeId_post.isEmpty()) {
						ToastUtils.show(getActivity(), "您当前未选择任何选项", Toast.LENGTH_LONG);
					} else if (FORUM.equals(title)
							&& MyCollectionActivity.removeId_forum.isEmpty()) {
						ToastUtils.show(getActivity(), "您当前未选择任何选项", Toast.LENGTH_LONG);
					} else {
						deleteData();
					}
				}
			});
			// checkResultText needs textView_result, so it runs only after the lookup above.
			checkResultText();
			listView = (PageListView) view.findViewById(R.id.favorate_listview);
			if (POST.equals(title)) {
				listView.setAdapter(postAdapter);
			} else if (FORUM.equals(title)) {
				listView.setAdapter(forumAdapter);
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
										int position, long id) {
					// A row opens its detail page only when the list has data and the tab is not
					// in edit mode; in edit mode, taps are left to the adapter's delete callbacks.
					try {
						if (POST.equals(title)) {
							if (!postData.isEmpty()
									&& !MyCollectionActivity.editingStates.get(POST)) {
								Bundle bundle = new Bundle();
								String postId = postData.get(position).getId();
								// A null or empty id still starts the activity, just with no "id"
								// in the bundle.
								if (postId != null && !"".equals(postId)) {
									bundle.putString("id", postId);
								}
								IntentUtils.startActivity(getActivity(),
										PostsActivity.class, bundle);
							}
						} else if (FORUM.equals(title)) {
							if (!forumData.isEmpty()
									&& !MyCollectionActivity.editingStates.get(FORUM)) {
								Bundle bundle = new Bundle();
								String postId = forumData.get(position).getPid();
								if (postId != null && !"".equals(postId)) {
									bundle.putString("id", postId);
								}
								IntentUtils.startActivity(getActivity(),
										BBSPostListActivity.class, bundle);
							}
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						Log.e("dev", "The array is over index!");
					}
				}
			});
		}

		return view;
	}

	/**
	 * 修改图片
	 */
	private void initNoDataView(View view) {
		imageView_nodata = (ImageView) view.findViewById(R.id.imageView_nodata);
		favorate_nodata = (LinearLayout) view.findViewById(R.id.favorate_nodata);
		TextView noData1 = (TextView) view.findViewById(R.id.textView_nodata1);
		TextView noData2 = (TextView) view.findViewById(R.id.textView_nodata2);
		if (POST.equals(title)) {
			imageView_nodata.setImageResource(R.drawable.app_favorate_nodata_article);
			noData1.setText(getResources().getString(
					R.string.app_favorate_nodata_post1));
			noData2.setText(getResources().getString(
					R.string.app_favorate_nodata_post2));
		} else if (FORUM.equals(title)) {
			imageView_nodata.setImageResource(R.drawable.app_favorate_nodata_forum);
			noData1.setText(getResources().getString(
					R.string.app_favorate_nodata_forum1));
			noData2.setText(getResources().getString(
					R.string.app_favorate_nodata_forum2));
		}
	}

	/**
	 * firstType 4096 selects the network source. Posts come back through the CollectListener field
	 * named handler, and forums come back as messages to MyFavorateHandler. Any other value reads
	 * the local database.
	 */
	private void initData() {
		if (POST.equals(title)) {
			loadFinished = false;
			if (MyCollectionActivity.firstType == 4096) {
				CollectService4Network.getCollectByPosts(getActivity(), -1, -1, handler);
			} else {
				getDataFromDb(MyFavorateHandler, false);
			}
		} else if (FORUM.equals(title)) {
			loadFinished = false;
			Log.d(TAG, "initData()");
			if (MyCollectionActivity.firstType == 4096) {
				MyFavorateService.sGetFavorateList(MyFavorateHandler,
						getActivity());
			} else {
				getDataFromDb(MyFavorateHandler, true);
			}
		}
	}

	private void clearData() {
		if (POST.equals(title)) {
			postData.clear();
		} else if (FORUM.equals(title)) {
			forumData.clear();
		}
	}

	/**
	 * The database query runs in doInBackground on a worker thread and hands its list to the given
	 * Handler as a Message. No onPostExecute is used, and the task's return value is ignored.
	 */
	private void getDataFromDb(final Handler handler, boolean isForum) {
		if (isForum) {
			new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					Message msg = new Message();
					msg.obj = mFavorateManager.getFavorateBbsList();//获取论坛缓存数据
					msg.what = MESSAGE_GET_LOCAL_FORUM_DATA;
					handler.sendMessage(msg);
					return null;
				}
			}.execute("");
		} else {
			new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					Message msg = new Message();
					msg.obj = mFavorateManager.getFavoratePostList();//获取帖子缓存数据
					msg.what = MESSAGE_GET_LOCAL_POST_DATA;
					handler.sendMessage(msg);
					return null;
				}
			}.execute("");
		}

	}

	/**
	 * 删除已选数据
	 */
	private void deleteData() {
		// The positive button shows the progress dialog before deleting. The negative button just
		// closes the dialog, leaving the selection intact.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
		alertBuilder.setTitle("删除收藏")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						showProssDialog();
						deleteSelectedData();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = alertBuilder.create();
		alert.show();
	}

	//在线取消收藏，本地删除
	private void deleteSelectedData() {
		// In the local branch, size is captured before the loop because remove() shrinks the
		// shared list. With three posts selected, the loop runs three times and empties it, so the
		// button afterwards reads "删除(0)". A failed database delete only shows a toast, but the
		// post is still dropped from the selection. dismissDialog runs on the first pass, and
		// later calls do nothing.
		if (POST.equals(title)) {
			final LinkedList<Posts> deletDataIds = MyCollectionActivity.removeId_post;
			int size = deletDataIds.size();
			if (MyCollectionActivity.firstType != 4096) {
				for (int i = 0; i < size; i++) {
					if (MyCollectionActivity.removeId_post.size() > 0) {
						Posts post = MyCollectionActivity.removeId_post.remove();
						if (mFavorateManager.deleteFavoratePost(post)) {
							MyFavorateService.removeDataByObject(postData, post);
						} else {
							ToastUtils.show(this.getActivity(), "取消收藏失败",
									Toast.LENGTH_LONG);
						}
						dismissDialog();
					}
				}
				refreshPage();
				checkResultText();
				postAdapter.notifyDataSetChanged();

			} else {//取消网络帖子收藏
				// The network branch passes the static selection list itself and does not touch it
				// until the callback. On success, each post is deleted locally, removed from
				// postData, and the selection is cleared. On failure, the selection is kept so the
				// user can retry.
				CollectService4Network.cancelPosts(MyFavoratePostFragment.this.getActivity(), deletDataIds, new CollectListener() {
					public void onSuccess(String result) {
						for (int i = 0; i < deletDataIds.size(); i++) {
							mFavorateManager.deleteFavoratePost(deletDataIds.get(i));
							MyFavorateService.removeDataByObject(postData, deletDataIds.get(i));
						}
						dismissDialog();
						deletDataIds.clear();
						checkResultText();
						refreshPage();
						postAdapter.notifyDataSetChanged();
					}

					public void onFailure() {
						dismissDialog();
						checkResultText();
						ToastUtils.show(getActivity(), "网络不通畅,取消收藏失败!", Toast.LENGTH_LONG);
					}
				});
			}
		} else if (FORUM.equals(title)) {
			// Same draining pattern as the post branch. Here dismissDialog sits outside the size
			// check, so it still runs on every pass.
			int size = MyCollectionActivity.removeId_forum.size();
			final LinkedList<Forum> deletDataIds = MyCollectionActivity.removeId_forum;
			if (MyCollectionActivity.firstType != 4096) {
				for (int i = 0; i < size; i++) {
					if (MyCollectionActivity.removeId_forum.size() > 0) {
						Forum forum = MyCollectionActivity.removeId_forum
								.remove();
						if (mFavorateManager.deleteFavorateBbs(forum)) {
							MyFavorateService.removeDataByObject(forumData, forum);
						} else {
							ToastUtils.show(this.getActivity(), "取消收藏失败",
									Toast.LENGTH_LONG);
						}
					}
					dismissDialog();
				}
				refreshPage();
				checkResultText();
				forumAdapter.notifyDataSetChanged();
			} else {
				CollectService4Network.cancelBBS(MyFavoratePostFragment.this.getActivity(), deletDataIds, new CollectListener() {
					public void onSuccess(String result) {
						dismissDialog();
						// The size is read before the loop, but nothing is removed during the
						// loop; the list is cleared only after all local deletions.
						int size = deletDataIds.size();
						for (int i = 0; i < size; i++) {
							mFavorateManager.deleteFavorateBbs(deletDataIds.get(i));
							MyFavorateService.removeDataByObject(forumData, deletDataIds.get(i));
						}
						refreshPage();
						deletDataIds.clear();
						checkResultText();
						forumAdapter.notifyDataSetChanged();
					}

					public void onFailure() {
						dismissDialog();
						checkResultText();
						ToastUtils.show(getActivity(), "网络不通畅,取消收藏失败!", Toast.LENGTH_LONG);
					}
				});
			}
		}
	}

	/**
	 * 刷新列表
	 */
	public void refreshPage() {
		Log.d("test", "refreshPage");
		if (POST.equals(title)) {
			if (postAdapter != null) {
				if (postData.size() != 0) {
					favorate_nodata.setVisibility(View.GONE);
				} else {
					favorate_nodata.setVisibility(View.VISIBLE);
				}
				Log.d("test", "post");
				postAdapter.notifyDataSetChanged();
			}

		} else if (FORUM.equals(title)) {
			if (forumAdapter != null) {
				if (forumData.size() != 0) {
					favorate_nodata.setVisibility(View.GONE);
				} else {
					favorate_nodata.setVisibility(View.VISIBLE);
				}
				Log.d("test", "forum");
				forumAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 检查编辑---删除按钮的样式
	 */
	public void checkResultText() {
		int size = 0;
		if (MyCollectionActivity.editingStates.get(title)) {
			textView_result.setVisibility(View.VISIBLE);
		} else {
			textView_result.setVisibility(View.GONE);
		}
		if (POST.equals(title)) {
			size = MyCollectionActivity.removeId_post.size();
		} else if (FORUM.equals(title)) {
			size = MyCollectionActivity.removeId_forum.size();
		}

		if (size > 0) {
			textView_result.setTextColor(getResources().getColor(R.color.white));
			textView_result.setBackgroundResource(R.drawable.infor_center_result_bg_red);
		} else {
			textView_result.setTextColor(getResources().getColor(R.color.white));
			textView_result.setBackgroundResource(R.drawable.infor_center_result_bg_gray);
		}
		textView_result.setText("删除(" + size + ")");
	}

	/**
	 * 列中的删除按钮事件
	 */
	private MyFavoratePostAdpater.DeletePostHandler doPostDeleteHandler = new MyFavoratePostAdpater.DeletePostHandler() {
		@Override
		public void doDelete(Posts data) {
			if (data == null) {
				ToastUtils.show(MyFavoratePostFragment.this.getActivity(), "删除失败",
						Toast.LENGTH_SHORT);
			} else {
				markDeleteData(data);
			}
		}
	};

	/**
	 * 列中的删除
	 */
	private MyFavorateForumAdapter.DeleteForumHandler doforumDeleteHandler = new MyFavorateForumAdapter.DeleteForumHandler() {
		@Override
		public void doDelete(Forum data) {
			if (data == null) {
				ToastUtils.show(getActivity(), "删除失败", Toast.LENGTH_SHORT);
			} else {
				markDeleteData(data);
			}

		}
	};

	/**
	 * 缓存删除的Object
	 * 
	 * @param object
	 *            删除的object
	 */
	private void markDeleteData(Object object) {
		if (POST.equals(title)) {
			Posts posts = (Posts) object;
			if (!MyFavorateService.checkExsist(
					MyCollectionActivity.removeId_post, posts)) {
				MyCollectionActivity.removeId_post.add(posts);
			} else {
				MyFavorateService.removeDataByObject(
						MyCollectionActivity.removeId_post, posts);
			}
		} else if (FORUM.equals(title)) {
			Forum forum = (Forum) object;
			if (!MyFavorateService.checkExsist(
					MyCollectionActivity.removeId_forum, forum)) {
				MyCollectionActivity.removeId_forum.add(forum);
			} else {
				MyFavorateService.removeDataByObject(
						MyCollectionActivity.removeId_forum, forum);
			}
		}
		refreshPage();
		checkResultText();

	}

	/**
	 * The cast requires the host activity to be a MyCollectionActivity, which owns the selection
	 * containers cleared here.
	 */
	private void clearRemoveList() {
		MyCollectionActivity activity = (MyCollectionActivity) getActivity();
		if (POST.equals(title)) {
			activity.clearRemoveContainer(POST);
		} else if (FORUM.equals(title)) {
			activity.clearRemoveContainer(FORUM);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Data reloads on every resume, so returning from a detail page or another tab shows current
	 * favourites.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * A single ProgressDialog is created on first use and reused for every later deletion.
	 */
	private void showProssDialog() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(getActivity());
			mDialog.setInverseBackgroundForced(true);
			mDialog.setTitle("正在删除...");
		}
		mDialog.show();
	}

	/**
	 * Dismisses only when the dialog is showing, so the repeated calls inside the delete loops do
	 * nothing after the first.
	 */
	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Receives the network list of favourite posts. A null result or an empty list leaves postData
	 * empty and shows the no-data panel. Otherwise the panel is set INVISIBLE, which keeps its
	 * space in the layout, unlike the GONE used elsewhere.
	 */
	private CollectListener handler = new CollectListener() {
		public void getPostsList(PostResult result) {
			progressbar.setVisibility(View.GONE);
			loadFinished = true;
			postData.clear();
			if (result != null) {
				if (result != null && result.getPostList() != null
						&& !result.getPostList().isEmpty()) {
					postData.addAll(result.getPostList());
				}
			}
			Log.d(TAG, postData.toString());
			if (postData.isEmpty()) {
				favorate_nodata.setVisibility(View.VISIBLE);
			} else {
				favorate_nodata.setVisibility(View.INVISIBLE);
			}
			postAdapter.notifyDataSetChanged();
		}
	};
}
