/*
 * Models a forum thread for viewing and posting. To view, it builds the thread page URL from night
 * mode, network state, the picture setting, the view mode and the page number, then fetches it
 * with the shared async HTTP client. From the returned HTML it reads the page count, title, share
 * URL and author id, and it hands the body to an OnRequestListener. Posting a thread, replying to
 * it and replying to a floor all go through the private upload method, which checks the inputs and
 * then, on a worker thread, uploads each picked photo, appends the returned image URLs to the
 * content and submits the text, reporting each stage to an UploadListener as numbered messages.
 * The worker reads the volatile stopSendThread flag before each photo, so another thread can
 * cancel it through setStopSendThread.
 */
package cn.com.zalmelia.android.browser.model;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import cn.com.zalmelia.android.browser.module.provider.UploadListener;
import cn.com.zalmelia.android.browser.module.provider.UploadService;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.SettingSaveUtil;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.config.HttpURLs;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;
import cn.com.fentara.common.android.utils.MetadataUtils;
import cn.com.fentara.common.android.utils.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 帖子详情实体类，加载内容，喜欢与不喜欢以及分享，显示评论与回复，发帖与回复
 */
public class Posts implements java.io.Serializable {
	/** 取消发送线程标志位 **/
	private volatile boolean stopSendThread = false;
	/** 最后评论时间戳 **/
	private long lastReplyTimeStamp = 0;
	/** 主楼id **/
	private String id;
	/** 当前页数 **/
	private int currentPage = 1;
	/** 总页数 **/
	private int pageCount;
	/** 复用参数，版块id **/
	private String bbsId;
	/** 复用参数，发帖时为版块name **/
	private String bbsName;
	/** 标题 **/
	private String title;
	/** 转发引用 内容 **/
	private String message;
	/** 内容 **/
	private String content;
	/** 图片地址串的集合 **/
	private List<String> picFilePaths;
	/** 图片url **/
	private String littlePicUrl;
	/** 收藏id,如果是空就证明没有收藏 **/
	private String collectId;
	/** 转发引用 时间 **/
	private long createAt;
	/** 转发引用 版面来自于哪个版面 **/
	private String forumName;
	/** 昵称 **/
	private String nickName;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/** 评论数 **/
	private int replyNum;
	/** 浏览数 **/
	private int viewNum;
	private String author;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/** 帖子标识 0普通 1加精 2图片 4置顶 **/
	private String flag;
	public static final int FLAG_GENARAL = 0;
	public static final int FLAG_PICK = 1;
	public static final int FLAG_PICTURE = 2;
	public static final int FLAG_TOP = 4;

	/** 喜欢次数 **/
	private int supportNum;
	/** 不喜欢次数 **/
	private int opposeNum;
	/** 楼层id **/
	private String floorId;
	/** 分享连接 **/
	private String shareUrl;
	/** 楼主fid **/
	private String moderatorId;
	/** 帖子类型 **/
	private int type;
	/** 仅看该作者标识 **/
	public static final int SHOWSTYLE_ALL = 1;
	/**
	 * In this mode getPostUrl sends moderatorId as authorId instead of 0.
	 */
	public static final int SHOWSTYLE_MODERATOR = 2;
	/**
	 * Transient, so it is null after deserialization, yet getPostUrl and every request and upload
	 * method read it.
	 */
	private transient Context context;

	/** 获取数据回调接口 **/
	private transient OnRequestListener onRequestListener;

	/** 查看模式 ,默认全部 **/
	private int showStyle = SHOWSTYLE_ALL;

	/**
	 * Leaves context, the listener and picFilePaths null.
	 */
	public Posts() {

	}

	/**
	 * Only this constructor creates the picFilePaths list; with the other constructors,
	 * setPicFilePaths must supply one before addFilePicPath or upload is used.
	 */
	public Posts(Context context, OnRequestListener onRequestListener) {

		this.context = context;
		this.onRequestListener = onRequestListener;
		// 初始化
		this.picFilePaths = new ArrayList<String>();
	}

	/**
	 * Sets only the board id; context, the listener and picFilePaths stay null.
	 */
	public Posts(String bbsId) {
		this.bbsId = bbsId;
	}

	/**
	 * Uses the numeric value of the trimmed id when it parses, e.g. " 42 " gives 42. A non-numeric
	 * id falls back to String.hashCode, and a null id throws inside the try and yields 0.
	 */
	@Override
	public int hashCode() {
		int id_hashcode;
		try {
			id_hashcode = Integer.valueOf(id.trim());
		} catch (Exception e) {
			id_hashcode = (id == null) ? 0 : id.hashCode();
		}
		return id_hashcode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getModeratorId() {
		return moderatorId;
	}

	public void setModeratorId(String moderatorId) {
		this.moderatorId = moderatorId;
	}

	/** 帖子是否第一次加载 **/
	private boolean isFirstRequest = true;

	@Override
	public String toString() {
		return "Posts [context=" + context + ", id=" + id + ", bbsId=" + bbsId + ", title=" + title + ", content="
				+ content + ", floorId=" + floorId + ", picFilePaths=" + picFilePaths + ", currentPage=" + currentPage
				+ ", pageCount=" + pageCount + ", collectId=" + collectId + ", moderatorId=" + moderatorId
				+ ", shareUrl=" + shareUrl + ", author=" + author + ", supportNum=" + supportNum + ", flag=" + flag
				+ ", opposeNum=" + opposeNum + ", forumName=" + forumName + ", type=" + type + ", viewNum=" + viewNum
				+ ", createAt=" + createAt + ", littlePicUrl=" + littlePicUrl + ", bbsName=" + bbsName + ", replyNum="
				+ replyNum + ", showStyle=" + showStyle + ", isFirstRequest=" + isFirstRequest + ", stopSendThread="
				+ stopSendThread + ", onRequestListener=" + onRequestListener + "]";
	}

	/**
	 * Appends the query parts in a fixed order. For id "123" with night mode on, network state 2,
	 * a saved picture rule of 1, the all view and page 3, it gives BBS_POSTS +
	 * "123?topicTemplate=4.0.0&night&picRule=1&authorId=0&pageNo=3".
	 */
	public String getPostUrl() {
		String tempUrl = HttpURLs.BBS_POSTS + getId() + "?topicTemplate=4.0.0";
		// 夜间模式
		String nightModeStr = "";
		if (SettingSaveUtil.isNightModeState(context)) {
			nightModeStr = "&night";
		}
		tempUrl += nightModeStr;
		// 图片下载模式
		int state = NetworkUtils.getNetworkState(context);
		// 网络状态为2时,从设置里面获取设置的图片模式
		int picModeState = 2;
		// Only network state 2 reads the user's picture rule; every other state sends picRule=2.
		if (state == 2) {
			picModeState = SettingSaveUtil.getPicruleState(context);
		}
		tempUrl += "&picRule=" + picModeState;
		// 普通查看 //仅看楼主
		if (showStyle == SHOWSTYLE_ALL) {
			tempUrl += "&authorId=0";
		} else {
			// moderatorId is filled by praseArticleMetadata on an earlier load, or by
			// setModeratorId.
			tempUrl += "&authorId=" + moderatorId;
		}
		tempUrl += "&pageNo=" + currentPage;
		return tempUrl;
	}

	/** 向服务器加载正文内容 **/
	public void getContent() {

		// The session cookie is added only when an account is logged in; otherwise the request
		// goes out without headers.
		Map<String, String> headMap = new HashMap<String, String>();
		if (AccountUtils.getLoginAccount(context) != null) {
			// 获取session_id
			String sessionId = AccountUtils.getLoginAccount(context).getSessionId();

			headMap.put("Cookie", "common_session_id=" + sessionId);
		}
		CacheParams cp = new CacheParams(1, false);
		final String url = getPostUrl();

		Logs.d(TAG, "url = " + url);
		AsyncHttpClient.getHttpClientInstance().get(context, url, headMap, null, cp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				// Parsing runs before the listener, so getPageCount, getTitle and getShareUrl
				// already hold the new page's values inside onSuccess.
				praseArticleMetadata(content);
				onRequestListener.onSuccess(content);
				Logs.d(TAG, "onSuccess");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// The listener gets no error or body, only the fact of failure.
				onRequestListener.onFail();
				Logs.d(TAG, "onFailure");
			};
		});
	}

	/**
	 * Sends the same request as getContent but to the caller's handler, so the metadata is not
	 * parsed here and pageCount, title, shareUrl and moderatorId keep their old values unless the
	 * caller parses them.
	 */
	public void getContent(AsyncHttpResponseHandler handle) {

		Map<String, String> headMap = new HashMap<String, String>();
		if (AccountUtils.getLoginAccount(context) != null) {
			// 获取session_id
			String sessionId = AccountUtils.getLoginAccount(context).getSessionId();
			headMap.put("Cookie", "common_session_id=" + sessionId);
		}
		CacheParams cp = new CacheParams(1, false);
		final String url = getPostUrl();
		AsyncHttpClient.getHttpClientInstance().get(context, url, headMap, null, cp, handle);
	}

	public String getForumName() {
		return forumName;
	}

	public void setForumName(String forumName) {
		this.forumName = forumName;
	}

	/** 加载指定页的评论数据 **/
	public void getContent4PageNum(int pageNum) {
		// The page is stored without a check against pageCount and is used by the next getPostUrl.
		this.currentPage = pageNum;
		getContent();
	}

	/** 仅看楼主 **/
	public void getContent4Moderator() {
		// Goes back to page 1 because the author-filtered view has its own paging.
		this.currentPage = 1;
		showStyle = SHOWSTYLE_MODERATOR;
		getContent();
	}

	/** 查看全部 **/
	public void getContent4All() {
		this.currentPage = 1;
		showStyle = SHOWSTYLE_ALL;
		getContent();
	}

	/** 重新请求帖子内容并通过传入的监听回调 **/
	public void updateCollectID(final OnRequestListener onRequestListener) {
		// Unlike getContent, this adds the cookie unconditionally, so it expects a logged-in
		// account. It also passes true rather than false as the second CacheParams argument, and
		// it reports to the listener passed in instead of the stored one.
		String sessionId = AccountUtils.getLoginAccount(context).getSessionId();
		Map<String, String> headMap = new HashMap<String, String>();
		headMap.put("Cookie", "common_session_id=" + sessionId);
		CacheParams cp = new CacheParams(1, true);
		final String url = getPostUrl();
		AsyncHttpClient.getHttpClientInstance().get(context, url, headMap, null, cp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				praseArticleMetadata(content);
				onRequestListener.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				onRequestListener.onFail();
			};
		});
	}

	/** 解析帖子内容附带信息 **/
	public void praseArticleMetadata(String html) {
		// Fields change only when the HTML yields non-empty metadata. Missing keys fall back to a
		// page count of 1, an empty title and share URL, and an author id of "1".
		MetadataUtils.Metadata metadata = MetadataUtils.praseHtml(html);
		if (metadata != null && metadata.size() > 0) {
			pageCount = metadata.getInt("pageCount", 1);
			title = metadata.getString("title", "");
			shareUrl = metadata.getString("webUrl", "");
			moderatorId = metadata.getInt("userId", 1) + "";
		}

	}

	/** 发表帖子 **/
	public void publishPosts(final UploadListener uploadListener) {
		// The body of the post is added later by upload as the "message" parameter, after any
		// image tags are appended.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("title", title));
		// 标志来自于手机客户端
		list.add(new BasicNameValuePair("agent", Env.POST_SOURCE));
		String url = HttpURLs.BBS_SEND_POSTS + bbsId;
		upload(url, list, uploadListener);
	}

	/** 回复主题帖 **/
	public void replyPosts(final UploadListener uploadListener) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// 标志来自于手机客户端
		list.add(new BasicNameValuePair("agent", Env.POST_SOURCE));
		// The title is not sent here, but upload still rejects a blank title with message 0, so a
		// title must be set before replying.
		String url = HttpURLs.BBS_REPLY + id;
		upload(url, list, uploadListener);
	}

	/** 回复楼层 **/
	public void replyFloor(final UploadListener uploadListener) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("title", title));
		// Targets the floor through replyToId while posting to the same thread URL as replyPosts.
		list.add(new BasicNameValuePair("replyToId", floorId));
		// 标志来自于手机客户端
		list.add(new BasicNameValuePair("agent", Env.POST_SOURCE));
		String url = HttpURLs.BBS_REPLY + id;
		upload(url, list, uploadListener);
	}

	/**
	 * 异步上传照片数据,回复,发帖的共用方法
	 * 
	 * @param url
	 * @param list
	 * @param uploadListener
	 */
	private void upload(final String url, final List<NameValuePair> list, final UploadListener uploadListener) {

		// Checks run in order and the first failure sends one message and stops: 0 for a blank
		// title or content, 1 when there is no network, and 3 when no account is logged in.
		boolean isParameterExp = false;
		if (title == null || "".equals(title.trim())) {
			isParameterExp = true;
		}
		if (content == null || "".equals(content.trim())) {
			isParameterExp = true;
		}
		if (isParameterExp) {
			uploadListener.sendEmptyMessage(0);
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			uploadListener.sendEmptyMessage(1);
			return;
		}
		if (AccountUtils.getLoginAccount(context) == null) {
			uploadListener.sendEmptyMessage(3);
			return;
		}
		// Photo and text uploads run off the calling thread, and progress reaches the UI only
		// through uploadListener messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message;
				List<String> imgUrlList = new ArrayList<String>();
				// 发送进度最大值
				message = new Message();
				// Message 6 carries the progress maximum: one step per photo plus one for the
				// text. With 2 photos the maximum is 3.
				message.arg1 = picFilePaths.size() + 1;
				message.what = 6;
				uploadListener.sendMessage(message);
				for (int i = 0; i < picFilePaths.size(); i++) {
					// The stop flag is read only before each photo, so setting it during or after
					// the last photo does not stop the text upload.
					if (stopSendThread) {
						return;
					}
					String imgUrl;
					try {

						// Returns the server URL of the uploaded photo, which is later turned into
						// an [img] tag.
						imgUrl = UploadService.uploadPhotos(context, picFilePaths.get(i));
						Log.i("photo_upload", "相册图片路径:" + picFilePaths.get(i));
						imgUrlList.add(imgUrl);
						// 发送当前进度
						message = new Message();
						// Message 5 reports progress. With 2 photos the steps are 1 and 2 here,
						// and 3 after the text is sent.
						message.arg1 = i + 1;
						message.what = 5;
						uploadListener.sendMessage(message);
					} catch (IOException e) {
						// A failed photo ends the whole send with message 2; the text is not
						// submitted and the URLs already collected are dropped.
						uploadListener.sendEmptyMessage(2);
						return;
					}

				}
				// 将正文内容和上传照片的地址合并一起,如果没有图片 只需要上传正文就可以
				for (int i = 0; i < imgUrlList.size(); i++) {
					// Only the first tag is preceded by a newline. Content "hi" with URLs a and b
					// becomes "hi\n[img]a[/img][img]b[/img]". With no photos the content is left
					// unchanged.
					if (i == 0) {
						content += "\n[img]" + imgUrlList.get(i) + "[/img]";
					} else {

						content += "[img]" + imgUrlList.get(i) + "[/img]";
					}
				}
				try {
					// The merged text is added here so that the request carries the image tags
					// built above.
					list.add(new BasicNameValuePair("message", content));
					UploadService.uploadContent(context, url, list);
					// 发送当前进度
					message = new Message();
					// Final progress equals the maximum sent with message 6, and message 4 follows
					// once the text upload has returned.
					message.arg1 = picFilePaths.size() + 1;
					message.what = 5;
					uploadListener.sendMessage(message);
				} catch (IOException e) {
					uploadListener.sendEmptyMessage(2);
					return;
				}
				// 回调,发送成功消息
				uploadListener.sendEmptyMessage(4);

			}
		}).start();

	}

	/**
	 * Needs picFilePaths to be non-null; the paths are uploaded in insertion order.
	 */
	public void addFilePicPath(String picFilePath) {
		picFilePaths.add(picFilePath);
	}

	/** 收藏方法 **/
	public void collect() {
	}

	/** 分享 **/
	public void share() {
	}

	/** 喜欢方法 **/
	public void support() {
	}

	/** 不喜欢 **/
	public void oppose() {
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getSupportNum() {
		return supportNum;
	}

	public void setSupportNum(int supportNum) {
		this.supportNum = supportNum;
	}

	public int getOpposeNum() {
		return opposeNum;
	}

	public void setOpposeNum(int opposeNum) {
		this.opposeNum = opposeNum;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFloorId() {
		return floorId;
	}

	public void setFloorId(String floorId) {
		this.floorId = floorId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<String> getPicFilePaths() {
		return picFilePaths;
	}

	public void setPicFilePaths(List<String> picFilePaths) {
		this.picFilePaths = picFilePaths;
	}

	public String getBbsId() {
		return bbsId;
	}

	public void setBbsId(String bbsId) {
		this.bbsId = bbsId;
	}

	public String getLittlePicUrl() {
		return littlePicUrl;
	}

	public void setLittlePicUrl(String littlePicUrl) {
		this.littlePicUrl = littlePicUrl;
	}

	public String getBbsName() {
		return bbsName;
	}

	public void setBbsName(String bbsName) {
		this.bbsName = bbsName;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public int getViewNum() {
		return viewNum;
	}

	public void setViewNum(int viewNum) {
		this.viewNum = viewNum;
	}

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public void setReplyNum(int reply) {
		this.replyNum = reply;
	}

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public boolean isStopSendThread() {
		return stopSendThread;
	}

	/** 设置停止请求旗帜 **/
	public void setStopSendThread(boolean stopSendThread) {
		// The upload worker reads this flag before each photo upload.
		this.stopSendThread = stopSendThread;
	}

	/** Post相应的请求回调接口 **/
	public interface OnRequestListener {

		/**
		 * Receives the raw response body, after praseArticleMetadata has run on it.
		 */
		public void onSuccess(String result);

		public void onFail();
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * Log tag used by getContent.
	 */
	private static final String TAG = "posts_bean";

	/** 返回上次最后评论的时间戳 **/
	public long getLastReplyTimeStamp() {
		// Only stored and returned here; nothing in this class sets or reads it otherwise.
		return lastReplyTimeStamp;
	}

	/** 设置最后评论时间戳 **/
	public void setLastReplyTimeStamp(long lastReplyTimeStamp) {
		this.lastReplyTimeStamp = lastReplyTimeStamp;
	}

}
