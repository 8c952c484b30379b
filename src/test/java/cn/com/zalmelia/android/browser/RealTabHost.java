package cn.com.zalmelia.android.browser;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows keep the tabs in a list and put the tab indicators
 * on the TabHost itself, over the content. These shadows replace them and implement nothing, so
 * the framework's TabHost runs: indicators in the TabWidget, tab clicks through it.
 * Use: @Config(shadows = { RealTabHost.class, RealTabHost.Spec.class }).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
