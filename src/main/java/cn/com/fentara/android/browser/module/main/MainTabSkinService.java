/*
 * Applies skin images to the main tab bar through SkinUtils.setSkin, which takes a context, a
 * target view and an image file name. Two methods map a tab index from 0 to 4 to a per-tab icon,
 * one for the unselected state and one for the selected state. Two more set the item background
 * for either state. The index-based methods change nothing when the context or view is null or the
 * index is outside 0 to 4.
 */
package cn.com.fentara.android.browser.module.main;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.com.fentara.android.browser.utils.SkinUtils;

public class MainTabSkinService {
	
	/**
	 * 设置应用Tab项未选中默认图标
	 * @param context
	 * @param tabIndex
	 * @param appMainTabItem
	 */
	public static void setMainTabDefaultSkin(Context context,int tabIndex,ImageView appMainTabItem){
		// A null context or view skips every branch. An index other than 0 to 4 also falls through
		// all branches, so tabIndex 5 leaves the current icon as it was.
		if(context!=null && appMainTabItem!=null){
			if(tabIndex == 0){
				Log.v("ly", "default:"+tabIndex);
				SkinUtils.setSkin(context, appMainTabItem, "app_information_tab_default.png");
			}else if(tabIndex == 1){
				Log.v("ly", "default:"+tabIndex);
				SkinUtils.setSkin(context, appMainTabItem, "app_bbs_tab_default.png");
			}else if(tabIndex == 2){
				Log.v("ly", "default:"+tabIndex);
				SkinUtils.setSkin(context, appMainTabItem, "app_lib_tab_default.png");
			}else if(tabIndex == 3){
				Log.v("ly", "default:"+tabIndex);
				SkinUtils.setSkin(context, appMainTabItem, "app_photos_tab_default.png");
			}else if(tabIndex == 4){
				Log.v("ly", "default:"+tabIndex);
				SkinUtils.setSkin(context, appMainTabItem, "app_feature_tab_default.png");
			}	
		}
		
	}
	
	/**
	 * 设置应用Tab项默认背景
	 * @param context
	 * @param appMainTabItem
	 */
	public static void setMainTabItemDefaultBg(Context context,View appMainTabItem){
		
		// This setter has no null check, so a null context or view is passed to SkinUtils.setSkin
		// as is.
		SkinUtils.setSkin(context, appMainTabItem, "app_maintab_item_default_bg.png");
		
	}
	
	/**
	 * 设置应用Tab项选中背景
	 * @param context
	 * @param appMainTabItem
	 */
	public static void setMainTabItemSelectedBg(Context context,View appMainTabItem){
		// With no braces, the null check guards only the single setSkin call below it.
		if(context!=null && appMainTabItem!=null)
		SkinUtils.setSkin(context, appMainTabItem, "app_maintab_item_selected_bg.png");
		
	}
	
	/**
	 * 设置应用Tab项选中图标
	 * @param context
	 * @param tabIndex
	 * @param appMainTabItem
	 */
	public static void setMainTabSelectedSkin(Context context,int tabIndex,ImageView appMainTabItem){
		if(context!=null && appMainTabItem!=null){
			// Logs every index, including out-of-range ones, before the branches pick the selected
			// icon; for example, index 2 picks app_lib_tab_selected.png.
			Log.v("ly", "tabIndex :"+tabIndex);
			if(tabIndex == 0){
				Log.v("ly", "selected:"+tabIndex);
				SkinUtils.setSkin(context, appMainTabItem, "app_information_tab_selected.png");
			}else if(tabIndex == 1){
				Log.v("ly", "selected:"+tabIndex);
				SkinUtils.setSkin(context, appMainTabItem, "app_bbs_tab_selected.png");
			}else if(tabIndex == 2){
				Log.v("ly", "selected:"+tabIndex);
				SkinUtils.setSkin(context, appMainTabItem, "app_lib_tab_selected.png");
			}else if(tabIndex == 3){
				Log.v("ly", "selected:"+tabIndex);
				SkinUtils.setSkin(context, appMainTabItem, "app_photos_tab_selected.png");
			}else if(tabIndex == 4){
				Log.v("ly", "selected:"+tabIndex);
				SkinUtils.setSkin(context, appMainTabItem, "app_feature_tab_selected.png");
			}	
		}
		
	}
	

}
