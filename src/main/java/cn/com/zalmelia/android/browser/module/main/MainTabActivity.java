/*
 * Abstract host for bottom-tab fragments in a FragmentTabHost. onCreate reads the tab classes,
 * counter ids and icons from the subclass hooks, then names each tab after its fragment's simple
 * class name. It inflates one indicator per tab and adds the tabs with index 0 selected. Changing
 * tabs records the new tag and restores the icons of the tabs that are not selected, and onResume
 * reloads the icons so a night mode change takes effect. The back key goes to an optional
 * listener; otherwise a second press within 2 s stops AutoService and Proxy and ends the process.
 */
package cn.com.zalmelia.android.browser.module.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.service.AutoService;
import cn.com.zalmelia.android.browser.utils.InitUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.browser.module.main.TabContent;
import cn.com.fentara.common.android.utils.SkinUtils;

import com.imofan.android.basic.Mofang;
import com.mato.sdk.proxy.Proxy;

import java.util.HashMap;
import java.util.Map;

public abstract class MainTabActivity extends BaseFragmentActivity {

	public FragmentTabHost tabHost;
	private TabWidget tabWiget;
	private Class<?>[] tabClasses;
	private int[] tabCounterId;
	private int[] tabImgs;
	private String[] tab_names;
	protected OnBackListener backListener;
	protected boolean isBack;
	protected OnLayerBackListener layerBackListener;
	protected OnLayerStatusListener layerStatusListener;
	private Map<String, Integer> counterMap;
	private String tabId;
	private ViewGroup[] viewGroups;
	private int len;
	
	/**
	 * Stores the new tag for getCurTabId, then resets the background of every tab except the
	 * current one.
	 */
	private OnTabChangeListener tabChangeListener = new OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			MainTabActivity.this.tabId = tabId;
			counterForTab(tabId);
			int len = tabHost.getTabWidget().getChildCount();
			for (int i = 0; i < len; i++) {
				ImageView tabView = (ImageView) ((RelativeLayout) tabHost.getTabWidget().getChildAt(i)).findViewById(R.id.tab_icon);
				if (tabHost.getCurrentTab() != i) {
					tabView.setBackgroundResource(tabImgs[i]);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		Env.appRunning = true;
		InitUtils.initService(MainTabActivity.this);
		// The order matters: initTagName and initTabView both read tabClasses, and setEachTabBgRes
		// reads tabImgs.
		tabCounterId = initTabCounterId();
		tabClasses = initTabClasses();
		tabImgs = initTabImgs();
		tab_names = initTagName();
		initTabView();
		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(tabChangeListener);
	}
	
	protected String[] initTabImgName(){
		return null;
	}

	/**
	 * Returns null until the first tab change, because setting the initial tab happens before this
	 * listener is attached.
	 */
	public String getCurTabId(){
		return tabId;
	}
	
	/**
	 * Each tab's tag is its fragment's simple class name. counterMap pairs that name with the
	 * counter id at the same index, so tabCounterId must be at least as long as tabClasses when it
	 * is non-empty. An empty class list returns null.
	 */
	private final String[] initTagName() {
		int len = tabClasses.length;
		String tabNames[] = null;
		counterMap = new HashMap<String, Integer>();
		if (len == 0) {
			return null;
		}
		tabNames = new String[len];
		for (int i = 0; i < len; i++) {
			Class<?> tabClass = tabClasses[i];
			tabNames[i] = tabClass.getSimpleName();
			if (tabCounterId != null && tabCounterId.length>0) {
				counterMap.put(tabNames[i], tabCounterId[i]);
			}
		}
		return tabNames;
	}

	@SuppressLint("NewApi")
	private void initTabView() {
		tabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
		tabWiget = (TabWidget) this.findViewById(android.R.id.tabs);
		// The host must be set up with the fragment manager and the realtabcontent container
		// before any addTab call.
		tabHost.setup(this, this.getSupportFragmentManager(), R.id.realtabcontent);
		len = tabClasses.length;
		setEachTabBgRes(len);
		// setShowDividers exists only from API 11, and 0 hides the dividers.
		if(Build.VERSION.SDK_INT > 10) {
			 tabHost.getTabWidget().setShowDividers(0);
		}
		SkinUtils.setSkinByHeight(MainTabActivity.this, tabWiget, "app_bottom_layout.png", Env.tabHeight);

		for (int i = 0; i < len; i++) {
			TabSpec tSpecInfor = tabHost.newTabSpec(tab_names[i]);
			tSpecInfor.setIndicator(viewGroups[i]);
			tSpecInfor.setContent(new TabContent(getBaseContext()));
			tabHost.addTab(tSpecInfor, tabClasses[i], null);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.setClassLoader(getClassLoader());
	}
	
	/**
	 * Inflates a fresh indicator for each of len tabs and sets its icon from tabImgs[i], so
	 * tabImgs must hold at least len entries.
	 */
	private void setEachTabBgRes(int len) {
		viewGroups = new ViewGroup[len];
		for(int i=0;i<len;i++){
			viewGroups[i] = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
			ImageView inforTab = (ImageView) viewGroups[i].findViewById(R.id.tab_icon);
			inforTab.setBackgroundResource(tabImgs[i]);
		}
	}

	protected abstract Class<?>[] initTabClasses();

	protected abstract int[] initTabImgs();

	protected abstract int[] initTabCounterId();
	
	/**
	 * Looks up the counter id stored for the tag. It does nothing when the tag is null or empty,
	 * or when no counters were mapped.
	 */
	private void counterForTab(String tabId) {
		if (tabId != null && !"".equals(tabId) && counterMap != null
				&& !counterMap.isEmpty()) {
			counterMap.get(tabId).intValue();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the icons on every resume so that a night mode change made elsewhere is picked
		// up.
		tabImgs = initTabImgs();
		setEachTabBgRes(len);
		final boolean isNightMode = Env.isNightMode;
		if(tabHost!=null)
			counterForTab(tabHost.getCurrentTabTag());
		new Handler().postDelayed(new Runnable() {
			public void run() {
			}
		}, 5000);
	}

	
	public void setCurTab(int index) {
		this.tabHost.setCurrentTab(index);
	}

	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
	 * always show the toast.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isOk = true;
		// When isBack is set and a listener exists, the listener handles back instead of the exit
		// logic; the boolean it returns is ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (isBack && backListener != null) {
				backListener.onBack();
			} else {
				// Example: a press at t shows the toast and records t. A second press before
				// t+2000 ms exits; a later press shows the toast again and records the new time.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), getString(R.string.app_exit),Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					Intent serviceIntent = new Intent(getApplicationContext(),	AutoService.class);
					stopService(serviceIntent);
					Mofang.onPause(this);
					Proxy.stop();
					finish();
					// System.exit runs after finish, so the whole process ends rather than just
					// this activity.
					System.exit(0);
				}
			}
		} else {	
			isOk = super.onKeyUp(keyCode, event);
		}
		return isOk;
	}

	public void setBackListener(OnBackListener backListener) {
		this.backListener = backListener;
	}

	public OnBackListener getListener() {
		return backListener;
	}

	public void setLayerBackListener(OnLayerBackListener layerBackListener) {
		this.layerBackListener = layerBackListener;
	}

	public void setLayerStatusListener(OnLayerStatusListener layerStatusListener) {
		this.layerStatusListener = layerStatusListener;
	}

	/**
	 * The back listener is used only while this flag is true and a listener has been set.
	 */
	public void setUseBackListener(boolean isBack) {
		this.isBack = isBack;
	}

	public interface OnBackListener {
		public boolean onBack();
	}

	public interface OnLayerBackListener {
		public void onLayerBack();
	}

	public interface OnLayerStatusListener {
		public boolean isOpened();
	}
}
