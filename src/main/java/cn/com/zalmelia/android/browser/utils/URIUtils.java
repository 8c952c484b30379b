/*
 * Routes a link string to an in-app screen, a video player, the system browser or installer,
 * another installed app, a WebView or a call-confirmation dialog. init must run first: it stores
 * the schema in Env and fills uriMap, whose keys are links cut after their last slash, with a
 * display name and a target Activity. dispatchByUrl tests the link against a fixed order of cases
 * and returns true once a branch handles it. For mapped links, getIntent puts the text after the
 * last slash as the id, the protocol name and a counter id into the extras, plus an MJsonObject
 * parsed from the query string when there is one.
 */
package cn.com.zalmelia.android.browser.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import cn.com.zalmelia.android.browser.model.MJsonObject;
import cn.com.zalmelia.android.browser.model.PullScreenWebView;
import cn.com.zalmelia.android.browser.module.bbs.PostsActivity;
import cn.com.zalmelia.android.common.activity.FullScreenVideoActivity;
import cn.com.zalmelia.android.common.activity.PullScreenWebViewActivity;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.common.android.utils.AppUtils;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class URIUtils {
	private static final String TAG = "URIUtils";

	public static final String URI_NAME = "uriProtoName";
	public static final String URI_URL = "uri_url";
	public static final String COUNTER_KEY = "counterIdForAndroid";

	public static final String ARTICLE = "information-article"; // 资讯文章
	public static final String PRODUCT_DETAIL = "product-detail";// 商品详情
	public static final String QUERY_PRICE = "auto-ask-price"; // 询问价格

	public static final String BRAND = "brand";	//品牌
	public static final String NBRAND = "nbrand";	//品牌(协议规定nbrand)
	public static final String SERIAL = "serial";		//车系
	public static final String MODEL = "model";	//车型

	private static final String VIDEO_SOURCE = "auto-video-source"; // 视频

	/**
	 * Bundle keys under which getIntent stores the id, the parsed query object and the counter id.
	 */
	public static final String URI_ID = "id";
	public static final String URI_JSON = "jsonobject";
	public static final String URI_COUNTID = "counterId";
	public static final String ALBUM_PHOTO = "album-photo";//车博会图集详情

	// 协议总表存放
	private static Map<String, URIInfo> uriMap;
	
	public static final String BBS_POSTS = "bbs-topic";
	public static final String BBS_POSTS_LIST = "bbs-topics";

	public static void init(String schemaLable) {
		// Env.schema is also the value that replaceInvalidSchema substitutes into links.
		Env.schema = schemaLable;

		uriMap = new HashMap<String, URIInfo>();

		uriMap.put(schemaLable + "://" + BBS_POSTS + "/", new URIInfo("帖子内容", PostsActivity.class));

	}

	/**
	 * 用于协议地址无效的时候地址的替换
	 */
	public static String replaceInvalidSchema(String url, String invalidSchema) {
		if (url != null && url.contains(invalidSchema)) {
			// String.replace swaps every occurrence of invalidSchema, not only a leading one.
			url = url.replace(invalidSchema, Env.schema);
		}
		
		return url;
	}

	/**
	 * Pairs a display name, which dispatchByUrl compares, with the Activity class that getIntent
	 * starts.
	 */
	public static class URIInfo {
		private String name;
		private Class targetActivity;

		public URIInfo(String name, Class targetActivity) {
			this.name = name;
			this.targetActivity = targetActivity;
		}

		public String getName() {
			return name;
		}

		public Class getTargetActivity() {
			return targetActivity;
		}

	}
	
	public static boolean dispatchByUrl(Activity activity, WebView webView, String uri) {
		return dispatchByUrl(activity, webView, uri, 0);
	}

	/**
	 * 按地址分发：内部协议、视频、安装包、第三方app、网页或电话.
	 * 
	 * @param counterId
	 *            用于统计.
	 */
	public static boolean dispatchByUrl(Activity activity, WebView webView, String uri, int counterId) {
		// Null or empty links are not handled and return false.
		if (uri == null || "".equals(uri)) {
			return false;
		}
		// Needs init to have run, because getURIName reads uriMap without checking it.
		String uriName = URIUtils.getURIName(uri);
		Logs.d(TAG, uri);
		// Mapped links that carry a query go through parseUriParam and always get counter id 0;
		// mapped links without a query keep the counterId passed in.
		if (URIUtils.hasURI(uri) && uri.indexOf("?") > -1) {
			URIUtils.gotoURI(uri, activity, URIUtils.parseUriParam(uri));
		} else if (URIUtils.hasURI(uri)) {
			if (uriName != null) {
				if ("资讯文章".equals(uriName)) {
					Mofang.onEvent(activity, "article_link_400", uriName);
				}
			}
			// 内部协议
			URIUtils.gotoURI(uri, activity, counterId);
		} else if (uri.startsWith("http://")
				&& (uri.toLowerCase().endsWith(".mp4") || uri.toLowerCase().endsWith(".3gp"))) {
			// 视频全屏播放
			Intent intent = new Intent(activity, FullScreenVideoActivity.class);
			intent.putExtra(URIUtils.URI_URL, uri);
			activity.startActivity(intent);
		} else if (uri.startsWith("http://") && uri.endsWith(".apk")) {
			// 下载安装	
			Uri content_url = Uri.parse(uri); 
		    Intent intent = new Intent( Intent.ACTION_VIEW, content_url ); 
			activity.startActivity(intent);
		} else if (uri.indexOf("pkg") != -1 && AppUtils.isExistApp(activity, URIUtils.getApkPackage(uri))) {
			// 启动第三方app
			if (!AppUtils.isCurrentAppPackage(activity, URIUtils.getApkPackage(uri))) {
				AppUtils.startApp(activity, URIUtils.getApkPackage(uri));
			}
		} else if (uri.indexOf("pkg") != -1 && !AppUtils.isExistApp(activity, URIUtils.getApkPackage(uri))) {
			// 下载安装	
			Uri content_url = Uri.parse(uri); 
		    Intent intent = new Intent( Intent.ACTION_VIEW, content_url ); 
			activity.startActivity(intent);
		} else if (uri.startsWith("http://") 
				&& uri.toLowerCase().indexOf("mopentype=browserdirectlyopen") > -1) {
			// 直接打开系统浏览器
			Uri content_url = Uri.parse(uri); 
		    Intent intent = new Intent( Intent.ACTION_VIEW, content_url ); 
			activity.startActivity(intent);
		} else if (uri.startsWith("http://")
				&& uri.toLowerCase().indexOf("browser=fullscreen") > -1) {
			// 全屏WebView打开
			PullScreenWebView.startFullscreenWebView(activity,
					PullScreenWebViewActivity.class, uri, "", null); 
		} else if (uri.startsWith("http://") && webView != null) {
			// 外部协议
			webView.loadUrl(uri);
			if (uriName != null) {
				if ("资讯文章".equals(uriName)) {
					Mofang.onEvent(activity, "article_link_new", "内部跳转");
				}
			}
		} else if (uri.startsWith("http://")) {
			// 外部协议
			PullScreenWebView.startFullscreenWebView(activity,
					PullScreenWebViewActivity.class, uri, counterId);
		} else if (uri.startsWith("tel:")) {
			try {
				// Every "tel:" in the string is removed, leaving the number shown in the dialog
				// and dialled again on confirmation.
				final String number = uri.replace("tel:", "");
				AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("确认")
						.setMessage("确认拨打电话:" + number + "?")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (number != null && !"".equals(number)) {
									// 拨打电话之前统计
									Mofang.onEvent(activity, "经销商电话", "拨打经销商电话");
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
									activity.startActivity(intent);
								}
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create();
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		return true;

	}

	public static boolean hasURI(String uri) {
		boolean ret = false;
		if(uriMap!=null){
			// Before init the map is null and every link counts as unmapped.
			ret = uriMap.containsKey(parseURIKey(uri));
		}
		return ret;
	}

	public static String getURIName(String uri) {
		URIInfo info = uriMap.get(parseURIKey(uri));
		if (info != null) {
			return info.getName();
		}
		return null;
	}

	/**
	 * example:uri = schema://article/2137222?from=tuijian,protocolName = article
	 */
	public static String getProtocolName(String uri) {
		String protocoName = null;
		if (uri != null && !"".equals(uri)) {
			String uriKey = parseURIKey(uri);
			protocoName = uriKey.substring(uriKey.indexOf("//") + 2, uriKey.lastIndexOf("/"));
		}
		return protocoName;
	}

	public static Intent getIntent(String uri, Context context, MJsonObject jsonObject, int counterId) {
		Intent intent = new Intent();
		// The link must be mapped; the Activity class comes from its uriMap entry.
		intent.setClass(context, uriMap.get(parseURIKey(uri)).getTargetActivity());
		Log.i("URIUtils", "" + uriMap.get(parseURIKey(uri)).getTargetActivity());
		Bundle b = new Bundle();
		b.putString(URI_ID, parseURIID(uri));
		b.putString(URI_NAME, getProtocolName(uri));
		b.putInt(URI_COUNTID, counterId);
		
		if (jsonObject != null) {
			b.putParcelable(URI_JSON, jsonObject);
		}
		intent.putExtras(b);
		// Every intent built here carries pushMessage set to true.
		intent.putExtra("pushMessage", true);
		return intent;
	}

	public static Intent getIntent(String uri, Context context) {
		return URIUtils.getIntent(uri, context, null, 0);
	}

	private static void gotoURI(String uri, Activity activity, int counterId) {
		Intent intent = getIntent(uri, activity, null, counterId);
		IntentUtils.startActivity(activity, intent);
	}

	/**
	 * 跳转协议页面，附带由地址参数转成的MJsonObject
	 */
	private static void gotoURI(String uri, Activity activity, MJsonObject jsonObject) {
		Intent intent = getIntent(uri, activity, jsonObject, 0);
		IntentUtils.startActivity(activity, intent);
	}

	/**
	 * 获取附带地址参数的协议Intent
	 */
	public static Intent getArticleIntent(String uri, Context context) {
		return getIntent(uri, context, parseUriParam(uri), 0);
	}

	private static MJsonObject parseUriParam(String url) {
		MJsonObject jsonObject = null;
		// Takes everything after the first '?'; with no '?' indexOf gives -1, so the whole url is
		// used.
		String split = url.substring(url.indexOf("?") + 1, url.length());
		if (split != null && !"".equals(split)) {
			if (split.indexOf("&") > -1) {
				String[] params = split.split("&");
				if (params != null && params.length > 0) {
					jsonObject = new MJsonObject();
					for (int i = 0; i < params.length; i++) {
						String[] objs = params[i].split("=", -1);
						// The -1 limit keeps empty values, so "a=1&b=" gives a="1" and b=""; a
						// pair with no '=' gets an empty value, and "x=1=2" keeps only "1".
						jsonObject.put(objs[0], objs.length > 1 ? objs[1] : "");
					}
				}
			} else if (split.indexOf("=") > -1) {
				// A single pair with no '&' is stored the same way, for example "from=tuijian"
				// gives from="tuijian".
				jsonObject = new MJsonObject();
				String[] param = split.split("=", -1);
				jsonObject.put(param[0], param[1]);
			}
		}

		return jsonObject;
	}

	public static void gotoArticle(String uri, Activity activity) {
		Intent intent = URIUtils.getArticleIntent(uri, activity);
		IntentUtils.startActivity(activity, intent);
	}

	private static String parseURIKey(String uri) {
		return (uri == null || "".equals(uri)) ? "" : uri.substring(0, uri.lastIndexOf("/") + 1);
	}

	private static String parseURIID(String uri) {
		return uri.indexOf("?") > -1 ? uri.substring(uri.lastIndexOf("/") + 1, uri.indexOf("?")) : uri.substring(uri
				.lastIndexOf("/") + 1);
	}

	public static String getApkPackage(String url) {
		String apkPackage = "";
		String index = "&";
		try {
			if (url.indexOf(index) == -1) {
				apkPackage = url.substring(url.indexOf("?"));
				apkPackage = apkPackage.substring(apkPackage.indexOf("=")+1);
			} else {
				apkPackage = url.substring(url.indexOf("?"), url.indexOf(index));
				apkPackage = apkPackage.substring(apkPackage.indexOf("=")+1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apkPackage;
	}
}
