/*
 * Runs app start-up work: it preloads a URL-to-file table into local files and starts Mofang
 * alarms, JPush push and the market-filtered auto update. It also resolves the user's city into
 * Env. For area info, the saved or default city is applied to Env at once. On first launch a
 * location lookup then stores the located city and applies it again. Several entry points are
 * empty or start an empty thread.
 */
package cn.com.zalmelia.android.browser.utils;

import android.app.Activity;
import android.content.Context;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.service.FentaRaLocationService;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.common.android.utils.Logs;
import cn.jpush.android.api.JPushInterface;

import com.imofan.android.basic.Mofang;
import com.imofan.android.basic.MofangAlarm;
import com.imofan.android.basic.update.MFUpdateService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InitUtils {
	
	private static final String TAG = InitUtils.class.getSimpleName();
	//预加载配置表
	public static HashMap<String, String> maps = new HashMap<String, String>();

	/**
	 * 加载预加载配置表
	 * <p>key:情需要预加载link url; value: 本地文件名（含.json等） 
	 * */
	public static void initPreloadConfig(){
		// Only recreates the map when it is null; nothing here adds entries.
		if(maps==null){
			maps = new HashMap<String, String>();
		}
	}
	
	/**
	 * 执行预加载
	 * */
	public static void startPreload(Context context){
		// Each entry maps a URL to a local file name; order follows HashMap iteration, which is
		// unspecified.
		if(maps!=null){
			final Set<?> set = maps.entrySet();
			Iterator<?> it = set.iterator();
			while (it.hasNext())
			{ 	
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> entry =  (Map.Entry<String, String>) it.next(); 
				final String url = entry.getKey();
				final String fileName = entry.getValue();
				
				InternalConfigUtil.loadDataSaveToLocal(context, url, fileName);
			}
		}
	}
	
	/**
	 * init reading state (currently starts a thread that does nothing)
	 * */
	public static void initReadState(){
		new Thread(){

			@Override
			public void run() {
			};
		}.start();
		
	}
	
	/**
	 * 在Activity启动的时候需要启动的服务
	 * 此部分服务仅仅和应用本身有关，而和业务（马克市场/小草app等）无关。
	 * 和业务相关的服务应该添加在 main's onCreate
	 * */
	public static void initService(Activity activity){
		//启动墨方统计
		MofangAlarm.startMofangAlarm(activity);
		
		//启动极光推送
		if(Env.isFirstIn){
			//首次进入app推送启用，初始化推送并维护别名 
			initJPush(activity);
		}else{
			//继续点亮(包括来自于首次进入后的跳转)
			resumeJPush(activity);
		}
		
		//启用更新
		List<String> lists = Config.filtMarkets;
		// The update runs when the market list is null or empty, or when the install source is not
		// listed. With list [a, b], source c updates and source a is skipped.
		if(lists!=null&&!lists.isEmpty()&&!lists.contains(Env.INSTALLATION_SOURCE)){
			//更新黑名单之外的市场
			startAutoUpdate(activity);
		}else if(lists==null||lists.isEmpty()){
			//更新所有的市场
			startAutoUpdate(activity);
		}else{
			//过滤掉该条更新的市场(无须更新，在黑名单中)
		}
		
		//统计推送次数
		PushStatusUtils.pushCounter(activity);
	}
	
	
	private static void initJPush(Activity activity){
		if(activity!=null){

			JPushInterface.init(activity);
			String deviceId = Mofang.getDevId(activity);
			// The push alias is the Mofang device id.
			JPushInterface.setAlias(activity, deviceId, null);
		}
	}
	
	private static void resumeJPush(Activity activity){
		if(activity!=null){

			// The stored push setting decides whether push is resumed or stopped.
			boolean status = PushStatusUtils.getPushStatus(activity);
			if(status){
				JPushInterface.resumePush(activity);
			}else{
				JPushInterface.stopPush(activity);
			}

		}
	}
	
	/**
	 * 更新地区信息
	 * */
	public static void initAreaInfo(final Context context){
		Logs.d(TAG, "initAreaInfo Env.isFirstIn = " + Env.isFirstIn);
		// Applied first, so Env has a city before the location lookup answers.
		initCityId(context);
		if(Env.isFirstIn){
			FentaRaLocationService.startLocation(context, new FentaRaLocationService.LocationSuccessListener(){

				@Override
				public void onLocationResult(FentaRaLocationService.LocationResult result) {
					String province = result.getProvince();
					String city = result.getCity();
					Logs.d(TAG, "province: " + province + ", city: " + city);
					// The located city is saved only when both province and city are non-empty.
					if(city != null && !"".equals(city) && province != null && !"".equals(province)){
						String cityId = ChannelUtils.getAreaIdByCity(context, city);
						ChannelUtils.setSelectedCity(context, "information_ctiy", cityId, city, city, province);
					}
					// Runs even when the lookup gave no usable city, reapplying the saved or
					// default values.
					initCityId(context);
				}});
		}
	}
	
	private static void initCityId(final Context context){
		// The trailing arguments are defaults used when no city has been saved.
		ChannelUtils.SelectedCity info = ChannelUtils.getSelectedCity(context, "information_ctiy", "1", Env.defaultCity, Env.defaultPro, Env.defaultCity);
		if(info != null){
			Env.cityId = info.getId();
			// Built as "pro=<province>&city=<city>" from the selected city.
			Env.marketParam = "pro=" + info.getPro() + "&city=" + info.getCity();
		}
	}
	
	/**
	 * 订阅信息（当前为空实现）
	 * */
	public static void initSubscribe(Activity activity){
	}
	
	/**
	 * 启动自动更新服务。
	 * <p>注意此方法只能传递Activity上下文，不能传递ApplicationContent
	 * */
	public static void startAutoUpdate(Activity activity){
		// Passes the app name and icon resources to the update service.
		MFUpdateService.autoUpdate(activity, R.string.app_name, R.drawable.app_icon);
	}
	
	/**
	 * 预加载广告（当前为空实现）
	 * */
	public static void preloadAds(Context context){
	}
	
}
