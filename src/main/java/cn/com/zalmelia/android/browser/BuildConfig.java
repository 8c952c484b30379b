package cn.com.zalmelia.android.browser;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
