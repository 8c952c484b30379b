/*
 * Base for forum category fragments. newInstance chooses the subclass from a tag naming one
 * top-level forum. onCreateView reads the tag, lets the subclass build views, then calls initData.
 * initData either reuses the static forum tree or requests it with freshHandler, whose message 1
 * carries the tree and message 0 reports failure. handleForumData then finds the child named by
 * the tag and flattens its grandchildren into mDatas and the section lists, and the subclass's
 * updateFragment displays them.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseFragment;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;
import java.util.List;

public abstract class BBSBaseFragment extends BaseFragment{
	
	private static final String TAG = BBSBaseFragment.class.getSimpleName();
	/**
	 * Static, so once loaded the tree is shared by every instance and later fragments skip the
	 * request.
	 */
	protected static Forum mRootForum;
	protected Forum mCurrentForum;
	/**
	 * Keyed by flat position across all sections, starting at 0.
	 */
	protected SparseArray<Forum> mDatas;
	
	protected ArrayList<String> mFriendsSectionNames;
	protected ArrayList<Integer> mFriendsSectionPosition;
	
	/**
	 * First-word index labels, paired with mRightIndexsCount, which holds the flat position where
	 * each label starts.
	 */
	protected ArrayList<String> mRightIndexs;
	protected ArrayList<Integer> mRightIndexsCount;
	
	protected String tag;
	/**
	 * Set by the subclass at the end of initView; freshHandler waits for it before touching views.
	 */
	protected boolean initOver = false;
	
	protected boolean isNightMode = false;
	
	protected LinearLayout mExceptionView;
	protected ProgressBar mProgressBar;
	protected ImageView mExceptionButton;
	protected ImageView mExceptionText;
	private boolean initDataOver = false;
	
	/**
	 * Its no-argument constructor binds it to the looper of the thread that creates the fragment,
	 * where the forum request posts its result.
	 */
	protected Handler freshHandler = new Handler() {
		
		private OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initData();
			}
		};
		
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			Logs.d(TAG, "freshHandler what = " + what);
			if (!initOver) {
				// Views are not ready yet, so a copy is re-sent every 50 ms until initOver is set.
				postUntilViewInited(msg);
				return;
			}
			// Message 1 with a tree flattens it, lets the subclass redraw, hides the spinner, and
			// shows the tap-to-reload view only when nothing was flattened.
			if (what == 1) {
				mRootForum = (Forum) msg.obj;
				Logs.d(TAG, "finish initData()");
				if (mRootForum != null) {
					handleForumData();
					updateFragment();
					if (mProgressBar != null) {
						Logs.d(TAG, "mProgressBar GONE");
						mProgressBar.setVisibility(View.GONE);
					}
					if (mExceptionView != null) {
						if (mDatas == null || (mDatas != null && mDatas.size() == 0)) {
							mExceptionView.setVisibility(View.VISIBLE);
							mExceptionView.setOnClickListener(listener);
						}else {
							mExceptionView.setVisibility(View.INVISIBLE);
						}
					}
					return;
				}else {
					Logs.d(TAG, "mRootForum == null");
				}
				
			} else if (what == 0){
				// Message 0 shows a long toast and exposes the reload view, whose click calls
				// initData again.
				ToastUtils.show(getActivity(), "您的应用内部数据可能被误删了！", Toast.LENGTH_LONG);
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}
				if (mExceptionView != null) {
					mExceptionView.setOnClickListener(listener);
					mExceptionView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// 视图未初始化完成时，延迟重发消息
		private void postUntilViewInited(Message msg) {
			// A copy is sent because the looper recycles the original message once handleMessage
			// returns.
			Message message = Message.obtain();
			message.obj = msg.obj;
			message.what = msg.what;
			sendMessageDelayed(message, 50);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDatas = new SparseArray<Forum>();
		//分组名
		mFriendsSectionNames=new ArrayList<String>();
		mFriendsSectionPosition = new ArrayList<Integer>();
		mRightIndexsCount = new ArrayList<Integer>();
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With no container, no view is made and no data is loaded.
		if (container == null) {
			return null;
		}
		
		// The arguments must hold a tag, as newInstance always sets.
		tag = getArguments().getString("tag");
		View rootView = initView(inflater);
		initData();
		
		// True only when initData used the cached tree synchronously; otherwise freshHandler does
		// this update later.
		if (initDataOver) {
			updateFragment();
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
		
		return rootView;
	
	}	
	
	private void handleForumData() {
		List<Forum> rootForum = mRootForum.getChildren();
		if (rootForum != null ) {
			mCurrentForum = getCurrentForum(rootForum);//地区 综合
			if (mCurrentForum == null) {
				return;
			}
			List<Forum> listManage = mCurrentForum.getChildren();
			Log.d(TAG, mCurrentForum.getPname() +  ".size() - " + (listManage == null ? 0 : listManage.size()));
			getRightIndexCountAndArray(listManage);
		}
	}
	
	protected void initData() {
		Logs.d(TAG, "initData()");
		initDataOver = false;
		if (mProgressBar != null) {
			Logs.d(TAG, "mProgressBar VISIBLE");
			mProgressBar.setVisibility(View.VISIBLE);
		}
		// data 已经 load 完了
		if (mRootForum != null && mRootForum.getChildren()!= null && (mRootForum.getChildren()==null||mRootForum.getChildren().size() != 0)) {
			initDataOver = true;
			handleForumData();
		}else {
			Logs.d(TAG, "initData()");
			BBSPosthelper.getForum(freshHandler, getActivity());
		}
	}
	
	private void getRightIndexCountAndArray(List<Forum> listManage) {
		// A null or empty list returns early and keeps the previous section data.
		if(listManage==null||(listManage!=null&&listManage.size()==0)){
			return;
		}
		
		// Only the section lists are cleared; mDatas keys are rewritten from 0.
		mFriendsSectionNames.clear();
		mFriendsSectionPosition.clear();
		mRightIndexsCount.clear();
		
		int leftIndex=0;	
		int ListManSize = listManage.size();		
		String temp="";
		String tempRecord = "";
		ArrayList<String> nRightIndexs = new ArrayList<String>();
		for (int i = 0; i < ListManSize; i++) {
			
			// 取名称中第一个空格前的部分
			temp = listManage.get(i).getPname().split(" ")[0];
			// Every entry adds its name and start position, but an index label is added only when
			// the first word changes. For example, "A x", "A y" and "B z" with 2, 1 and 3 children
			// give positions 0, 2 and 3, labels A and B, and starts 0 and 3.
			mFriendsSectionNames.add(listManage.get(i).getPname());
			mFriendsSectionPosition.add(new Integer(leftIndex));
			if (!tempRecord.equals(temp)) {
				tempRecord = temp;
				nRightIndexs.add(tempRecord);
				mRightIndexsCount.add(new Integer(leftIndex));
			}
			
			if (listManage.get(i).getChildren()!=null) {
				for (int j = 0; j < listManage.get(i).getChildren().size(); j++) {
					mDatas.put(leftIndex, listManage.get(i).getChildren().get(j));
					leftIndex++;

				}
			}
			
		}	
		mRightIndexs = nRightIndexs;
	}
	protected abstract void updateFragment();

	protected abstract View initView(LayoutInflater inflater);
	
	/**
	 * Returns the last child whose name equals the tag, or null when none does.
	 */
	private Forum getCurrentForum(List<Forum> rootForum) {
		Forum result = null;
		for (int i = 0; i < rootForum.size(); i++) {
			if(rootForum.get(i).getPname().equals(tag)){
				result = rootForum.get(i);
			}
		}
		return result;
	}

	
	public static BBSBaseFragment newInstance(String tag) {
		Bundle args = new Bundle();
		args.putString("tag", tag);
		BBSBaseFragment fragment = null;
		// The tag 车系 gets BBSCarSeriesFragment and any other tag gets the area and comprehensive
		// list.
		if (tag.equals("车系")) {
			fragment = new BBSCarSeriesFragment();
		}else {
			fragment = new BBSAreaAndTotalFragment();
		}
		fragment.setArguments(args);
		return fragment;
	}
	

}
