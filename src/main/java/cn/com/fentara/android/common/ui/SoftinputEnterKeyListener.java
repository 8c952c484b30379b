/*
 * Runs excute when Enter is released and consumes only that event. Every other key event,
 * including the Enter press, goes back to the view.
 */
package cn.com.fentara.android.common.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * 输入框的回车监听：软键盘回车抬起时执行 excute，其余按键交给输入框自己处理
 */
public abstract class SoftinputEnterKeyListener implements View.OnKeyListener {

	public abstract void excute();

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			excute();
			return true;
		}
		return false;
	}
}
