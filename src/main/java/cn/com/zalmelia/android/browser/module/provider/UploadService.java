/*
 * Holds the message codes shared by the senders and the listener, plus static HTTP helpers.
 * uploadPhotos shrinks a picture to at most 700 px wide, posts it as a multipart part with the
 * session cookie to a fixed endpoint, and returns the URL read from the JSON reply. uploadContent
 * posts a UTF-8 form to a given URL. Each call builds its own HttpClient and shuts its connection
 * manager down in a finally block. Request failures surface as IOException.
 */
package cn.com.zalmelia.android.browser.module.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.fentara.common.android.utils.Logs;

import com.mato.sdk.proxy.Proxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadService {
	/**
	 * parameter is lack
	 */
	public static final int TYPE_SENDFAIL_PARAMETER_LACK = 0;
	/**
	 * no network
	 */
	public static final int TYPE_SENDFAIL_NETWORK_EXCEPTION = 1;
	/**
	 * server exception
	 */
	public static final int TYPE_SENDFAIL_SERVER_EXCEPTION = 2;
	/**
	 * no login
	 */
	public static final int TYPE_SENDFAIL_NOT_LOGIN = 3;
	/**
	 * send success
	 */
	public static final int TYPE_SENDSUCCESS = 4;
	/**
	 * sending
	 */
	public static final int TYPE_SENDING = 5;
	/**
	 * 开始发送
	 */
	public static final int TYPE_SEND_START = 6;
	private static final String TAG = UploadService.class.getSimpleName();
	
	/**
	 * Joins the file paths with commas; nothing is uploaded.
	 * @param context
	 * @param url
	 * @param filePathList
	 * @param albumFolderId
	 * @param listener
	 */
	public static void uploadFiles(Context context, String url, List<String> filePathList, long albumFolderId, UploadListener listener)
			{
		String files = "";
		
		for(int i = 0; i < filePathList.size(); i++){
			if (i == (filePathList.size() - 1)) {
				files += filePathList.get(i);
			} else {
				files += filePathList.get(i) + ",";
			}
		}
	}
	
	/**
	 * Upload text data
	 * 
	 * @param context
	 * @param url
	 * @param list
	 * @throws IOException
	 */
	public static void uploadContent(Context context, String url,
			List<NameValuePair> list) throws IOException {
		// 发送请求
		HttpClient httpclient = new DefaultHttpClient();
		// When the proxy library reports an address, that host and port become the client's
		// default route.
		if (Proxy.getAddress() != null) {
			HttpHost proxy = new HttpHost(Proxy.getAddress().getHost(), Proxy
					.getAddress().getPort());
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
		}
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		
		// A null or blank URL is rejected with an unchecked exception before any request is sent.
		if (url == null || ("").equals(url.trim())) {
			throw new IllegalStateException("SERVER REQUEST ERROR!!!");
		}

		HttpPost post = new HttpPost(url);
		// The session cookie is added only while an account is logged in.
		if(AccountUtils.isLogin(context)){
			String sessionId = AccountUtils.getLoginAccount(context)
					.getSessionId();
			post.addHeader("Cookie", "common_session_id="+sessionId);
		}
		post.setEntity(new UrlEncodedFormEntity(
				(List<? extends org.apache.http.NameValuePair>) (list), HTTP.UTF_8));
		try {
			HttpResponse response = httpclient.execute(post);
			int stateCode = response.getStatusLine().getStatusCode();
			Logs.d(TAG, "stateCode = "+stateCode);
			// Both 200 and 201 count as success. The body is read only so it can be logged.
			if (stateCode != org.apache.http.HttpStatus.SC_OK
					&& stateCode != org.apache.http.HttpStatus.SC_CREATED) {
				throw new IOException("SERVER REQUEST ERROR!!!");
			}
			String json = EntityUtils.toString(response.getEntity(), "utf-8");
			Logs.d(TAG, "json = "+json);
			post.abort();
		} finally {
			// Runs whether execute succeeds or throws, so each call releases its connections.
			httpclient.getConnectionManager().shutdown();
		}
	}

	// Uploads the compressed picture and returns the "url" of the first entry in the response's "files" array
	public static String uploadPhotos(Context context, String picFilePath) throws IOException{
		String url = "http://upload.example/upload_quick.jsp"
				+ "?application=yidong&command=350&waterMark=/data/pc-config/upc/watermark/autobbswm.png";
		//upc上传
		String sessionId = AccountUtils.getLoginAccount(context)
				.getSessionId();
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		HttpPost post;
		try {
			post = new HttpPost(url);
		} catch (IllegalStateException e) {
			throw new IllegalStateException("SERVER REQUEST ERROR!!!");
		}
		MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
		post.addHeader("Cookie", "common_session_id="+sessionId);
		final byte[] buffer = compressWithWidth(picFilePath, 700);
		// Null means the file could not be decoded as an image, which is reported as an
		// IOException.
		if (buffer == null) {
			throw new IOException("SERVER REQUEST ERROR!!!");
		}
		ByteArrayInputStream baos = new ByteArrayInputStream(buffer);
		// The part is named "file", and the overridden length gives the multipart body a known
		// size, since InputStreamBody otherwise reports an unknown length.
		mpEntity.addPart("file", new InputStreamBody(baos, "image/pjpeg", new Date()+".png"){
			@Override
			public long getContentLength() {
				return buffer.length;
			}
		
		});
		post.setEntity(mpEntity);
		
		String imgUrl;
		try {
			HttpResponse response = httpclient.execute(post);
			// Only 200 is accepted here, unlike uploadContent, which also accepts 201.
			if (response.getStatusLine().getStatusCode() != org.apache.http.HttpStatus.SC_OK) {
				throw new IOException("SERVER REQUEST ERROR!!!");
			}
			String imgJson = EntityUtils.toString(response.getEntity(), "utf-8");
			imgUrl = getImgUrl(imgJson);
			post.abort();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		// A reply without a usable URL counts as a failed upload.
		if (imgUrl == null || imgUrl.length() == 0) {
			throw new IOException("SERVER REQUEST ERROR!!!");
		}
		return imgUrl;
	}
	
	/**
	 * Expects a reply like {"files":[{"url":...}]}. Malformed JSON, a missing array or an empty
	 * array returns null, and a missing "url" returns "" through optString.
	 */
	private static String getImgUrl(String json){
		JSONObject obj;
		try {
			obj = new JSONObject(json).getJSONArray("files").getJSONObject(0);
		} catch (JSONException e) {
			return null;
		}
		return obj.optString("url") ;
	}
	
	public static byte[] compressWithWidth(String pathName, int dstWidth) {
		final int maxWidth = 700;
		// 检查图片尺寸
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the dimensions so the sample size can be chosen without
		// loading full pixels.
		opts.inJustDecodeBounds = true; // 这里一定要将其设置回false
		BitmapFactory.decodeFile(pathName, opts);
		// For a 2000 px wide image, the sample size is round(2000/700) = 3; the decoder may lower
		// it to a power of two, giving about 1000 px before the exact scale below.
		opts.inSampleSize = calculateInSampleSize(opts, maxWidth);
		opts.inJustDecodeBounds = false;
		Bitmap src = BitmapFactory.decodeFile(pathName, opts);
		if (src == null) {
			return null;
		}
		// Scales down to exactly maxWidth if the image is still wider; narrower images keep their
		// size.
		Bitmap dst = compressWithWidth(src, maxWidth);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encoded as JPEG at quality 60; the bytes are copied out before dst is recycled.
		dst.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		byte[] buffer = baos.toByteArray();
		if (null != dst && !dst.isRecycled()) {
			dst.recycle();
		}
		return buffer;
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    // Rounding can undershoot the target: a 1200 px width gives round(1.71) = 2, decoding to
	    // about 600 px, which is then not enlarged.
	    if (width > reqWidth) {
	        inSampleSize = Math.round((float)width / (float)reqWidth);
	    }
	    return inSampleSize;
	}
	
	/**
	 * Scales proportionally to dstWidth only when the bitmap is wider; for example, 1000x800
	 * becomes 700x560.
	 */
	public static Bitmap compressWithWidth(Bitmap bitmap, int dstWidth) {
		final int srcWidth = bitmap.getWidth();
		final int srcHeight = bitmap.getHeight();
		float scaleX = 1;
		float scaleY = 1;
		if (srcWidth > dstWidth) {
			scaleX = dstWidth / (float) srcWidth;
			scaleY = scaleX;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth,
				srcHeight, matrix, false);
		// With no scaling, createBitmap can return the input itself, so the input is recycled only
		// when a new bitmap was made.
		if (bitmap != resizeBitmap) {
			bitmap.recycle();
			bitmap = resizeBitmap;
		}
		return bitmap;
	}
	
}
