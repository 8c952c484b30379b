/*
 * Runs as a started, non-bound service that reacts to three action strings sent in start intents.
 * Opening the app fetches the user's joined clubs and the province and city list. A login success
 * clears saved subscriptions, refetches joined clubs and then posts LoginSuccessEvent. A logout
 * clears saved club data and posts LogoutEvent. Network results arrive through JsonHttpHandler
 * callbacks, which parse the JSON and store it through the database managers.
 */
package cn.com.zalmelia.android.browser.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.com.zalmelia.android.browser.databases.CityDBManager;
import cn.com.zalmelia.android.browser.databases.InfoClubDBManager;
import cn.com.zalmelia.android.browser.databases.InfoJoinedClubManager;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.model.Province;
import cn.com.zalmelia.android.browser.model.event.LoginSuccessEvent;
import cn.com.zalmelia.android.browser.model.event.LogoutEvent;
import cn.com.zalmelia.android.browser.parser.CityParser;
import cn.com.zalmelia.android.browser.parser.InfoClubParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoService extends Service 
{
	private static final String TAG = AutoService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) 
	{
		// Returning null means the service cannot be bound and is driven only through start
		// intents.
		return null;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		Logs.d(TAG, "onCreate");
	}

	@Override
	public void onDestroy() 
	{
		Logs.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// A null intent, as the system passes when restarting a sticky service, is skipped, and
		// unknown or empty actions do nothing.
		if(intent != null)
		{
			String action = intent.getAction();
			if(!TextUtils.isEmpty(action))
			{
				if("cn.com.zalmelia.android.browser.open.application".equals(action))
				{
					Logs.d(TAG, "openApp init");
					initJoinedClub();
					initProvinceCitys();
				}
				else if("cn.com.zalmelia.android.browser.login.success".equals(action))
				{
					Logs.d(TAG, "Login success");
					getJoinedClub();
				}
				else if("cn.com.zalmelia.android.browser.logout".equals(action))
				{
					Logs.d(TAG, "LogOut");
					clearSavedSubRelation();
				}
			}
		}
		
		// The start mode is left to the Service default rather than chosen here.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**登出，清除俱乐部的订阅关系*/
	private void clearSavedSubRelation()
	{
		try 
		{
			// Both stores are cleared before the event is posted, so listeners that read them see
			// the logged-out state; if clearing throws, no LogoutEvent is sent.
			InfoClubDBManager.getInstance(getApplicationContext()).clearSubClubList();
			InfoJoinedClubManager.getInstance(getApplicationContext()).clearAutoClubList();
			BusProvider.getEventBusInstance().post(new LogoutEvent());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	AsyncDownloadUtils.JsonHttpHandler cityCallback = new AsyncDownloadUtils.JsonHttpHandler()
	{
		@Override
		public void onSuccess(int statusCode, JSONArray response) 
		{
			// Array responses are only logged; the province list is parsed only from an object
			// response.
			Logs.d(TAG, "initProvinceCitys onSuccess JSONArray");
		}

		@Override
		public void onSuccess(int statusCode, JSONObject response) 
		{
			try
			{
				Logs.d(TAG, "initProvinceCitys onSuccess JSONObject");
				List<Province> list = CityParser.getInstance().parse(response);
				//保存省份城市列表
				CityDBManager.getInstance(getApplicationContext()).addProvinceCitys(list);
				// The list is read back from the database only to log how many provinces were
				// stored.
				list = CityDBManager.getInstance(getApplicationContext()).getProvince();
				Logs.d(TAG, "initProvinceCitys List<Province>().size = " + (list == null ? 0 : list.size()));
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(Context context, Throwable error, String content) 
		{
			super.onFailure(context, error, content);
			Logs.e(TAG, "initProvinceCitys onFailure content = " + content);
		}
	};
	
	private void initProvinceCitys() 
	{
		try
		{
			CacheParams cacheParams = new CacheParams(1, false);
			String url = "http://my.carforum.example/intf/jsonArea.jsp?req_enc=utf-8&resp_enc=utf-8";
			AsyncDownloadUtils.getJson(getApplicationContext(), url, cacheParams,  cityCallback);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void getJoinedClub() 
	{
		try
		{
			// Unlike initJoinedClub, this clears the subscribed club list before the request, so
			// it is empty even when the request fails.
			InfoClubDBManager.getInstance(getApplicationContext()).clearSubClubList();
			String uid = "";
			if(AccountUtils.getLoginAccount(getApplicationContext()) != null)
				uid = AccountUtils.getLoginAccount(getApplicationContext()).getUserId();
			// With no logged-in account, uid stays empty and no request is made.
			if(!"".equals(uid))
			{
				CacheParams cacheParams = new CacheParams(1, false);
				String url = "http://club.carforum.example/club/getJoinedClubList.do?uid=" + uid;
				Logs.d(TAG, "url = " + url);
				AsyncDownloadUtils.getJson(getApplicationContext(), url, cacheParams, new AsyncDownloadUtils.JsonHttpHandler()
				{
					@Override
					public void onSuccess(int statusCode, JSONArray response) 
					{
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) 
					{
						Logs.d(TAG, "getJoinedClub onSuccess");
						List<AutoClub> list = InfoClubParser.getInstance(getApplicationContext()).parseJoinedClubList(response);
						Logs.d(TAG, "getJoinedClub list: " + (list == null ? "null" : list.size()));
						if(list != null)
						{
							InfoJoinedClubManager.getInstance(getApplicationContext()).addJoinedClubList(list);
						}
						// LoginSuccessEvent is posted after storing, even when parsing gives null,
						// but not on failure or on array responses.
						BusProvider.getEventBusInstance().post(new LoginSuccessEvent());
					}
					
					@Override
					public void onFailure(Context context, Throwable error, String content) 
					{
						Logs.e(TAG, "getJoinedClub onFailure");
					}
				});
			}
			else 
			{
				Logs.d(TAG, "uid为空");	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shared handler used at app start; it stores joined clubs but, unlike the login handler,
	 * posts no event and clears nothing beforehand.
	 */
	private AsyncDownloadUtils.JsonHttpHandler clubCallback = new AsyncDownloadUtils.JsonHttpHandler()
	{
		@Override
		public void onSuccess(int statusCode, JSONArray response) 
		{
		}

		@Override
		public void onSuccess(int statusCode, JSONObject response) 
		{
			try
			{
				Logs.d(TAG, "initJoinedClub onSuccess");
				List<AutoClub> list = InfoClubParser.getInstance(getApplicationContext()).parseJoinedClubList(response);
				Logs.d(TAG, "getJoinedClub list: " + (list == null ? "null" : list.size()));
				if(list != null)
				{
					InfoJoinedClubManager.getInstance(getApplicationContext()).addJoinedClubList(list);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(Context context, Throwable error, String content) 
		{
			Logs.e(TAG, "initJoinedClub onFailure");
		}
	};
	
	/**
	 * Requests the joined clubs for the logged-in user at app start, without clearing any saved
	 * club data first.
	 */
	private void initJoinedClub() 
	{
		try
		{
			String uid = "";
			if(AccountUtils.getLoginAccount(getApplicationContext()) != null)
				uid = AccountUtils.getLoginAccount(getApplicationContext()).getUserId();
			if(!"".equals(uid))
			{
				CacheParams cacheParams = new CacheParams(1, false);
				String url = "http://club.carforum.example/club/getJoinedClubList.do?uid=" + uid;
				Logs.d(TAG, "url = " + url);
				AsyncDownloadUtils.getJson(getApplicationContext(), url, cacheParams, clubCallback);
			}
			else 
			{
				Logs.d(TAG, "uid为空");	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
