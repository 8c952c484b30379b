package cn.com.zalmelia.android.browser.module.personal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.cropphoto.CircularImage;
import cn.com.zalmelia.android.browser.cropphoto.CropPhotoUtils;
import cn.com.zalmelia.android.browser.cropphoto.SquareImage;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.common.config.HttpURLs;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.AsynLoadImageUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.Logs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

/**
	 * 
	* 此类描述的是：个人中心 相关的服务
	 */
public class PersonalService {

	private static final boolean DBG = true;
	private static final String TAG = "PersonalService";
	
	private static AsynLoadImageUtils.DownloadImgListener downloadImgListener = new AsynLoadImageUtils.DownloadImgListener() {
		@Override
		public void success(String url, InputStream stream) {

			ByteArrayBuffer bab = new ByteArrayBuffer(0);  
            byte[] b = null;  
            try {  
                byte[] buffer = new byte[1024];  
                int len;  
                while ((len = stream.read(buffer)) != -1) {  
                    bab.append(buffer, 0, len);  
                }  
                b = bab.toByteArray();  
            } catch (IOException e1) {  
                e1.printStackTrace();  
                return;
            }  
			
			File file = CropPhotoUtils.getOutputMediaFile(CacheManager.userAvatar, "crop_avatar");
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(file);
				os.write(b);			
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		@Override
		public void failure(Throwable error, String content) {
			
		}		
	};
	
	//头像
	public static void setUserAvatar(final Activity activity, final SquareImage imageview) {
		Account account = AccountUtils.getLoginAccount(activity);
		if (account == null || account.getPhotoUrl() == null)
			return;
		final String url = account.getPhotoUrl();
		imageview.setVisibility(View.VISIBLE);
		imageview.setTag(url);
		AsynLoadImageUtils.BuildParams params = new AsynLoadImageUtils.BuildParams();
		params.setCache(false);
		params.setRefresh(true);
		params.setFadeOut(false);
		
		params.setDownloadImgListener(downloadImgListener);

		File file = CropPhotoUtils.getCropPhoto(CacheManager.userAvatar, "crop_avatar");
		if (file == null || !file.exists()) {
			if(DBG) Log.v(TAG, "url = " + url);
			AsynLoadImageUtils.getInstance().loadImage(activity, url, imageview, params);			
		}else {		 
			Uri outputFileUri = Uri.fromFile(file);
			Bitmap map = CropPhotoUtils.getBitmap(activity, outputFileUri);
			imageview.setImageBitmap(map);
		}	
		if(DBG) Log.v(TAG, "url = " + file.exists());
 	}
	
	public static void loadUserAvatar(Activity activity, ImageView imageview) {
		Account account = AccountUtils.getLoginAccount(activity);
		if (account == null || account.getPhotoUrl() == null)
			return;
		AsynLoadImageUtils.BuildParams params = new AsynLoadImageUtils.BuildParams();
		params.setCache(false);
		params.setRefresh(true);
		params.setFadeOut(false);
		params.setDownloadImgListener(downloadImgListener);
		String url = account.getPhotoUrl();
		AsynLoadImageUtils.getInstance().loadImage(activity, url, imageview, params);
	}
	
	//头像
	public static void setUserAvatar(final Activity activity, final CircularImage imageview) {
		Account account = AccountUtils.getLoginAccount(activity);
		if (account == null || account.getPhotoUrl() == null)
			return;
		final String url = account.getPhotoUrl();
		imageview.setVisibility(View.VISIBLE);
		AsynLoadImageUtils.BuildParams params = new AsynLoadImageUtils.BuildParams();
		params.setCache(false);
		params.setRefresh(true);
		params.setFadeOut(false);
		params.setDownloadImgListener(downloadImgListener);

		File file = CropPhotoUtils.getCropPhoto(CacheManager.userAvatar, "crop_avatar");
		Uri outputFileUri = Uri.fromFile(file);
		Bitmap map = CropPhotoUtils.getBitmap(activity, outputFileUri);					
		if(file.exists()){
			imageview.setImageBitmap(map);
		} else {
			if(DBG) Log.v(TAG, "file not exists | url = " + url);
			AsynLoadImageUtils.getInstance().loadImage(activity, url, imageview, params);			
		}
 	}
	
	public static final String SYSTEM_MESSAGE = "system_messgae";
	public static final String MESSAGE_COUNT = "message_count";
	public static final String FANS_COUNT = "fans_count";
	
	// 设置个人中心 消息 数量
	public static void setMessageCount(final Activity activity, final String key, final TextView view) {
		// 先获取 sessionid 
		String sessionId = AccountUtils.getLoginAccount(activity).getSessionId();
		if(sessionId == null || "".equals(sessionId))
			return;
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", "common_session_id=" + sessionId);
		AsyncHttpClient.getHttpClientInstance().get(activity,
			"http://mrobot.autoforum.example/v3/bbs/getNewMsgCount", headers, null, null, 
			new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject json) {
					super.onSuccess(statusCode, json);
					
					HashMap<String, Integer> maps = getNewMsgCount(json);
					 int count = maps.get(key);
					 view.setText(String.valueOf(count));
				}			
			});
	}
	
		 // 获取 个人中心  消息数量
	public static HashMap<String, Integer> getNewMsgCount(JSONObject json) {
		HashMap<String, Integer> maps = null;
		if(json != null) {
			maps = new HashMap<String, Integer>();
			int system = json.optInt("systemNoticeCount");
			int msg = json.optInt("messageCount");
			int fans = json.optInt("fansCount");
			maps.put(SYSTEM_MESSAGE, system);
			maps.put(MESSAGE_COUNT, msg);
			maps.put(FANS_COUNT, fans);
		}
		return maps;
	}
	static boolean  flag = false;
	/**
	 * 上传用户头像
	 */
	public static void uploadUserAvatar( Context context, File avatarFile,
			final UploadAvatarListener uploadListener) {

		boolean islogin = AccountUtils.isLogin(context);
		if (!islogin || avatarFile == null) {
			return;
		}

		String sessionId = AccountUtils.getLoginAccount(context).getSessionId();
		RequestParams params = new RequestParams();

		if (avatarFile == null || avatarFile.isFile() == false || sessionId == null || "".equals(sessionId)) {
			flag = false;
			uploadListener.onFailure(404);
			Log.v(TAG, "404");
			return;
		}
		
		String uploadUrl = HttpURLs.UPLOAD_AVATAR;
		if(avatarFile.length() / 1024 > 200) {
			flag = true;
			uploadUrl += "&uploadType=Temp";
		}
			
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", "common_session_id=" + sessionId);
		try {
			params.put("image", avatarFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		AsyncHttpClient.getHttpClientInstance().setTimeout(20 * 1000);
		AsyncHttpClient.getHttpClientInstance().post(uploadUrl,
				headers, params, null, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						int retCode = response.optInt("retCode");//5--Temp
						
						Log.v(TAG, "retCode = " + retCode);
						
						if(retCode == 5) {
							if(flag) {
								String url = "http://upc.autoforum.example/process_head_tmp.jsp?action=save&resp_enc=utf-8";
								AsyncHttpClient.getHttpClientInstance().post(url, null,	null);
							}
						}
						uploadListener.onSuccess(retCode);
						flag = false;
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						flag = false;
						uploadListener.onFailure(-1);
						Log.v(TAG, "失败了 ");
					}
				});
	}
	
	/**
	 * 上传用户昵称
	 */
	public static void uploadUserName(Context context, String userName, final UploadNameListener uploadListener) {

		boolean islogin = AccountUtils.isLogin(context);
		if (!islogin) {
			return;
		}

		String sessionId = AccountUtils.getLoginAccount(context).getSessionId();
		RequestParams params = new RequestParams();

		if (userName == null || userName.compareTo("") == 0 || sessionId == null || "".equals(sessionId)) {			
			return;
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", "common_session_id=" + sessionId);
		params.put("act", "save");
		params.put("nickName", userName);
		params.put("req_enc", "utf-8");
		
		AsyncHttpClient.getHttpClientInstance().setTimeout(20 * 1000);
		AsyncHttpClient.getHttpClientInstance().post("http://my.autoforum.example/intf/syncNickName.jsp?resp_enc=utf-8&req_enc=utf-8",
				headers, params, null, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {						
						Logs.i("dev", response.toString());
						int code = response.optInt("code");
						if(code == 0) {
							uploadListener.onSuccess(code, null);
							return;
						}
						String message = response.optString("message");
						uploadListener.onSuccess(code, message);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						uploadListener.onFailure(-1, content);
						Log.v(TAG, "失败了 ");
					}
				});
	}

	// 上传 头像 回调
	public static abstract class UploadAvatarListener {
		public abstract void onSuccess(int ret);

		public abstract void onFailure(int ret);
	}
	// 修改昵称回调
	public static abstract class UploadNameListener {
		public abstract void onSuccess(int ret, String message);

		public abstract void onFailure(int statusCode, String content);
	}
	
}
