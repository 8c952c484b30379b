/*
 * Uploads each listed picture on a background thread, then posts one form to postUrl carrying the
 * club id, the text content and the returned image URLs. It runs the same pre-checks and message
 * sequence as the album uploader: start with a total, sending after each step, then success or a
 * failure code. The stopSendThread flag is polled before each picture.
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

public class ClubMessageSender {
	private static final String TAG = ClubMessageSender.class.getSimpleName();
	protected boolean stopSendThread = false;
	private Context mContext = null;

	public ClubMessageSender(){
		mContext = AutoClubApp.getContext();
	}

	public void setStopSendThread(boolean stopSendThread) {
		this.stopSendThread = stopSendThread;
	}


	public void send(final String postUrl,final long clubId, final List<String> picFilePaths,
			final String content,final UploadListener sendListener){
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
				int num = 0;
				List<String> imgUrlList = new ArrayList<String>();
				Message msg = new Message();
				// Total is one step per picture plus one for the final form post; for example, 2
				// pictures give 3.
				msg.arg1 = picFilePaths.size() + 1;
				msg.what = UploadService.TYPE_SEND_START;
				sendListener.sendMessage(msg);
				for(int i = 0; i < picFilePaths.size(); i++){
					// Stopping returns silently, so the listener gets neither success nor failure.
					if(stopSendThread){
						return;
					}
					try {
						String imgUrl = UploadService.uploadPhotos(mContext,
								picFilePaths.get(i));
						Logs.d(TAG, "相册图片路径:"+picFilePaths.get(i));
						imgUrlList.add(imgUrl);
						num++;
						Message sendingMsg = new Message();
						sendingMsg.arg1 = num;
						sendingMsg.what = UploadService.TYPE_SENDING;
						sendListener.sendMessage(sendingMsg);
					} catch (IOException e) {
						sendListener.sendEmptyMessage(UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION);
						return;
					}
				}

				try {
					List<NameValuePair> dataList = new ArrayList<NameValuePair>();
					dataList.add(new BasicNameValuePair("agent", Env.POST_SOURCE));
					dataList.add(new BasicNameValuePair("clubId", clubId+""));
					dataList.add(new BasicNameValuePair("content", content+""));
					// URLs are sent as imgUrl1, imgUrl2 and so on, numbered from 1 in upload
					// order.
					for(int i = 0;i < imgUrlList.size();i++){
						dataList.add(new BasicNameValuePair("imgUrl"+(i+1),imgUrlList.get(i)));
					}
					if (AccountUtils.isLogin(mContext)) {
						dataList.add(new BasicNameValuePair("userId", AccountUtils.getLoginAccount(mContext).getUserId()));
					}
					UploadService.uploadContent(mContext, postUrl, dataList);
					num++;
					Message sendingMsg = new Message();
					sendingMsg.arg1 = num;
					sendingMsg.what = UploadService.TYPE_SENDING;
					sendListener.sendMessage(sendingMsg);
				} catch (Exception e) {
					Logs.e(TAG, "Exception "+e.toString());
					sendListener.sendEmptyMessage(UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION);
					return;
				}
				sendListener.sendEmptyMessage(UploadService.TYPE_SENDSUCCESS);
			}
		}).start();
	}
}
