/*
 * Runs startup work when an activity launches. It sets up push and may start the Mofang
 * auto-update. It also starts the offline service, except for one app id.
 */
package cn.com.fentara.android.common.service;

import android.app.Activity;
import android.content.Intent;

import cn.com.zalmelia.android.browser.R;
import cn.com.fentara.android.browser.module.offline.OfflineService;
import cn.com.zalmelia.android.browser.utils.PushStatusUtils;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.zalmelia.android.common.config.Env;

import com.imofan.android.basic.notification.MFPNService;
import com.imofan.android.basic.update.MFUpdateService;

import java.util.List;

public class InitService {

    /***
     * 初始化应用程序
     * <p>
     * 根据渠道确定做更新
     * 
     * @param activity
     */
    public static void initService(Activity activity) {
        // On first launch push is started; after that the SDK's push switch follows the saved user
        // choice.
        if (Env.isFirstIn) {
            PushStatusUtils.startPush(activity);
        } else {
            if (PushStatusUtils.getPushStatus(activity)) {
                MFPNService.setPushStatus(activity, true);
            } else {
                MFPNService.setPushStatus(activity, false);
            }
        }
        /**
         * 
         * 判断是否为过滤渠道
         */
        List<String> filtMarkets = Config.filtMarkets;
        // Auto-update is skipped only when the install source is in a non-empty filter list; a
        // null or empty list always updates.
        if ((filtMarkets != null) && (!filtMarkets.isEmpty())) {
            if (!filtMarkets.contains(Env.INSTALLATION_SOURCE)) {
                startAutoUpdate(activity);
            }
        } else if ((filtMarkets == null) || (filtMarkets.isEmpty())) {
            startAutoUpdate(activity);
        }

        PushStatusUtils.pushCounter(activity);
        /* appID 为 7 时不开启离线服务 */
        if (Env.appID != 7) {
            // Type 0 is passed to OfflineService as its start mode.
            Intent intent = new Intent(activity, OfflineService.class);
            intent.putExtra("type", 0);
            activity.startService(intent);
        }
    }

    /***
     * 启动自动更新服务
     * 
     * @param activity
     */
    public static void startAutoUpdate(Activity activity) {
        // The update dialog uses the app name and icon resources.
        MFUpdateService.autoUpdate(activity, R.string.app_name, R.drawable.app_icon);
    }

}
