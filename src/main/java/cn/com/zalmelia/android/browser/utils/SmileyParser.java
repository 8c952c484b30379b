/*
 * Turns smiley codes in text into inline images. The constructor joins the two code arrays from
 * resources into one list and pairs each code with a drawable by position. replace then scans the
 * text for every code and covers each occurrence with an ImageSpan.
 */
package cn.com.zalmelia.android.browser.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import cn.com.zalmelia.android.browser.R;

/**
 * 把文字中的表情代码显示成表情图: 帖子表情 default_smiley_texts 对应 bbs_face1..12,
 * 留言表情 default_txt_smiley_values 对应 face201..210
 */
public class SmileyParser {
	private static final int[] BBS_FACES = { R.drawable.bbs_face1, R.drawable.bbs_face2, R.drawable.bbs_face3,
			R.drawable.bbs_face4, R.drawable.bbs_face5, R.drawable.bbs_face6, R.drawable.bbs_face7,
			R.drawable.bbs_face8, R.drawable.bbs_face9, R.drawable.bbs_face10, R.drawable.bbs_face11,
			R.drawable.bbs_face12 };
	private static final int[] TXT_FACES = { R.drawable.face201, R.drawable.face202, R.drawable.face203,
			R.drawable.face204, R.drawable.face205, R.drawable.face206, R.drawable.face207,
			R.drawable.face208, R.drawable.face209, R.drawable.face210 };

	private final Resources resources;
	private final String[] codes;
	private final int[] faces;

	public SmileyParser(Context context) {
		resources = context.getResources();
		String[] bbs = resources.getStringArray(R.array.default_smiley_texts);
		String[] txt = resources.getStringArray(R.array.default_txt_smiley_values);
		// Post codes come first and message codes after, and their drawables are taken by
		// position. The arrays may hold at most 12 and 10 codes, the lengths of BBS_FACES and
		// TXT_FACES.
		codes = new String[bbs.length + txt.length];
		faces = new int[codes.length];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = i < bbs.length ? bbs[i] : txt[i - bbs.length];
			faces[i] = i < bbs.length ? BBS_FACES[i] : TXT_FACES[i - bbs.length];
		}
	}

	/** text 的文字, 其中每个表情代码处显示为对应的表情图(20dp 见方) */
	public CharSequence replace(CharSequence text) {
		String source = text.toString();
		SpannableStringBuilder builder = new SpannableStringBuilder(source);
		// The image side is 20dp in pixels, e.g. 30 px at density 1.5.
		int size = (int) (20 * resources.getDisplayMetrics().density);
		for (int i = 0; i < codes.length; i++) {
			int start = source.indexOf(codes[i]);
			while (start >= 0) {
				Drawable face = resources.getDrawable(faces[i]);
				face.setBounds(0, 0, size, size);
				builder.setSpan(new ImageSpan(face), start, start + codes[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Searching resumes after each match in the unchanged source, so matches of one
				// code never overlap and the offsets fit the builder.
				start = source.indexOf(codes[i], start + codes[i].length());
			}
		}
		return builder;
	}
}
