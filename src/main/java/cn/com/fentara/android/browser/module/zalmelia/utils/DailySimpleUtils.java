/*
 * Gives a generic factory for an empty ArrayList whose element type the compiler infers from the
 * assignment target.
 */
package cn.com.fentara.android.browser.module.zalmelia.utils;

import java.util.ArrayList;

/**
 * 日常用到的小工具
 */
public class DailySimpleUtils {

	public static class Lists {
		/** 按赋值目标推断元素类型的空 ArrayList */
		public static <E> ArrayList<E> newArrayList() {
			return new ArrayList<E>();
		}
	}
}
