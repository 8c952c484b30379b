package cn.com.zalmelia.android.browser.module.personal.systemmessage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.SettingSaveUtil;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.fentara.android.framework.http.client.CacheParams;

import com.imofan.android.basic.feedback.MFFeedback;
import com.imofan.android.basic.feedback.MFFeedbackReplyListener;
import com.imofan.android.basic.feedback.MFFeedbackService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统消息
 * 
 */
public class SystemMessageUtil {
    
    /** 是否有话题消息 */
    public static boolean HAVE_TOPIC_MESSAGE = false;
    /** 是否有评论消息 */
    public static boolean HAVE_COMMENT_MESSAGE = false;
    /** 消息数量 */
    public static int MESSAGE_COUNT = 0;

    private static GetMessageListener listener;
    /**
     * 获取到消息后的回调接口
     * 
     */
    public interface GetMessageListener {
        public static final int TYPE_FEEDBACK = 1;
        public static final int TYPE_USERPLAN = 2;
        public static final int TYPE_MESSAGES = 3;

        /**
         * 获取到消息
         * 
         * @param type 消息類型
         * @param have 是否有新消息
         */
        public void message(int type, boolean have);
    }
    
    public interface GetUserPlanCountListener {
        /**
         * 计划三是否刷新过
         * 
         * @param have 是否刷新过
         */
        public void userPlan(boolean have);
    }

    public interface GetMyMessageCountListener {
        /**
         * 是否有新消息
         */
        public void result(boolean have);
    }

    public static SystemMessageObj getMyMessage(JSONObject json) {
        if (null == json) {
            return null;
        }
        SystemMessageObj messageObj = new SystemMessageObj();
        messageObj.setPageNo(json.optInt("pageNo"));
        messageObj.setPageSize(json.optInt("pageSize"));
        messageObj.setPageCount(json.optInt("pageCount"));
        messageObj.setTotal(json.optInt("total"));
        messageObj.setMyMessages(optMessageArray(json.optJSONArray("resultList")));
        return messageObj;
    }

    private static ArrayList<SystemMessage> optMessageArray(JSONArray json) {
        if (null == json) {
            return null;
        }
        ArrayList<SystemMessage> messageArray = new ArrayList<SystemMessage>();
        SystemMessage message;
        JSONObject optjson;
        for (int i = 0, length = json.length(); i < length; i++) {
            message = new SystemMessage();
            optjson = json.optJSONObject(i);
            message.setContent(optjson.optString("content"));
            message.setCreateTime(optjson.optLong("createTime"));
            MessageType type = new MessageType();
            JSONObject typeJson = optjson.optJSONObject("type");
            type.setName(typeJson.optString("name"));
            type.setId(typeJson.optInt("id"));
            type.setDescription(typeJson.optString("description"));
            type.setGroupType(typeJson.optInt("groupType"));
            type.setSiteId(typeJson.optInt("siteId"));
            type.setTemplateId(typeJson.optInt("templateId"));
            message.setType(type);
            messageArray.add(message);
        }
        return messageArray;
    }

    /**
     * 从网络获取消息数量
     * 
     * @param context
     * @param listener
     */
    public static void getMyMessageCount(final Context context, final GetMyMessageCountListener listener) {
        Account account = AccountUtils.getLoginAccount(context);
        if (null == account) {
            listener.result(false);
        } else {
            String url = Config.getUrl("get-reminds-nums-400");
            url = url + "?common_session_id=" + account.getSessionId();
            CacheParams cacheParams = new CacheParams(1, true);
            AsyncDownloadUtils.getJson(context, url, account.getSessionId(), cacheParams,
                    new AsyncDownloadUtils.JsonHttpHandler() {

                        @Override
                        public void onFailure(Context context, Throwable error, String content) {
                            super.onFailure(context, error, content);
                            MESSAGE_COUNT = 0;
                            listener.result(false);
                        }

                        @Override
                        public void onSuccess(int statusCode, JSONObject json) {

                            if (null != json) {
                                int forumReplyCount = json.optInt("forumReplyCount");
                                int commentReplyCount = json.optInt("commentReplyCount");

                                if (forumReplyCount > 0) {
                                    HAVE_TOPIC_MESSAGE = true;
                                } else {
                                    HAVE_TOPIC_MESSAGE = false;
                                }

                                if (commentReplyCount > 0) {
                                    HAVE_COMMENT_MESSAGE = true;
                                } else {
                                    HAVE_COMMENT_MESSAGE = false;
                                }

                                MESSAGE_COUNT = forumReplyCount + commentReplyCount;
                                if (MESSAGE_COUNT > 0) {
                                    listener.result(true);
                                    Log.d("devlog", "getMyMessageCount - true");
                                } else {
                                    listener.result(false);
                                    Log.d("devlog", "getMyMessageCount - false");
                                }
                            } else {
                                MESSAGE_COUNT = 0;
                                listener.result(false);
                            }
                        }
                    });
        }
    }

    /** 意见反馈数量结果的回调处理 */
    private static Handler feedbackHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                listener.message(GetMessageListener.TYPE_FEEDBACK, true);
            } else {
                listener.message(GetMessageListener.TYPE_FEEDBACK, false);
            }
        }
    };
    public interface GetFeedBackCountListener {
        public void feedBack(boolean isFeebBack);
    }
    public static void getFeedBackCount(final Activity activity, final GetFeedBackCountListener listener) {
        MFFeedbackService.getNewMsgNum(activity, new MFFeedbackReplyListener() {
            @Override
            public void onDetectedNewReplies(List<MFFeedback> arg0) {
                if (arg0 != null && arg0.size() > 0) {
                    listener.feedBack(true);
                } else {
                    listener.feedBack(false);
                }
            }
            @Override
            public void onDetectedNothing() {
            }
        });
    }

    /**
     * 判断本地保存的计划时间是否早于线上配置的时间
     * 
     * @param context
     * @param listener
     */
    @SuppressLint("SimpleDateFormat")
    public static void getUserPlanCount(final Context context, final GetUserPlanCountListener listener) {
        String userPlanTime = "";
        String localUserPlanTime = SettingSaveUtil.getLocalUserPlanTime(context);
        userPlanTime = Config.getOnlineMessage("ux-plan");
        if (!(userPlanTime == null) && !(localUserPlanTime == null) && !"".equals(userPlanTime) && !"".equals(localUserPlanTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date userPlanDate = sdf.parse(userPlanTime);
                Date local = sdf.parse(localUserPlanTime);
                if (local.before(userPlanDate)) {
                    Log.d("devlog", "userplan-true");
                    listener.userPlan(true);
                } else {
                    Log.d("devlog", "userplan-false");
                    listener.userPlan(false);
                }

            } catch (ParseException e) {
                e.printStackTrace();
                listener.userPlan(false);
            }
        }
    }

    public static void getMessage(final Activity activity, final GetMessageListener listener) {
        getMyMessageCount(activity.getApplicationContext(), new GetMyMessageCountListener() {

            @Override
            public void result(boolean have) {
                listener.message(GetMessageListener.TYPE_MESSAGES, have);
            }
        });
        getFeedBackCount(activity, new GetFeedBackCountListener() {
            @Override
            public void feedBack(boolean isFeebBack) {
                SystemMessageUtil.listener = listener;
                Message msg = new Message();
                if (isFeebBack) {
                    msg.what = 0;
                } else {
                    msg.what = 1;
                }
                feedbackHandler.sendMessage(msg);
            }
        });
        getUserPlanCount(activity.getApplicationContext(), new GetUserPlanCountListener() {

            @Override
            public void userPlan(boolean have) {
                listener.message(GetMessageListener.TYPE_USERPLAN, have);
            }
        });

    }

}
