/*
 * Turns ViewPager page changes and host-activity lifecycle callbacks into Mofang page-level
 * onResume/onPause calls, keeping all per-pager state in a FragmentEventServiceBean: the fragment
 * name list, the current and previous names and positions, and a pause flag. Selecting a page
 * reports a pause for the page being left and a resume for the new one. The first instantiation of
 * the default position reports one resume. Activity onPause records the pager position, sets the
 * flag and reports a pause; onResume resumes the name at that position and clears the flag. While
 * the flag is set, page selections report nothing.
 */
package cn.com.zalmelia.android.browser.utils;

import android.app.Activity;
import android.util.Log;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;

/*
 * FragmentEventUtil类并非通用，但其中方法对处理嵌套viewpager很有借鉴意义
 * 此类专为墨方提供
 * 
 * 功	 能：处理特定的墨方中与Activity,Fragment及其viewpager相关的方法。
 * 
 * 原	 则：此类并非通用，仅为此项目服务。复制时请注意此类的作用范围
 * 		此类可配合FragmentEventServiceBean使用。
 * 借鉴方式：call对应action的Util方法即可
 * 
 */
public class FragmentEventUtil {
	
	/**
	 * 在viewpager的onPageSelected方法中使用。
	 * */
	public static void onPageSelected(Activity activity,FragmentEventServiceBean bean,int selectedPosition){
		if(activity == null || bean == null){
			return;
		}
		
		// Negative positions and a null or empty name list are dropped here, so the get() calls
		// below cannot go out of range from below.
		if(selectedPosition<0||bean.getNameList()==null||bean.getNameList().isEmpty()){
			return;
		}
		
		// Both the new position and the stored lastPosition must index into nameList. With 3 names
		// and lastPosition 5, the event is dropped and no state changes.
		if(selectedPosition<bean.getNameList().size()&&bean.getLastPosition()<bean.getNameList().size()){
			// lastName is taken from lastPosition before reporting, so the pause in
			// setOnPageSelected refers to the page being left.
			bean.setCurrentName(bean.getNameList().get(selectedPosition)).setLastName(bean.getNameList().get(bean.getLastPosition()));
			setOnPageSelected(activity,selectedPosition,bean);
		}
	}
	
	/**
	 * 在viewpager的instantiateItem方法中使用。
	 * */
	public static void onGetItem(Activity activity,FragmentEventServiceBean bean,int instantiatePosition){
		if(activity == null || bean == null){
			return;
		}
		// Only the pager's default position triggers a report; instantiating neighbouring pages is
		// ignored.
		if(instantiatePosition!=bean.getViewPagerDefaultPosition()){
			return;
		}
		
		if(bean.getNameList()==null||bean.getNameList().isEmpty()){
			return;
		}
		
		// stateItemFirst is cleared here, so this runs at most once per bean. It reports the
		// name at the default position.
		if(instantiatePosition<bean.getNameList().size()&&bean.getLastPosition()<bean.getNameList().size()&&bean.isStateItemFirst()){ 
			bean.setStateItemFirst(false); //第一次进入不设置
			bean.setCurrentName(bean.getNameList().get(instantiatePosition)).setLastName(bean.getNameList().get(bean.getLastPosition()));
			// No pause is reported on this path, only a resume for the default page.
			imitateOnResume(activity,bean);
		}
		
	}
	
	/**
	 * 在所在activity的onResume方法中使用。
	 * */
	public static void onResume(Activity activity,FragmentEventServiceBean bean){
		if(activity == null || bean == null){
			return;
		}
		
		if(bean.getNameList()==null||bean.getNameList().isEmpty()){
			return;
		}
		
		// The position was stored by onPause; until then it is -1, so the first onResume reports
		// nothing.
		int position = bean.getBeforChangedViewpagerPosition();
		if(position<0||position>=bean.getNameList().size()){
			
		}else{
			bean.setCurrentName(bean.getNameList().get(bean.getBeforChangedViewpagerPosition()));
			imitateOnResume(activity,bean);
		}
		
		// The flag is cleared whether or not a resume was reported, which lets setOnPageSelected
		// report again.
		bean.setIsCallOnPause(false); //生命周期检测
	}
	
	/**
	 * 在所在activity的onPause方法中使用。
	 * */
	public static void onPause(Activity activity,FragmentEventServiceBean bean,int viewpagerChangedPosition){
		if(activity == null || bean == null){
			return;
		}
		
		// A negative position returns before the pause flag is set, so page selections keep
		// reporting.
		if(viewpagerChangedPosition<0){
			return;
		}
		
		// Order matters: lastName gets currentName so imitateOnPause has a name, and the flag
		// blocks page-selection reports until onResume clears it.
		bean.setBeforChangedViewpagerPosition(viewpagerChangedPosition).setIsCallOnPause(true).setLastName(bean.getCurrentName());
		imitateOnPause(activity,bean);
	}
	
	/**
	 * 处理onPageSelected
	 * */
	private static void setOnPageSelected(Activity activity, int selectedPosition,FragmentEventServiceBean bean) {
		// While paused, a selection still updates the names in onPageSelected but reports nothing
		// and leaves lastPosition unchanged.
		if(!bean.getIsCallOnPause()){
			// On the very first selection lastName can be null, so only the resume is reported.
			if(bean.getLastName()!=null){
				imitateOnPause(activity,bean);
			}
			imitateOnResume(activity,bean);
			// Updated after reporting, so the next selection derives lastName from this page.
			bean.setLastPosition(selectedPosition);
		}
	}
	
	/**
	 * 模拟mofang的resume方法
	 * */
	private static void imitateOnResume(Activity activity,FragmentEventServiceBean bean){
		if(bean.getCurrentName()!=null){
			Mofang.onResume(activity, bean.getCurrentName());
			// Copying currentName into lastName makes a later pause refer to the page just
			// resumed.
			bean.setLastName(bean.getCurrentName());
			Log.i("Mofang_xjzhao", "模拟onResum －－－ 当前是：" + bean.getCurrentName());
		}
	}
	
	/**
	 * 模拟mofang的pause方法
	 * */
	private static void imitateOnPause(Activity activity,FragmentEventServiceBean bean){
		if(bean.getLastName()!=null){
			// Mofang.onPause receives only the activity; the page name is used just for the log
			// line.
			Mofang.onPause(activity);
			Log.i("Mofang_xjzhao", "模拟onPause －－－ 当前是：" + bean.getLastName());
		}
	}
	
	
	
	/**
	 * 在所在activity的onPause方法中使用。
	 * 特别针对SubscribeActivity。
	 * 
	 * 此方法绝对不要加在onCreate方法中，因为有个特殊情况处理，详情查看代码中的注释。
	 * */
	public static boolean onPauseInSubscribe(Activity activity,FragmentEventServiceBean bean,int viewpagerChangedPosition){
		// Same steps as onPause, but returns true only when a pause was reported, i.e. when
		// lastName (just copied from currentName) is non-null; null arguments or a negative
		// position give false.
		if(activity == null || bean == null){
			return false;
		}
		boolean result = false;
		if(viewpagerChangedPosition<0){
			return false;
		}
		
		bean.setBeforChangedViewpagerPosition(viewpagerChangedPosition).setIsCallOnPause(true).setLastName(bean.getCurrentName());
		result = imitateOnPauseInSubscribe(activity,bean);
		return result;
	}

	/**
	 * 模拟mofang的pause方法，返回是否执行了pause
	 * */
	private static boolean imitateOnPauseInSubscribe(Activity activity,FragmentEventServiceBean bean){
		if(bean.getLastName()!=null){
			Mofang.onPause(activity); //因为生命周期的原因，此处并非MainActivity的onPause，可能是destroy，但还是会用MainActivity的PageName统计
			Log.i("Mofang_xjzhao", "模拟onPause －－－ 当前是：" + bean.getLastName());
			return true;
		}else{
			return false;
		}
		
	}
	
	
	/**
	 * 处理FragmentEventUtil有关的bean。
	 * 存储必要的数据，要使用FragmentEventUtil中的方法建议配合此类使用。
	 * */
	public static class FragmentEventServiceBean{
		/** 当前（viewpager当前）所在Fragment */ 
		private String currentName; 
		
		/** 上一个所在Fragment */
		private String lastName;
		
		/** 上一个Fragment位置 */
		private int lastPosition =0;
		
		/** 之前处在Viewpager哪一个Fragment */
		private int beforChangedViewpagerPosition = -1;
		
		/** 是否已调用onPause */
		private boolean isCallOnPause;
		
		/** 所有Fragment的名字 */
		private ArrayList<String> nameList = new ArrayList<String>(); 
		
		/** Viewpager预设的默认Fragment的位置,传入值类型和其他Fragment位置的值一样 */
		private int viewPagerDefaultPosition = 0;
		
		/** 处理初次进入应用的情况 */
		private boolean stateItemFirst = true;
		
		
		public int getLastPosition() {
			return lastPosition;
		}
		/**
		 * Every setter returns the bean itself so calls can be chained, as the util methods do.
		 */
		public FragmentEventServiceBean setLastPosition(int lastPosition) {
			this.lastPosition = lastPosition;
			return this;
		}
		
		public int getBeforChangedViewpagerPosition() {
			return beforChangedViewpagerPosition;
		}
		public FragmentEventServiceBean setBeforChangedViewpagerPosition(
				int beforChangedViewpagerPosition) {
			this.beforChangedViewpagerPosition = beforChangedViewpagerPosition;
			return this;
		}
		
		public boolean getIsCallOnPause() {
			return isCallOnPause;
		}
		public FragmentEventServiceBean setIsCallOnPause(boolean isCallOnPause) {
			this.isCallOnPause = isCallOnPause;
			return this;
		}
		
		
		public String getCurrentName() {
			return currentName;
		}
		public FragmentEventServiceBean setCurrentName(String currentName) {
			this.currentName = currentName;
			return this;
		}
		public String getLastName() {
			return lastName;
		}
		public FragmentEventServiceBean setLastName(String lastName) {
			this.lastName = lastName;
			return this;
		}
		
		public ArrayList<String> getNameList() {
			return nameList;
		}
		/**
		 * A null list makes every public util method return early, because each one checks
		 * nameList first.
		 */
		public FragmentEventServiceBean setNameList(ArrayList<String> nameList) {
			this.nameList = nameList;
			return this;
		}
		public int getViewPagerDefaultPosition() {
			return viewPagerDefaultPosition;
		}
		/**
		 * Uses the same index range as nameList; onGetItem compares it with the instantiated
		 * position.
		 */
		public FragmentEventServiceBean setViewPagerDefaultPosition(int viewPagerDefaultPosition) {
			this.viewPagerDefaultPosition = viewPagerDefaultPosition;
			return this;
		}
		
		public boolean isStateItemFirst() {
			return stateItemFirst;
		}
		/**
		 * Setting this back to true lets onGetItem report the default page once more.
		 */
		public FragmentEventServiceBean setStateItemFirst(boolean stateItemFirst) {
			this.stateItemFirst = stateItemFirst;
			return this;
		}
		
		
	}
}
