/*
 * Sends HTTP GET and POST requests and decodes every response body as GBK. GET requests go through
 * one lazily created DefaultHttpClient with a thread-safe connection manager. They send a user
 * agent and gzip Accept-Encoding, unwrap gzip bodies and return the text with CRLF line ends, or
 * an empty string for any status other than 200. POST requests use a new client per call,
 * form-encode the pairs as UTF-8 and add a session cookie for a logged-in account. They return the
 * body for 200 or 201 and null otherwise.
 */
package cn.com.zalmelia.android.browser.utils;

import android.content.Context;
import android.util.Log;

import cn.com.zalmelia.android.common.config.Env;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GBKHttpUtil {

	//=============线程安全的httpClient=======================
	private static DefaultHttpClient httpClient;
	private static final String TAG = Env.logTagPrefix + GBKHttpUtil.class.getSimpleName();
	
	/**
	 * Character buffer size of the BufferedReader in invokeText.
	 */
	public static final int BUFFER = 1024;

	private static final String USER_AGENT = Env.userAgent;
	/**
	 * Sent with each GET; invokeText unwraps the body only when the response declares gzip.
	 */
	private static final String Accept_Encoding = "gzip, deflate";
	/**
	 * Synchronized, so concurrent first calls still create a single client; later calls keep the
	 * existing one.
	 */
	public static synchronized void init(){
		if(httpClient==null){
			HttpParams params = new BasicHttpParams();
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// Registered for http on port 80 and https on port 443; this manager lets the shared
			// client serve several threads.
			ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, schReg);//线程安全
			httpClient = new DefaultHttpClient(connectionManager, params);
		}
	}
	
	public static DefaultHttpClient getHttpClient(){
		init();
		return httpClient;
	}
	
	/**
	 * IOException propagates to the caller, while an IllegalArgumentException from request
	 * building is printed and yields the text gathered so far.
	 */
	public static String invokeText(String urlStr) throws IOException{
		Log.v(TAG,"invokeText: "+urlStr);
		StringBuffer textBuff=new StringBuffer();
		BufferedReader reader = null;
		try {
			HttpGet request = new HttpGet(urlStr);
			//辅助字段
			request.addHeader("User-Agent", USER_AGENT);
			request.addHeader("Accept-Encoding", Accept_Encoding);//控制其支持压缩
			DefaultHttpClient client = getHttpClient();
			HttpResponse response = client.execute(request);
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				// Aborting releases the connection, since the body is never read on this path.
				request.abort();
				return textBuff.toString();
			}
			
			InputStream is = response.getEntity().getContent();
			//判断服务器是否对请求数据进行压缩
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				is = new GZIPInputStream(is);
			}
 
			// The charset is fixed to GBK whatever the response declares.
			reader = new BufferedReader(new InputStreamReader(is, "GBK"), BUFFER);
			String line;
			while( (line=reader.readLine()) != null){
				// Every line gets CRLF appended, so a body "a\nb" becomes "a\r\nb\r\n".
				textBuff.append(line).append("\r\n");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			if(reader!=null){
				// Closing the reader also closes the wrapped entity stream.
				reader.close();
			}
		}
		
		return textBuff.toString();
	}
	
	/**
	 * POST请求
	 * */
	public static String invokeText4Post(Context context, String url, List<NameValuePair> nameValuePairs){
		// 创建默认的httpClient实例.
        HttpClient httpclient = new DefaultHttpClient();
        // This client is created per call and is not the shared one from getHttpClient.
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        
        // 创建httppost
        HttpPost httppost = new HttpPost(url);
        if(AccountUtils.isLogin(context)){
        	String sessionId = AccountUtils.getLoginAccount(context).getSessionId();
        	// The cookie is added only for a logged-in account.
        	httppost.addHeader("Cookie", "common_session_id="+sessionId);
        }
        String strResult = null;
        try {
        	//添加参数
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			//执行post请求
            HttpResponse response = httpclient.execute(httppost);
            int stateCode = response.getStatusLine().getStatusCode();
            // Only 200 and 201 read the body; any other status leaves the result null.
            if(stateCode == HttpStatus.SC_OK || stateCode == HttpStatus.SC_CREATED){
            	//获得返回结果
        		strResult = EntityUtils.toString(response.getEntity(),"GBK");
            }
        	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			// Runs on every path, after the body has already been copied into a string.
			httppost.abort();	//取消
		}
        return strResult;
	}
	
}
