/*
 * Turns the codes posted by the senders into four callbacks: total steps, progress count, success
 * and failure code.
 */
package cn.com.zalmelia.android.browser.module.provider;

import android.os.Handler;
import android.os.Message;

/**
 * Being a Handler, the callbacks run on the Looper thread the listener was created on, not on the
 * upload thread.
 */
public abstract class UploadListener extends Handler{
	
	/**
	 * arg1 carries the step count for sending messages and the total for start messages. Any of
	 * the four failure codes is passed through to onFail unchanged, and an unknown what value is
	 * ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == UploadService.TYPE_SENDFAIL_NETWORK_EXCEPTION){
			onFail(UploadService.TYPE_SENDFAIL_NETWORK_EXCEPTION);
		}else if(msg.what == UploadService.TYPE_SENDFAIL_NOT_LOGIN){
			onFail(UploadService.TYPE_SENDFAIL_NOT_LOGIN);
		}else if(msg.what == UploadService.TYPE_SENDFAIL_PARAMETER_LACK){
			onFail(UploadService.TYPE_SENDFAIL_PARAMETER_LACK);
		}else if(msg.what == UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION){
			onFail(UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION);
		}else if(msg.what == UploadService.TYPE_SENDSUCCESS){
			onSuccess();
		}else if(msg.what == UploadService.TYPE_SENDING){
			onProgress(msg.arg1);
		}else if(msg.what == UploadService.TYPE_SEND_START){
			onTotal(msg.arg1);
		}
	}
	public abstract void onFail(int sendState);
	public abstract void onProgress(int progress);
	public abstract void onTotal(int total);
	public abstract void onSuccess();
}
