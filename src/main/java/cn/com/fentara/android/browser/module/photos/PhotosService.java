/*
 * Static helpers for the photo viewer. initAnim loads four shared animations into static fields.
 * getPhotosItemData turns a JSON reply into a PhotosItem with its photo list. photosShare builds
 * share content for one photo and reports the outcome with a toast, taking its inputs from
 * PhotosShareParams. The animation fields stay null until initAnim has run.
 */
package cn.com.fentara.android.browser.module.photos;

import android.app.Activity;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.PhotosItem;
import cn.com.fentara.android.common.ui.SimpleToast;

import com.imofan.android.develop.sns.MFSnsService;
import com.imofan.android.develop.sns.MFSnsShareContent;
import com.imofan.android.develop.sns.MFSnsShareListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组图：动画、数据解析与分享
 */
public class PhotosService {

	/**
	 * Shared by all callers, each field holds the Animation loaded by the most recent initAnim
	 * call.
	 */
	public static Animation animRightIn;
	public static Animation animRightOut;
	public static Animation animBottomIn;
	public static Animation animBottomOut;

	public static void initAnim(Context context) {
		animRightIn = AnimationUtils.loadAnimation(context, R.anim.right_fade_in);
		animRightOut = AnimationUtils.loadAnimation(context, R.anim.right_fade_out);
		animBottomIn = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
		animBottomOut = AnimationUtils.loadAnimation(context, R.anim.push_down_out);
	}

	/**
	 * {"count":N,"num":N,"photos":[{"name","thumb","thumbUrl","url"}]}，为 null 时返回 null
	 */
	public static PhotosItem getPhotosItemData(JSONObject json) {
		if (json == null) {
			return null;
		}
		ArrayList<PhotosItem.PhotosItemA> list = new ArrayList<PhotosItem.PhotosItemA>();
		JSONArray photos = json.optJSONArray("photos");
		// A missing photos array yields an empty list, not null.
		for (int i = 0; photos != null && i < photos.length(); i++) {
			JSONObject jo = photos.optJSONObject(i);
			// Entries that are not objects are skipped. Missing string fields come back from
			// optString as empty strings.
			if (jo != null) {
				list.add(new PhotosItem.PhotosItemA().setName(jo.optString("name")).setThumb(jo.optString("thumb"))
						.setThumbUrl(jo.optString("thumbUrl")).setUrl(jo.optString("url")));
			}
		}
		// A missing count or num defaults to 0.
		return new PhotosItem().setCount(json.optInt("count")).setNum(json.optInt("num")).setPhotosItemAList(list);
	}

	/** 分享当前这张图片 */
	public static void photosShare(PhotosShareParams params) {
		// params.item must be set, since its name and URL are read unchecked.
		PhotosItem.PhotosItemA item = params.item;
		MFSnsShareContent content = new MFSnsShareContent();
		content.setTitle(params.catalogName);
		// The position is shown counting from 1. For position 2 of 12 in catalog Interior, the
		// text reads "Interior <name> (3/12)".
		content.setContent(params.catalogName + " " + item.getName() + " (" + (params.position + 1) + "/" + params.size + ")");
		// The photo URL serves as both the shared image and the link.
		content.setImage(item.getUrl());
		content.setUrl(item.getUrl());
		// Both callbacks only show a toast, using the context the share service passes back.
		MFSnsService.share(params.context, content, new MFSnsShareListener() {
			@Override
			public void onSucceeded(Context context) {
				SimpleToast.show(context, "分享成功", Toast.LENGTH_SHORT);
			}

			@Override
			public void onFailed(Context context, String message) {
				SimpleToast.show(context, "分享失败", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Each setter returns this, so a call site can chain them while building the share inputs.
	 */
	public static class PhotosShareParams {
		private Activity context;
		private int position;
		private PhotosItem.PhotosItemA item;
		private int size;
		private String catalogName;
		private String catalogId;

		public PhotosShareParams setContext(Activity context) {
			this.context = context;
			return this;
		}

		public PhotosShareParams setPosition(int position) {
			this.position = position;
			return this;
		}

		public PhotosShareParams setItem(PhotosItem.PhotosItemA item) {
			this.item = item;
			return this;
		}

		public PhotosShareParams setSize(int size) {
			this.size = size;
			return this;
		}

		public PhotosShareParams setCatalogName(String catalogName) {
			this.catalogName = catalogName;
			return this;
		}

		public PhotosShareParams setCatalogId(String catalogId) {
			this.catalogId = catalogId;
			return this;
		}
	}
}
