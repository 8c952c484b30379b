/*
 * Takes a brand or model name typed by the user and starts an ultrabook search in the product
 * list. Confirming with empty input only shows a toast. Otherwise it opens
 * OnlineProductListViewActivity with the alias from the launching intent, the keyword, a fixed
 * type id and a searchUltrabook flag. A second button opens the page that explains ultrabooks.
 * onResume and onPause report the page to Mofang.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.fentara.android.common.ui.SimpleToast;

import com.imofan.android.basic.Mofang;

public class UltrabookIdentifyActivity extends BaseFragmentActivity{

	private String category;
	private FrameLayout backLayout;
	private TextView tittle;
	private EditText ultrabookInput;
	private Button confirmButton;
	private Button ultrabookIsWhat;
	/**
	 * Sent as the "typeId" extra with every search started here.
	 */
	private static final String ULTRA_BOOK_TYPE_ID = "95585";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_ultrabook_identify_activity);
		backLayout = (FrameLayout)findViewById(R.id.app_page_back);
		tittle = (TextView)findViewById(R.id.app_page_tittle);
		tittle.setText("超级本识别器");
		ultrabookInput = (EditText)findViewById(R.id.product_ultrabook_text_input);	
		confirmButton = (Button)findViewById(R.id.product_ultrabook_enter_button);
		ultrabookIsWhat = (Button)findViewById(R.id.product_whatis_ultrabook);
		confirmButton.setOnClickListener(listener);
		ultrabookIsWhat.setOnClickListener(listener);
		// getExtras() is called without a null check, so the launching intent must carry extras;
		// the alias is forwarded unchanged to the list screen.
		category = getIntent().getExtras().getString("alias");
		backLayout.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						UltrabookIdentifyActivity.this.onBackPressed();
					}
				});
	}
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == confirmButton.getId()){
				String inputUltrabookContent = ultrabookInput.getText().toString();
				// Only exactly empty text is rejected; there is no trim, so input made only of
				// spaces is still searched.
				if(inputUltrabookContent == null || "".equals(inputUltrabookContent)){
					SimpleToast.show(UltrabookIdentifyActivity.this, "品牌或型号不能为空！", Toast.LENGTH_SHORT);
				}else{			
					Intent intent = new Intent(UltrabookIdentifyActivity.this,OnlineProductListViewActivity.class);
					intent.putExtra("alias", category);
					intent.putExtra("keyword", inputUltrabookContent);
					intent.putExtra("typeId", ULTRA_BOOK_TYPE_ID);
					intent.putExtra("searchUltrabook", true);
					  startActivity(intent);
				}
				
			}else if(id == ultrabookIsWhat.getId()){
				IntentUtils.startActivity(UltrabookIdentifyActivity.this, UltrabookWebViewActivity.class, null);
				
			}
			
			
		}
	};
	
	@Override	
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	@Override	
	protected void onResume() {
		super.onResume();
		// Pairs with the Mofang.onPause call and names this page for the statistics.
		Mofang.onResume(this, "产品库-超级本识别器");
	}
}
