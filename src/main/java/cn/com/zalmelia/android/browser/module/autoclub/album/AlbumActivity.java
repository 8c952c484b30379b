/*
 * Shows the album screen by inflating activity_album on top of the setup done by
 * BaseMultiImgActivity, adding no behaviour of its own.
 */
package cn.com.zalmelia.android.browser.module.autoclub.album;

import android.os.Bundle;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;

public class AlbumActivity extends BaseMultiImgActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
	}

}
