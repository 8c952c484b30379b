/*
 * Hands out the process-wide default EventBus, so every caller posts and subscribes on the same
 * bus.
 */
package cn.com.zalmelia.android.common.config;

import de.greenrobot.event.EventBus;

/**
 * 全局事件总线。返回默认的 EventBus，所以直接用 EventBus.getDefault() 发送的事件也能被这里注册的订阅者收到。
 */
public class BusProvider {

	public static EventBus getEventBusInstance() {
		return EventBus.getDefault();
	}
}
