/*
 * Shows one message together with the user's own text as a fixed two-row list. Row 0 shows the
 * other user's face, name and content, and row 1 shows the logged-in account's photo and name with
 * the title or toReply text. onCreate reads the MyMessage from the "message" extra before initView
 * builds the list, and the inner adapter then reads that field for every bind. Tapping the bottom
 * bar opens MyMessageReplyActivity with the same message, and the back button goes back after a
 * short delay. Analytics page tracking is started in onResume and stopped in onPause.
 */
package cn.com.zalmelia.android.browser.module.personal.message;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.model.MyMessage;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;

import com.imofan.android.basic.Mofang;

public class MyMessageCheckReplyActivity extends BaseMultiImgActivity {

	private ImageView back;
	private TextView tittle;
	private ListView listView;
	private MyMessage message;
	private LinearLayout replyLayout;
	private MyAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature only takes effect before content is set, which is why it comes
		// ahead of both setContentView branches.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setLoadedImgSize(
				(int) getResources().getDimension(R.dimen.small_img_list_w),
				(int) getResources().getDimension(R.dimen.small_img_list_h));
		super.onCreate(savedInstanceState);
		setLoadingImgSize(
				(int) getResources().getDimension(
						R.dimen.small_img_list_bg_w), (int) getResources()
						.getDimension(R.dimen.small_img_list_bg_h),
				R.drawable.personal_usericon_default);
		if (Env.isNightMode) {
			setContentView(R.layout.infor_center_message_checkreply_night);
		} else {
			setContentView(R.layout.infor_center_message_checkreply);
		}

		// Both adapter rows dereference this field, so the launching intent must carry a MyMessage
		// under "message".
		message = (MyMessage) getIntent().getSerializableExtra("message");

		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.top_banner_left_iv);
		tittle = (TextView) findViewById(R.id.top_banner_center_title);
		tittle.setText("查看回复");
		listView = (ListView) findViewById(R.id.infor_check_reply_list);
		replyLayout = (LinearLayout) findViewById(R.id.infor_check_reply_bottom_layout);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		replyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("message", message);
				IntentUtils.startActivity(MyMessageCheckReplyActivity.this,
						MyMessageReplyActivity.class, bundle);
			}
		});
	}

	/**
	 * Waits 300 ms before going back. The Handler is created on the calling thread, which for a
	 * click listener is the main thread, so onBackPressed also runs there.
	 */
	protected void back() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				MyMessageCheckReplyActivity.this.onBackPressed();
			}
		}, 300);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "个人中心-查看单条回复页");
	}

	/**
	 * Serves exactly two rows, whatever the message holds. The row's position alone decides whose
	 * data and which background it shows.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, boxed, because the rows have no backing list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				if(Env.isNightMode){
					convertView = LayoutInflater.from(MyMessageCheckReplyActivity.this).inflate(
							R.layout.infor_center_message_checkreply_item_night, null);
				}else{
					convertView = LayoutInflater.from(MyMessageCheckReplyActivity.this).inflate(
							R.layout.infor_center_message_checkreply_item, null);
				}
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				holder.imageView_head = (RecyclingImageView) convertView.findViewById(R.id.message_head);
				holder.textView_name = (TextView) convertView.findViewById(R.id.textView_name);
				holder.textView_reply = (TextView) convertView.findViewById(R.id.textView_reply);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Every field, including the background, is set on each bind. This is needed because a
			// recycled view may come back for the other position.
			if(position == 0){
				imageFetcher.loadImage(message.getFace(), holder.imageView_head);
				holder.textView_name.setText(message.getUserName());
				holder.textView_reply.setText(message.getContent());
				if(Env.isNightMode){
					holder.itemLayout.setBackgroundResource(R.drawable.app_list_item_bg_default_night);
				}else{
					holder.itemLayout.setBackgroundResource(R.drawable.app_list_item_bg_default);
				}
			}else{
				// The account is used without a null check, so this row expects a logged-in user.
				Account account = AccountUtils.getLoginAccount(MyMessageCheckReplyActivity.this);
				imageFetcher.loadImage(account.getPhotoUrl(), holder.imageView_head);
				holder.textView_name.setText(account.getDisplayName());
				// Type 1 shows the title, and every other type shows toReply. This matches the
				// mapping that MyMessageAdapter uses for types 1 to 3.
				if(message.getType() == 1){
					holder.textView_reply.setText(message.getTitle());					
				}else{
					holder.textView_reply.setText(message.getToReply());
				}
				if(Env.isNightMode){
					holder.itemLayout.setBackgroundResource(R.drawable.app_list_item_bg_focues_night);
				}else{
					holder.itemLayout.setBackgroundResource(R.drawable.app_list_item_bg_focues);
				}
			}
			return convertView;
		}
		
		class ViewHolder{
			LinearLayout itemLayout;
			RecyclingImageView imageView_head;
			TextView textView_name;
			TextView textView_reply;
		}

	}

}
