/*
 * Base screen that shows one fragment per bottom tab; subclasses supply the fragment classes and
 * icons through the two abstract methods. Tab ids and fragment tags are the classes' simple names.
 * Because field initializers call those abstract methods, they run before the subclass is
 * constructed, and tabClasses must be set before tabNames is derived from it. On each tab change,
 * one transaction hides every visible child, then shows the chosen one or creates and adds it. The
 * static tabParms bundle holds a child bundle per tab, keyed by the tab index as a string.
 */
package cn.com.fentara.android.browser.module.autolibrary.carserial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.fentara.android.browser.module.main.TabContent;
import cn.com.fentara.android.browser.utils.SkinUtils;
import cn.com.zalmelia.android.common.config.Env;

public abstract class MainTabActivity extends BaseMultiImgActivity {

	private FragmentManager fm;
	/**
	 * Holds the open transaction of the current tab change; the listener, isTabAtIndex and
	 * detachIfExists all write to it.
	 */
	private FragmentTransaction ft;
	// 子Fragment集合
	private BaseMultiImgFragment[] fragments;
	// 底部选项卡对象
	private TabHost tabHost;
	private ViewGroup[] viewGroups;
	private TabWidget tw;
	// 子Fragment的class集合
	private final Class<?>[] tabClasses = fillInTabClasses();
	// 选项卡图片资源集合
	private final int[] tabImgs = fillInTabImgs();
	// 子Fragment的Tag集合
	private final String[] tabNames = initTagName();
	/**
	 * Static so that setParams can fill it before the activity exists; the constructor, onCreate
	 * and fragment creation all read it.
	 */
	private static Bundle tabParms;

	private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			// A single transaction per change: all hides and the show or add are committed
			// together.
			ft = fm.beginTransaction();
			final int len = tabClasses.length;
			final String[] tagNames = tabNames;
			for (int i = 0; i < len; i++) {
				fragments[i] = (BaseMultiImgFragment) fm
						.findFragmentByTag(tagNames[i]);
				detachIfExists(fragments[i]);
				// Tab ids are the tag names given in initTab, compared case-insensitively.
				if (tabId.equalsIgnoreCase(tagNames[i])) {
					isTabAtIndex(i);
				}
			}

			ft.commit();
		}
	};

	/**
	 * 根据选中的tab选项。设置fragment的显示或隐藏
	 * 
	 */
	private void isTabAtIndex(int index) {
		String[] tagNames = tabNames;
		// A null slot means the fragment manager has no fragment under this tag yet. A new one is
		// added under the tag so later lookups find it.
		if (fragments[index] == null) {
			BaseMultiImgFragment fragment = genBaseTabMainFragment(index);
			if (fragment != null) {
				ft.add(R.id.realtabcontent, fragment, tagNames[index]);
			}
		} else {
			ft.show(fragments[index]);
		}
	}

	private final String[] initTagName() {
		int len = tabClasses.length;
		String[] names;
		// With no tab classes the result is null, not an empty array.
		if (len == 0) {
			names = null;
		} else {
			names = new String[len];
			for (int i = 0; i < len; i++) {
				// The simple names must differ, because each becomes both a tab id and a fragment
				// tag.
				names[i] = tabClasses[i].getSimpleName();
			}
		}
		return names;
	}

	/**
	 * 与FragmentTransaction 使用，将未隐藏的fragment隐藏。
	 */
	private void detachIfExists(Fragment fragment) {
		// Only fragments that are visible are hidden and paused, so an already hidden fragment is
		// not paused twice.
		if (fragment != null && !fragment.isHidden()) {
			ft.hide(fragment);
			fragment.onPause();// ?是否需要强制切换关闭状态
		}
	}

	/**
	 * 根据ClassName生成对应的Fragment
	 */
	private BaseMultiImgFragment genBaseTabMainFragment(int index) {
		BaseMultiImgFragment fragment;
		try {
			fragment = (BaseMultiImgFragment) tabClasses[index].newInstance();
			// For example, tab 2 reads tabParms.getBundle("2").
			fragment.setBundle(tabParms.getBundle("" + index));
		} catch (InstantiationException e) {
			e.printStackTrace();
			// If creation fails, null is returned and isTabAtIndex adds nothing for that tab.
			fragment = null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			fragment = null;
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// After a process restart the static params are gone; the starting intent carries the same bundle.
		if (tabParms == null)
			tabParms = getIntent().getExtras();
		fm = getSupportFragmentManager();
		initTabView();
		// setup must come before tabs are added. The listener is registered before initTab adds
		// the tabs, so selecting the first tab goes through onTabChanged, which adds its fragment.
		tabHost.setup();
		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(tabChangeListener);
		initTab();
		tabHost.setCurrentTab(0);
	}

	private void initTabView() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tw = (TabWidget) findViewById(android.R.id.tabs);
		ViewGroup.LayoutParams lp = tw.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = Env.tabHeight;
		tw.setLayoutParams(lp);
		SkinUtils.setSkin(getApplication(), tw, "app_maintab_background.png");
		// The indicator and fragment arrays are sized from tabClasses, so tabImgs needs at least
		// as many entries.
		final int len = tabClasses.length;
		viewGroups = new ViewGroup[len];
		initFragmentsArray(len);
		setEachTabBgRes(len);
	}

	/**
	 * 初始化子fragment数组
	 */
	private void initFragmentsArray(final int len) {
		// These instances get their bundles here, but onTabChanged replaces each slot with the
		// fragment manager's lookup.
		fragments = new BaseMultiImgFragment[len];
		for (int i = 0; i < len; i++) {
			try {
				fragments[i] = (BaseMultiImgFragment) tabClasses[i]
						.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		setParamsToFragment(len);
	}

	private void initTab() {
		int len = viewGroups.length;
		for (int i = 0; i < len; i++) {
			TabHost.TabSpec ts = tabHost.newTabSpec(tabNames[i]);
			ts.setIndicator(viewGroups[i]);
			// TabContent only fills the TabHost content; the real fragments go into
			// R.id.realtabcontent.
			ts.setContent(new TabContent(this));
			tabHost.addTab(ts);
		}
	}

	/**
	 * 设置每个Tab指示器的图标
	 */
	private void setEachTabBgRes(int tabCount) {
		for (int i = 0; i < tabCount; i++) {
			viewGroups[i] = (RelativeLayout) LayoutInflater
					.from(getApplication()).inflate(R.layout.tab_indicator, tw,
							false);
			((ImageView) viewGroups[i].findViewById(R.id.tab_icon))
					.setBackgroundResource(tabImgs[i]);
		}
	}

	/**
	 * 填充Fragment的Bundle参数
	 */
	private void setParamsToFragment(final int tabCount) {
		for (int i = 0; i < tabCount; i++) {
			// tabParms must be set by this point, and each slot must have been created.
			fragments[i].setBundle(tabParms.getBundle("" + i));
		}
	}

	protected abstract Class<?>[] fillInTabClasses();

	protected abstract int[] fillInTabImgs();

	public MainTabActivity() {
		// Only prints the values stored for tabs 0 to 2, when those bundles exist.
		if (tabParms != null && tabParms.getBundle("0") != null)
			System.out.println("tabParms.getBundle(\"0\").get(\"CarSummaryFragment\") = "+tabParms.getBundle("0").get("CarSummaryFragment"));
		if (tabParms != null && tabParms.getBundle("1") != null)
			System.out.println("tabParms.getBundle(\"1\").get(\"CarDealerFragment\") = "+tabParms.getBundle("1").get("CarDealerFragment"));
		if (tabParms != null && tabParms.getBundle("2") != null)
			System.out.println("tabParms.getBundle(\"2\").get(\"CarArticleFragment\") = "+tabParms.getBundle("2").get("CarArticleFragment"));
	}
	
	@Override
	public void onResume() {
		// Resumes the selected tab's fragment directly, before the activity's own onResume.
		if(tabHost != null && fragments != null && fragments[tabHost.getCurrentTab()] != null){
			fragments[tabHost.getCurrentTab()].onResume();
		}
		super.onResume();
	}
	
	/**
	 * Takes effect only for instances created after the call; when it is not set, onCreate falls
	 * back to the intent extras.
	 */
	public static void setParams(Bundle params) {
		tabParms = params;
	}

}
