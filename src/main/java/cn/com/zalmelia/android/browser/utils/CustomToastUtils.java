/*
 * Shows one shared custom toast with an icon above or left of its text. getInstance makes the
 * singleton on its first call, and later calls return that same instance whatever context they
 * pass. The toast is static and built once. Each show fills in the icon and text first, then
 * displays the toast.
 */
package cn.com.zalmelia.android.browser.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.R;

public class CustomToastUtils {

    private static final String TAG = "CustomToastUtils";

    private static CustomToastUtils sCustomToastUtils = null;
    /**
     * One toast object is reused for every message, so a show replaces whatever text and icon the
     * last one set.
     */
    private static SimpleCustomToast sToast;
    private Context mContext;

    private static final int DEFAULT_DURATION = Toast.LENGTH_SHORT;

    private CustomToastUtils(Context context) {
        mContext = context;
        if (sToast == null) {
            sToast = new SimpleCustomToast(mContext);
        }
    }

    /**
     * Only the first context passed is kept; later contexts are ignored.
     */
    public static final CustomToastUtils getInstance(Context context) {
        if (sCustomToastUtils == null) {
            sCustomToastUtils = new CustomToastUtils(context);
        }
        return sCustomToastUtils;
    }

    public void showIconTopToast(String text, int ImageResourceId) {
        sToast.show(text, ImageResourceId, SimpleCustomToast.TOP);
    }

    public void showIconLeftToast(String text, int ImageResourceId) {
        sToast.show(text, ImageResourceId, SimpleCustomToast.LEFT);
    }

    /**
     * Changes the shared toast's duration for every later show, not just the next one.
     */
    public void setDeration(int duration) {
        sToast.setDuration(duration);
    }

    /**
     * An inner class, so it inflates its view from the outer instance's mContext.
     */
    private final class SimpleCustomToast extends Toast {

        private static final int TOP = 0x01;
        private static final int LEFT = 0x02;

        private ImageView mLeftImageView;
        private ImageView mTopImageView;
        private TextView mTextView;

        public SimpleCustomToast(Context context) {
            super(context);
            // Defaults to the short duration, centred with no offset.
            setDuration(DEFAULT_DURATION);
            setGravity(Gravity.CENTER, 0, 0);
            View mView = initViewWithContext(context);
            setView(mView);
        }

        private View initViewWithContext(Context context) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.app_toast_layout, null);
            mTextView = (TextView) view.findViewById(R.id.toast_layout_text);
            mLeftImageView = (ImageView) view
                    .findViewById(R.id.toast_layout_left_icon);
            mTopImageView = (ImageView) view
                    .findViewById(R.id.toast_layout_top_icon);
            return view;
        }

        /**
         * TOP and LEFT set the icon and text and then show. Any other code only logs an error and
         * shows nothing.
         */
        public void show(String text, int ImageResourceId, int showDirection) {
            switch (showDirection) {
            case TOP:
                setIconPosition(TOP, ImageResourceId);
                mTextView.setText(text);
                this.show();
                break;
            case LEFT:
                setIconPosition(LEFT, ImageResourceId);
                mTextView.setText(text);
                this.show();
                break;
            default:
                Log.e(TAG, "Toast layout : UnKnow position code!");
            }

        }

        /**
         * Only one of the two image views is visible at a time: TOP hides the left icon, and LEFT
         * hides the top icon.
         */
        private void setIconPosition(int position, int resId) {
            switch (position) // 根据选择的图标的位置摆放图标并显示
            {
            case TOP:
                mLeftImageView.setVisibility(View.GONE);
                mTopImageView.setVisibility(View.VISIBLE);
                mTopImageView.setImageResource(resId);
                break;
            case LEFT:
                mLeftImageView.setImageResource(resId);
                mLeftImageView.setVisibility(View.VISIBLE);
                mTopImageView.setVisibility(View.GONE);
                break;
            default:
                Log.e(TAG, "Toast layout : UnKnow position code!");
            }
        }
    }

}
