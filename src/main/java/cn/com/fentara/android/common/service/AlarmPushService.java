/*
 * Receives push messages from the Mofang push SDK, filters them and shows them as one status-bar
 * notification. MessageListener takes each batch and picks the newest message through
 * getLatestMsg. getLatestMsg checks the app version code, OS release and display language against
 * the message's conditions, using comparator. pushToClientMessage then runs parseMessage, which
 * fills the static type, text and url fields, and builds the tap target: the launcher, the current
 * top activity, or a screen resolved from the url. These static fields are shared across calls, so
 * parseMessage must run before they are read.
 */
package cn.com.fentara.android.common.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RemoteViews;

import cn.com.zalmelia.android.browser.R;
import cn.com.fentara.android.browser.module.launcher.LauncherActivity;
import cn.com.zalmelia.android.browser.utils.PushStatusUtils;
import cn.com.zalmelia.android.browser.utils.SettingSaveUtil;
import cn.com.zalmelia.android.browser.utils.URIUtils;
import cn.com.zalmelia.android.common.config.Env;

import com.imofan.android.basic.Mofang;
import com.imofan.android.basic.notification.MFMessage;
import com.imofan.android.basic.notification.MFNotificationListener;
import com.imofan.android.basic.notification.MFPNService;
import com.imofan.android.basic.notification.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精确推送
 */
public class AlarmPushService {
    /**
     * Set only by the constructor and used only by startPushService; the listener and helpers use
     * the Context passed to them.
     */
    private static Context context;
    public static final int MESSAGE_TXT = 1;
    public static final int MESSAGE_EVENT = 2;
    /**
     * Written by parseMessage and read by pushToClientMessage right after, so its value belongs to
     * the most recently parsed message.
     */
    private static int MESSAGE_TYPE;

    /**
     * Resource IDs filled by initNotifaction on each push; they stay 0 until the first message is
     * handled.
     */
    private static int layoutID = 0;
    private static int textViewID = 0;
    private static int textViewTimeID = 0;
    private static Intent messageIntent = null;
    private static PendingIntent messagePendingIntent = null;
    private static NotificationManager messageNotificationManager = null;
    private static Notification messageNotification = null;

    /**
     * Display text and link set by parseMessage; messageUrl is only assigned when the content
     * parses as JSON.
     */
    private static String pushMessage;
    private static String messageUrl;

    public AlarmPushService(Context context) {
        AlarmPushService.context = context;
    }

    /**
     * MOFang消息监听器
     */
    public static class MessageListener implements MFNotificationListener {

        /**
         * Counts every delivery through PushStatusUtils before any filtering, so empty or rejected
         * batches are counted too. Only the newest message in a batch is shown; older ones in the
         * same batch are dropped.
         */
        @Override
        public void onNotificationReceived(Context context, List<MFMessage> message) {
            PushStatusUtils.pushCounter(context);

            if (message == null || message.isEmpty()) {
                return;
            }
            MFMessage msg = getLatestMsg(context, message);
            // 最新消息不符合版本或语言条件时不处理
            if (msg == null) {
                return;
            }
            String msgContent = msg.getMsgContent();
            String msgId = String.valueOf(msg.getMsgId());

            // Receipt is reported to Mofang only when both content and id are non-empty, but the
            // message is still passed on below either way.
            if (msgContent != null && !"".equals(msgContent) && msgId != null && !"".equals(msgId)) {
                Mofang.onNotificationReceive(context, msgId);
            }
            pushToClientMessage(context, msgId, msgContent);
        }
    }

    /**
     * Registers MessageListener with the push SDK using the Context from the constructor, so an
     * instance must be built first.
     */
    public void startPushService() {
        MFPNService.startPushService(context, MessageListener.class);
    }

    /**
     * 获取最新的消息
     *
     * @param context
     * @param list
     * @return
     */
    private static MFMessage getLatestMsg(Context context, List<MFMessage> list) {
        // Finds the newest message by timestamp; the strict comparison keeps the first of equal
        // timestamps, e.g. times [5, 9, 9] pick index 1.
        if (list != null && list.size() > 0) {
            int len = list.size();
            int index = 0;
            long latestTime = list.get(index).getTimeStamp();

            for (int i = 0; i < len; i ++) {
                if (latestTime < list.get(i).getTimeStamp()) {
                    latestTime = list.get(i).getTimeStamp();
                    index = i;
                }
            }

            MFMessage msg = list.get(index);
            // The newest timestamp is saved before the filters run, so it is recorded even when
            // the message is then rejected.
            PreferencesUtils.setPreferences(context, "message", "latestTime",
                    msg.getTimeStamp());

            boolean appVersionComparResult = compareAppVersion(context, msg);
            boolean osVersionComparResult = compareOSVersion(msg);
            boolean launageResult = compareLaunage(context, msg);

            // All three conditions must hold; any false returns null and the caller shows nothing.
            if (appVersionComparResult && osVersionComparResult && launageResult) {
                return list.get(index);
            }
        }
        return null;
    }

    /**
     * 保存最新的消息ID
     *
     * @param context
     * @param mesgId
     */
    public static void setMsgId(Context context, String mesgId) {
        // Called only when the app is already running, so the foreground screen can read the id
        // later through getMessageId.
        PreferencesUtils.setPreferences(context, "push_mesgId", "mesgId",
                mesgId);
    }

    /**
     * 返回最后一次消息的msgID
     *
     * @param context
     * @return
     */
    public static String getMessageId(Context context) {
        String mesgId = null;
        // Returns null when no id has been saved yet.
        mesgId = PreferencesUtils.getPreference(context, "push_mesgId",
                "mesgId", null);
        return mesgId;
    }

    /**
     * 通知栏点击回调
     *
     * @param android activity
     */
    public static void onNotificationClick(Activity activity) {
        // 回传通知栏消息点击信息给魔方
        Intent intent = activity.getIntent();
        // The "notification" extra is the message id that pushToClientMessage put on the tap
        // intent.
        String notification = intent.getStringExtra("notification");
        if (notification != null && notification.trim().length() > 0) {
            Mofang.onNotificationClick(activity, notification);
        }
    }

    /**
     * 版本号比较
     *
     * @param context
     * @param msg
     * @return
     */
    private static boolean compareAppVersion(Context context, MFMessage msg) {
        boolean isVersionScope = false;
        if (msg != null) {
            String appVersion = msg.getAppVersion();
            int version = getAppVersion(context);
            // The integer version code is compared as a float, e.g. code 35 becomes 35.0 against a
            // condition like ">=30".
            isVersionScope = comparator(Float.parseFloat(String.valueOf(version)), appVersion);
        }
        return isVersionScope;
    }

    /**
     * OS版本号比较
     *
     * @param context
     * @param msg
     * @return
     */
    private static boolean compareOSVersion(MFMessage msg) {
        boolean isOSVersionScope = false;
        if (msg != null) {
            String osVersion = msg.getOsVersion();
            String version = getOsVersion();
            // getOsVersion trims the release to its leading part, e.g. "4.4.2" becomes 4.4 here.
            isOSVersionScope = comparator(Float.valueOf(version), osVersion);
        }
        return isOSVersionScope;
    }

    /**
     * 语言比较
     *
     * @param context
     * @param msg
     * @return
     */
    private static boolean compareLaunage(Context context, MFMessage msg) {
        boolean isLaunageCompare = false;
        if (msg != null) {
            // Uses the language's display name, lowercased, e.g. "english" on an English locale,
            // so the message must carry that name or "all".
            String localLaunage = context.getResources().getConfiguration().locale.getDisplayLanguage().toLowerCase();
            String messageLaunage = msg.getLanguage();
            if ("all".equals(messageLaunage) || localLaunage.equals(messageLaunage)) {
                isLaunageCompare = true;
            }
        }
        return isLaunageCompare;
    }

    /**
     * 大于 > ，小于 < ，大于等于 >= ，小于等于 <= ，等于 =.
     * 条件为空字符串时视为不限制版本.
     *
     * @param currentVersion
     * @param targetVersions
     * @return
     */
    private static boolean comparator(float currentVersion, String targetVersions) {
        if ("".equals(targetVersions)) {
            return true;
        }
        // A null condition gives false, unlike an empty one. Two-character operators are tested
        // before ">" and "<", because ">=" also contains ">".
        boolean isInScope = false;
        if (targetVersions != null) {
            // For ">=" and "<=" the number is taken after "=", e.g. ">=4.1" yields 4.1 and passes
            // for 4.4.
            if (targetVersions.contains(">=") && targetVersions.indexOf("=") > 0) {
                float version = getVersion(targetVersions, "=");
                if (version != -1 && currentVersion >= version) {
                    isInScope = true;
                }
            } else if (targetVersions.contains("<=") && targetVersions.indexOf("=") > 0) {
                float version = getVersion(targetVersions, "=");
                if (version != -1 && currentVersion <= version) {
                    isInScope = true;
                }
            } else if (targetVersions.contains(">")) {
                // The number is taken after the first ">", e.g. ">2" yields 2.0, so 2.0 itself
                // fails.
                float version = getVersion(targetVersions, ">");
                if (version != -1 && currentVersion > version) {
                    isInScope = true;
                }
            } else if (targetVersions.contains("<")) {
                float version = getVersion(targetVersions, "<");
                if (version != -1 && currentVersion < version) {
                    isInScope = true;
                }
            } else if (targetVersions.contains("=")) {
                float version = getVersion(targetVersions, "=");
                if (version != -1 && currentVersion == version) {
                    isInScope = true;
                }
            }
        }
        return isInScope;
    }

    /**
     * 比较版本号 返回符号后面的版本号
     *
     * @param version versions：">" one "<" one
     * @return float
     */
    private static float getVersion(String versions, String symbol) {
        // -1 means no number could be read, and each branch of comparator then treats the
        // condition as unmet.
        float version = -1;
        if (versions != null && !"".equals(versions) && symbol != null && !"".equals(symbol)) {
            int index = versions.indexOf(symbol);
            // Takes everything after the first occurrence of the symbol; if the symbol is absent,
            // indexOf gives -1 and the whole string is used.
            String versionStr = versions.substring(index + 1, versions.length());
            if (versionStr != null && !"".equals(versionStr)) {
                version = Float.valueOf(versionStr);
            }
        }
        return version;
    }

    /**
     * 初始化Notifaction
     */
    private static void initNotifaction(Context context) {
        // Rebuilt on every push, so each notification gets a fresh Notification and RemoteViews
        // from the message_notification layout.
        layoutID = R.layout.message_notification;
        textViewID = R.id.message_text;
        textViewTimeID = R.id.message_time;
        messageNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        messageNotification = new Notification();
        messageNotification.contentView = new RemoteViews(context.getPackageName(), layoutID);
    }

    /**
     * 效验是否是可解析的JSON<br>
     * 效验的条件：包含 type、content、url
     *
     * @param message
     * @return
     */
    private static boolean isJsonData(String message) {
        boolean isJson = false;
        if (message != null && !"".equals(message)) {
            // A plain substring test, not a parse; each key must appear somewhere after the first
            // character, so content starting with one of these words fails.
            int t = message.indexOf("type");
            int c = message.indexOf("content");
            int u = message.indexOf("url");
            if (t > 0 && c > 0 && u > 0) {
                isJson = true;
            }
        }
        return isJson;
    }

    /**
     * 判断程序是否正在运行<br>
     * 有本应用的任务时为true，否则为false
     * @param context
     * @return
     */
    public static boolean isRunning(Context context) {
        boolean isAppRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 tasks and needs one whose top and base activities both belong to this
        // package.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(context.getPackageName()) && info.baseActivity.getPackageName().equals(
                    context.getPackageName())) {
                isAppRunning = true;
                //find it, break
                break;
            }
        }
        return isAppRunning;
    }

    /**
     * 获取当前阻顶的活动
     *
     * @param context
     * @return
     */
    public static String getTopActivity(Context context) {
        // Uses the same condition as isRunning, so when isRunning is true this returns a non-null
        // class name.
        String topActivity = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(context.getPackageName()) && info.baseActivity.getPackageName().equals(
                    context.getPackageName())) {
                topActivity = info.topActivity.getClassName();
                //find it, break
                break;
            }
        }
        return topActivity;
    }

    /**
     * 将符合规则的消息添加到notification
     *
     * @param context
     * @param
     */
    private static void pushToClientMessage(Context context, String messageId, String message) {

        //收到推送，必判断用户是否选择是推送
        boolean isPush = SettingSaveUtil.getPushStatus(context);
        // Nothing is shown when the user has turned pushes off in settings or the content is
        // empty.
        if (null != message && !"".equals(message) && isPush) {
            parseMessage(message);
            initNotifaction(context);
            boolean isRuning = isRunning(context);
            String topActivity = getTopActivity(context);
            Env.appRunning = isRuning;
            // Any non-event type, or an event whose url is missing or not recognised by URIUtils,
            // falls back to opening the app.
            if (MESSAGE_TYPE != MESSAGE_EVENT || null == AlarmPushService.messageUrl
                    || !URIUtils.hasURI(AlarmPushService.messageUrl)) {
                if (!isRuning) {
                    // The app is not running, so the launcher starts with refresh set and the
                    // message id for click reporting.
                    messageIntent = new Intent(context, LauncherActivity.class);
                    messageIntent.putExtra("refresh", true);
                    messageIntent.putExtra("notification", messageId);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras, so a tap carries only the latest message id.
                    messagePendingIntent = PendingIntent.getActivity(context, 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    setMsgId(context, messageId);
                    // The app is running, so the tap brings back whichever of its activities is on
                    // top instead of restarting it.
                    messageIntent = new Intent();
                    messageIntent.setClassName(context, topActivity);
                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    messageIntent.putExtra("notification", messageId);
                    messagePendingIntent = PendingIntent.getActivity(context, 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            } else if (MESSAGE_TYPE == MESSAGE_EVENT) {
                if (null != AlarmPushService.messageUrl && URIUtils.hasURI(AlarmPushService.messageUrl)) {
                    // Event messages with a recognised url open the screen that URIUtils resolves
                    // from it.
                    messageIntent = URIUtils.getIntent(AlarmPushService.messageUrl, context);
                    messageIntent.putExtra("notification", messageId);

                    messagePendingIntent = PendingIntent.getActivity(context, 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }

            messageNotification.icon = R.drawable.app_icon;
            messageNotification.tickerText = pushMessage;
            messageNotification.defaults = Notification.DEFAULT_SOUND;
            messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            messageNotification.contentView.setTextViewText(textViewID, pushMessage);
            // The notification shows the local time of arrival as hours and minutes.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
            Date date = new Date(System.currentTimeMillis());
            messageNotification.contentView.setTextViewText(textViewTimeID, sDateFormat.format(date));
            messageNotification.contentIntent = messagePendingIntent;
            // 通知栏使用固定ID 100，新消息替换旧消息
            messageNotificationManager.cancel(100);
            messageNotificationManager.notify(100, messageNotification);
        }
    }

    private static void parseMessage(String message) {
        //非法的JSON字串
        if (null == message || "".equals(message) || !isJsonData(message)) {
            if (null != message && !"".equals(message)) {
                MESSAGE_TYPE = MESSAGE_TXT;
                pushMessage = message;
            }
            return;
        }

        // Missing braces are added so text such as type...content...url can still reach
        // JSONObject, e.g. a body with no "{" gets one prepended.
        int start = message.indexOf("{");
        if (start < 0) {
            message = "{" + message;
            start = 0;
        }
        int end = message.lastIndexOf("}") + 1;
        if (end <= 0) {
            message = message + "}";
            end = message.length();
        }
        try {
            JSONObject jsonObject = new JSONObject(message.substring(start, end));
            String tempType = jsonObject.optString("type");
            if (null != tempType && !"".equals(tempType)) {
                // A "type" other than 2 is shown as a text message by pushToClientMessage. A
                // non-numeric "type" throws NumberFormatException, which this catch does not
                // handle.
                MESSAGE_TYPE = Integer.valueOf(tempType);
            } else {
                MESSAGE_TYPE = MESSAGE_TXT;
            }

            // optString gives an empty string for a missing key, so content and url are never null
            // here.
            pushMessage = jsonObject.optString("content");

            messageUrl = jsonObject.optString("url");
        } catch (JSONException e) {
            MESSAGE_TYPE = MESSAGE_TXT;
            // On a parse failure the text between the outer braces is shown as is, dropping the
            // first and last characters of the slice.
            pushMessage = message.substring(start + 1, end - 1);
            e.printStackTrace();
        }
    }

    /**
     * 获取Android版本号
     *
     * @return
     */
    private static String getOsVersion() {
        String version = Build.VERSION.RELEASE;
        if (null != version && !"".equals(version)) {
            // Drops the part after the last dot, e.g. "4.4.2" becomes "4.4" and "5.0" becomes "5";
            // a release with no dot is kept whole.
            int lastIndex = version.lastIndexOf(".");
            if (lastIndex > 0) {
                version = version.substring(0, lastIndex);
            }
        } else {
            version = null;
        }
        return version;
    }

    /**
     * 获取应用的version code.
     *
     * @return 应用的 VersionCode (code)
     */
    private static int getAppVersion(Context context) {
        int version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            if (packageInfo != null) {
                // versionCode is returned directly; 0 is returned only if the package lookup
                // fails.
                return packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        return version;
    }
}
