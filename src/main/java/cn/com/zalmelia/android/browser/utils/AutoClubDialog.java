/*
 * A dialog whose window is resized to the screen width less a fixed margin on each side every time
 * it is shown. Its nested Builder stores title, message, button texts, listeners and an optional
 * content view. When building, it inflates one layout and hides each part that was left empty.
 * create() makes and builds a dialog in one step, while createDialog and buildDialog split those
 * steps so a caller can build into a dialog it already holds.
 */
package cn.com.zalmelia.android.browser.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.common.config.Env;

public class AutoClubDialog extends Dialog {

    public AutoClubDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Width is Env.screenWidth minus GAP on both sides, so 1080 gives 1040, and height wraps the
     * content. It runs from show() after super.show(), so the size is applied on every show.
     */
    private void resizeDialog(Dialog mDialog) {
        WindowManager.LayoutParams lps = (mDialog.getWindow().getAttributes());
        int screenWidth = Env.screenWidth;
        int dialogWidth = screenWidth - GAP * 2;
        lps.width = dialogWidth;
        lps.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(lps);
    }

    @Override
    public void show() {
        super.show();
        resizeDialog(this);
    }

    /**
     * Setters only record values and return the builder for chaining. Nothing touches a dialog
     * until buildDialog or create runs.
     */
    public static class Builder {
        private Context context;
        private String message;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;

        public Builder(Context mCtx) {
            this.context = mCtx;
        }

        /**
         * 设置Dialog消息内容
         */
        public Builder setMessage(String msg) {
            this.message = msg;
            return this;
        }

        /**
         * 设置Dialog标题
         */
        public Builder setTitle(String mTitle) {
            this.title = mTitle;
            return this;
        }

        /**
         * 设置Dialog的内容区域views
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }


        /**
         * 设置Dialog的positive按钮
         */
        public Builder setPositiveButton(String btnText, OnClickListener listener) {
            this.positiveButtonText = btnText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 设置Dialog的negative按钮
         */
        public Builder setNegativeButton(String btnText, OnClickListener listener) {
            this.negativeButtonText = btnText;
            this.negativeButtonClickListener = listener;
            return this;
        }


        /**
         * Returns a styled dialog with no layout; buildDialog must be called on it before it shows
         * anything.
         */
        public AutoClubDialog createDialog() {
            return new AutoClubDialog(context, R.style.custome_dialog);
        }

        /**
         * Each call adds another copy of the layout through addContentView, so call it once per
         * dialog. Values are read at call time, so set them all first.
         */
        public void buildDialog(final AutoClubDialog dialog) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_auto_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView dialogTitle = (TextView) layout.findViewById(R.id.tv_dialog_title);
            TextView dialogMessage = (TextView) layout.findViewById(R.id.tv_dialog_msg);
            Button positiveButton = (Button) layout.findViewById(R.id.btn_positive);
            Button negativeButton = (Button) layout.findViewById(R.id.btn_negative);
            RelativeLayout rlContent = (RelativeLayout) layout.findViewById(R.id.rl_dialog_content);
            RelativeLayout rlBtns = (RelativeLayout) layout.findViewById(R.id.rl_btns);

            // TextUtils.isEmpty covers both null and "", so either hides the title view. The same
            // rule applies to message and button texts.
            if (TextUtils.isEmpty(title)) {
                dialogTitle.setVisibility(View.GONE);
            } else {
                dialogTitle.setText(title);
            }

            if (TextUtils.isEmpty(message)) {
                dialogMessage.setVisibility(View.GONE);
            } else {
                dialogMessage.setText(message);
            }

            if (TextUtils.isEmpty(positiveButtonText)) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setText(positiveButtonText);
                // A listener gets the dialog and -1, the platform's positive-button code, and must
                // dismiss the dialog itself. Without a listener the click just dismisses it.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(dialog, -1);
                        }else {
                            dialog.dismiss();
                        }
                    }
                });

            }

            if (TextUtils.isEmpty(negativeButtonText)) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setText(negativeButtonText);
                // Same as the positive button, but the listener gets -2, the platform's
                // negative-button code.
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog, -2);
                        }else {
                            dialog.dismiss();
                        }
                    }
                });
            }

            // A supplied view fills the content area. Without one, both the area and its parent
            // are hidden so they take no space.
            if (contentView != null) {
                rlContent.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rlContent.addView(contentView, lps);
            } else {
                rlContent.setVisibility(View.GONE);
                ((View) rlContent.getParent()).setVisibility(View.GONE);
            }

            // The button bar is hidden only when both button texts are empty; one visible button
            // keeps it shown.
            if (TextUtils.isEmpty(negativeButtonText) && TextUtils.isEmpty(positiveButtonText)) {
                rlBtns.setVisibility(View.GONE);
            }else{
                rlBtns.setVisibility(View.VISIBLE);
            }
        }

        public AutoClubDialog create() {
            final AutoClubDialog dialog = new AutoClubDialog(context, R.style.custome_dialog);
            buildDialog(dialog);
            return dialog;
        }
    }

    /**
     * Margin on each side, in the same units as Env.screenWidth. A value of 20 takes 40 off the
     * width.
     */
    private static final int GAP = 20;


}
