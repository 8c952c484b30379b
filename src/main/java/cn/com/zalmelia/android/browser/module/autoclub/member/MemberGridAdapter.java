/*
 * Shows one grid cell per member: an avatar, a label and a name. Each inflated cell keeps a Cache
 * holder in its tag, so recycled cells skip the view lookups. Avatars load through the
 * ImageFetcher given to setImageFetcher when the item has a non-empty URL. Otherwise the cell
 * falls back to a default thumbnail decoded once in the constructor. The type passed at
 * construction decides whether the label shows the admin role, the join count, or nothing.
 */
package cn.com.zalmelia.android.browser.module.autoclub.member;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseDataAdapter;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.MemberInfo;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.common.android.utils.BitmapDecoder;
import cn.com.fentara.common.android.utils.DisplayUtils;
import cn.com.fentara.common.android.utils.Logs;

public class MemberGridAdapter extends BaseDataAdapter<MemberInfo>  {
	
	private static final String TAG = MemberGridAdapter.class.getSimpleName();
	private int type = 0;
	 
	private int imageLayoutW = 0; 
	private int imageLayoutH = 0; 
	private Bitmap bitmap=null;
	
	public MemberGridAdapter(Context context, int type) {
		super(context);	
		
		// Splits the screen width, less 40dp of margins, into a 3:4 box; e.g. a 1080px screen at
		// density 3 gives (1080 - 120) / 3 = 320 wide and 960 / 4 = 240 high.
		imageLayoutW = (Env.screenWidth - DisplayUtils.convertDIP2PX(context, 40)) / 3;
        imageLayoutH = (Env.screenWidth - DisplayUtils.convertDIP2PX(context, 40)) / 4;
        
		if(context!=null){
			// Decodes the default thumbnail once, scaled to the small list image size, and every
			// cell without an avatar shares it; with a null context it stays null and cells use
			// the background drawable instead.
			bitmap = BitmapDecoder.decodeBitmapFromResource(context.getResources(), R.drawable.app_thumb_default_80_60, (int)context.getResources().getDimension(R.dimen.small_img_list_bg_w), (int)context.getResources().getDimension(R.dimen.small_img_list_bg_h));
		}
		this.type = type;
		
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		Cache holder;		
		// A fresh cell is inflated and its child views are cached in the tag, while a recycled one
		// just reads the holder back.
		if(convertView ==null){		
			holder = new Cache();
			if (Env.isNightMode) {
				convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_member_grid_item_layout, null);
			}else {
				convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_member_grid_item_layout, null);
			}
			holder.imageIV = (RecyclingImageView) convertView.findViewById(R.id.members_item_image);
			holder.imageLayout = (FrameLayout) convertView.findViewById(R.id.members_item_image_layout);
			holder.typeTV = (TextView) convertView.findViewById(R.id.members_item_type_tv);
			holder.nameTV = (TextView) convertView.findViewById(R.id.members_item_name_tv);
			convertView.setTag(holder);
		}else {
			holder = (Cache)convertView.getTag();
		}
		// The placeholder background is set again on every bind so a recycled cell shows it behind
		// a still-loading avatar.
		if (Env.isNightMode) {			
			holder.imageIV.setBackgroundResource(R.drawable.app_thumb_default_80_60);
		} else {
			holder.imageIV.setBackgroundResource(R.drawable.app_thumb_default_80_60);
		}		
		MemberInfo bean = (MemberInfo) getItem(position);
		String url = bean.getAvatarUrl();
		Logs.d(TAG, position + " " +  url);
		// The fetcher is used only when it has been set and the URL is non-empty; any other case
		// shows the shared default bitmap.
		if(bean!=null && url!=null && !url.equals("") && mImageFetcher!=null){
			mImageFetcher.loadImage(url,holder.imageIV);
		}else {
			if(bitmap!=null){
				holder.imageIV.setImageBitmap(bitmap);	
			
			}else {
				holder.imageIV.setBackgroundResource(R.drawable.app_thumb_default_80_60);
			}
		}		
		
		if (bean != null) {
			holder.nameTV.setText(bean.getNickName());
		}
		
		// For type 0, admin type 1 shows the vice-chief string, 2 shows the chief string and 0
		// hides the label.
		if (type == 0) {
			int memberType = bean.getAdminType();
			switch (memberType) {
			case 0:
				holder.typeTV.setVisibility(View.GONE);
				break;
			case 1:
				holder.typeTV.setText(R.string.chief_vice_txt);
				holder.typeTV.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.typeTV.setText(R.string.chief_txt);
				holder.typeTV.setVisibility(View.VISIBLE);
				break;
			// An unknown admin type hides the label.
			default:
				holder.typeTV.setVisibility(View.GONE);
				break;
			}
		}else if (type == 1){
			// For type 1 the label always shows, holding the join count followed by the character
			// 人, e.g. 12 becomes "12人".
			holder.typeTV.setVisibility(View.VISIBLE);
			holder.typeTV.setText(bean.getJoinNum() + "人");
		}else {
			holder.typeTV.setVisibility(View.GONE);
		}
		
		// This runs after the nickname was set, so the name view ends up showing the user name.
		holder.nameTV.setText(bean.getUserName());

		return convertView;
	}
	
	/**
	 * Stores the fetcher that getView reads on each bind; until it is set every cell shows the
	 * default image.
	 */
	@Override
	public void setImageFetcher(ImageFetcher imageFetcher) {
		mImageFetcher = imageFetcher;
	}
	
	/**
	 * Holds one cell's child views, found once when the cell is inflated.
	 */
	private class Cache{
		RecyclingImageView imageIV;
		FrameLayout imageLayout;
		TextView typeTV;//普通成员、管理员成员
		TextView nameTV;
	}
}
