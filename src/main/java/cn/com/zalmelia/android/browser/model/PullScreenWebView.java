/*
 * Starts a full-screen web activity for a URL. Each static starter parses the URL into a
 * serializable PullScreenParam, which keeps the URL and an orientation read from its orient query
 * parameter. The starter puts that object in a Bundle under "adParam" with its extra values and
 * launches the target class through IntentUtils. A null or empty URL does nothing.
 */
package cn.com.zalmelia.android.browser.model;

import android.app.Activity;
import android.os.Bundle;

import cn.com.zalmelia.android.browser.utils.IntentUtils;

import java.io.Serializable;

public class PullScreenWebView {

    public static final String ORIENTATION = "orient";
    public static final String PULL_SCREEN = "browser=fullscreen";

    public PullScreenWebView() {
    }

    /**
     * 启动调用横屏展示的web转发activity的方法 <br/>
     */
    public static void startFullscreenWebView(Activity activity, Class<?> toclass, String url, String mofangPath,
                                              String activityName) {
        // Passes mofangPath and activityName along under the same key names.
        if (null != url && !"".equals(url)) {
            PullScreenParam adParam = new PullScreenParam();
            adParam.parseParam(url);
            //构造传递数据
            Bundle bundle = new Bundle();
            bundle.putSerializable("adParam", adParam);
            bundle.putString("mofangPath", mofangPath);
            bundle.putString("activityName", activityName);
            IntentUtils.startActivity(activity, toclass, bundle);
        }
    }

    /**
     * Same as the starter above, but it passes an int under "type" instead of the two strings.
     */
    public static void startFullscreenWebView(Activity activity, Class<?> toclass, String url, int type) {
        if (null != url && !"".equals(url)) {
            PullScreenParam adParam = new PullScreenParam();
            adParam.parseParam(url);
            //构造传递数据
            Bundle bundle = new Bundle();
            bundle.putSerializable("adParam", adParam);
            bundle.putInt("type", type);
            IntentUtils.startActivity(activity, toclass, bundle);
        }
    }

    /**
     * 横屏基本参数.<br />
     */
    public static class PullScreenParam implements Serializable {
        private static final long serialVersionUID = 1L;
        // 显示方向取自url中的orient参数,默认0
        private String url;
        private int orient = 0;

        /**
         * 解析url中的参数.<br />
         *
         * @param url 需要解析的地址
         */
        public void parseParam(String url) {

            // The URL is stored before parsing, so it is kept even when no orientation is found
            // and orient stays 0.
            setAdUrl(url);
            // This gate matches "orient=" anywhere in the URL, while the loop below applies only a
            // parameter that starts with it.
            if (url.indexOf(ORIENTATION + "=") > -1) {
                // Splits everything after the first '?'; with no '?', indexOf gives -1 and the
                // whole URL is split. For "page?a=1&orient=1#top" the parts are "a=1" and
                // "orient=1#top". The fragment is then cut, leaving "orient=1", so orient becomes
                // 1.
                String[] array = url.substring(url.indexOf("?") + 1, url.length()).split("&");
                for (int i = 0; i < array.length; i++) {
                    String p = array[i];
                    int hash = p.indexOf("#");
                    if (hash > -1) {
                        p = p.substring(0, hash);
                    }
                    if (p.startsWith(ORIENTATION + "=")) {
                        String orient = p.substring(p.indexOf("=") + 1, p.length());
                        try {
                            // If several orient parameters appear, the last numeric one wins; a
                            // non-numeric value keeps the previous orientation.
                            setOrient(Integer.valueOf(orient));
                        } catch (NumberFormatException e) {
                            // 非数字时保持原有方向
                        }
                    }
                }
            }
        }

        // getter and setter

        public String getAdUrl() {
            return url;
        }

        public void setAdUrl(String url) {
            this.url = url;
        }

        public int getOrient() {
            return orient;
        }

        public void setOrient(int orient) {
            this.orient = orient;
        }

    }
}
