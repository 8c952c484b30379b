/*
 * Displays a scanned result string passed in the launching intent under the "scanResult" extra and
 * lets the user act on it. onCreate reads the extra before initView, because initView fills the
 * text view from it through initData. Tapping the text hands the same string to
 * URIUtils.dispatchByUrl, and the left banner icon goes back.
 */
package cn.com.zalmelia.android.browser.module.discovery;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.utils.URIUtils;

public class ScanResultActivity extends BaseMultiImgActivity {
	private final static String TAG = ScanResultActivity.class.getSimpleName();
	private ImageView leftIv;
	private TextView textviewResult;
	private String result = "";

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Read before initView because initData shows this value; a missing extra makes
        // getStringExtra return null, replacing the empty default.
        result = getIntent().getStringExtra("scanResult");
		initView();
		setListener();
	}

    public void initView(){
        setContentView(R.layout.activity_scan_result);
        ImageView rightIv = (ImageView)findViewById(R.id.top_banner_right_iv);
        // The right banner icon is hidden, so only the back icon and the result text respond to
        // taps.
        rightIv.setVisibility(View.GONE);

        TextView tv = (TextView)findViewById(R.id.top_banner_center_title);
        tv.setText(R.string.scan_result_txt);
        leftIv = (ImageView)findViewById(R.id.top_banner_left_iv);
        textviewResult = (TextView)findViewById(R.id.textview_result);

        leftIv.setVisibility(View.VISIBLE);
        initData();

    }

    public void setListener(){
        leftIv.setOnClickListener(onClickListener);
        textviewResult.setOnClickListener(onClickListener);
    }
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.top_banner_left_iv:
                onBackPressed();
                break;
            case R.id.textview_result:
                // The raw scanned text itself is what gets dispatched as the URL.
                URIUtils.dispatchByUrl(ScanResultActivity.this, null, result);
                break;
            default:
                break;
            }
        }
    };
    public void initData(){
        textviewResult.setText(result);
    }
}
