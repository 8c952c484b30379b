/*
 * Uploads a list of local pictures one at a time on a background thread, then posts a form to
 * postUrl that pairs each local path with its returned image URL and names the album. Network and
 * login are checked on the caller's thread; a failure there sends one failure code and starts no
 * thread. The worker reports to the UploadListener handler in this order: a start message carrying
 * the step total, a sending message after each picture and after the form post, then success or a
 * failure code. The stopSendThread flag is read only before each picture upload.
 */
package cn.com.zalmelia.android.browser.module.provider;

import android.content.Context;
import android.os.Message;

import cn.com.zalmelia.android.browser.AutoClubApp;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.common.android.utils.Logs;
import cn.com.fentara.common.android.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlbumPhotoUploader {
	private static final String TAG = AlbumPhotoUploader.class.getSimpleName();
	/**
	 * Set from another thread; when the worker sees true before a picture, it returns without
	 * sending any further message.
	 */
	protected boolean stopSendThread = false;
	private Context mContext = null;
	
	public AlbumPhotoUploader(){
		mContext = AutoClubApp.getContext();
	}
	
	public void setStopSendThread(boolean stopSendThread) {
		this.stopSendThread = stopSendThread;
	}

	public void uploadPhoto2Album(final String postUrl, final List<String> picFilePaths, 
			final long albumFolderId, final UploadListener sendListener){
		Logs.d(TAG, "uploadPhoto2Album");
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			sendListener.sendEmptyMessage(UploadService.TYPE_SENDFAIL_NETWORK_EXCEPTION);
			return;
		}
		if (AccountUtils.getLoginAccount(mContext) == null) {
			sendListener.sendEmptyMessage(UploadService.TYPE_SENDFAIL_NOT_LOGIN);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int progress = 0;
				List<String> imgUrlList = new ArrayList<String>();
				Message msg = new Message();
				// Step total is the picture count plus one for the form post, plus one more when
				// albumFolderId is 0; for example, 3 pictures with id 0 give 5.
				if(albumFolderId == 0){
					msg.arg1 = picFilePaths.size() + 2;
				}else{
					msg.arg1 = picFilePaths.size() + 1;
				}
				msg.what = UploadService.TYPE_SEND_START;
				sendListener.sendMessage(msg);
				// Any IOException ends the thread after one server-exception message, so later
				// pictures and the form post are skipped.
				for(int i = 0; i < picFilePaths.size(); i++){
					if(stopSendThread){
						return;
					}
					try {
						Logs.d(TAG, "相册图片file:"+picFilePaths.get(i));
						String imgUrl = UploadService.uploadPhotos(mContext,
								picFilePaths.get(i));
						Logs.d(TAG, "相册图片   url:"+imgUrl);
						imgUrlList.add(imgUrl);
						progress++;
						Message sendingMsg = new Message();
						sendingMsg.arg1 = progress;
						sendingMsg.what = UploadService.TYPE_SENDING;
						sendListener.sendMessage(sendingMsg);
					} catch (IOException e) {
						Logs.e(TAG, e.toString()+"");
						sendListener.sendEmptyMessage(UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION);
						return;
					}
				}
				String files = "";
				// Builds "path@url" entries joined by commas, such as "a.jpg@u1,b.jpg@u2". An
				// empty picture list leaves files as an empty string.
				if(imgUrlList.size() == picFilePaths.size()){
					for(int i = 0; i<imgUrlList.size(); i++){
						if(i == (imgUrlList.size()-1)){
							files += picFilePaths.get(i) + "@"+ imgUrlList.get(i);
						}else{
							files += picFilePaths.get(i) + "@"+ imgUrlList.get(i) + ",";
						}
					}
				}
				Logs.d(TAG, "files: " + files);
				Logs.d(TAG, "albumFolderId: " + albumFolderId);
				
				try {
					List<NameValuePair> dataList = new ArrayList<NameValuePair>();
					dataList.add(new BasicNameValuePair("agent", Env.POST_SOURCE));
					dataList.add(new BasicNameValuePair("albumId", albumFolderId+""));
					// Login is checked again here, and userId is sent only while an account is
					// still logged in.
					if (AccountUtils.isLogin(mContext)) { 
						dataList.add(new BasicNameValuePair("userId", AccountUtils.getLoginAccount(mContext).getUserId()));
					}
					dataList.add(new BasicNameValuePair("urls", files));
					dataList.add(new BasicNameValuePair("resp_enc", "utf-8"));
					dataList.add(new BasicNameValuePair("req_enc", "utf-8"));
					Logs.d(TAG, "last url = " + postUrl);
					// Throws IOException for any status other than 200 or 201, which becomes the
					// server-exception failure below.
					UploadService.uploadContent(mContext, postUrl, dataList);
					progress++;
					Message sendingMsg = new Message();
					sendingMsg.arg1 = progress;
					sendingMsg.what = UploadService.TYPE_SENDING;
					sendListener.sendMessage(sendingMsg);
				}
				catch (IOException e) {
					sendListener.sendEmptyMessage(UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION);
					return;
				}
				// Success is sent only after the form post has returned normally.
				sendListener.sendEmptyMessage(UploadService.TYPE_SENDSUCCESS);
			}
		}).start();
	}
}
