/*
 * Extends ImageView with static helpers that scale a bitmap to a given size and clip its corners
 * to a radius. A private helper builds a bitmap with a fading mirror image under the original.
 * Drawing of the view itself is done by ImageView.
 */
package cn.com.zalmelia.android.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView{

	private float pRoundpx = 0.0f;
	public static final int MODE_ROUND = 16;
	public static final int MODE_REFLECTION = 32;
	public static final int MODE_ZOOM = 48;
	
	
	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initWithContext(context);
	}

	public RoundImageView(Context context) {
		super(context);
		this.initWithContext(context);
	}
	
	private void initWithContext(Context context) {
		this.getImageMatrix();
	}
	
	public void setImageMode(int nMode) { }
	
	// 将图片缩放到指定宽高
	public static Bitmap zoomBitmap(Bitmap bmp, int w, int h){
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// The two axes get separate factors, so the aspect ratio is not kept: a 200x100 bitmap
		// zoomed to 100x100 gets scaleW 0.5 and scaleH 1.0.
		float scaleW = (float)w/width;
		float scaleH = (float)h/height;
		Matrix m = new Matrix();
		m.setScale(scaleW, scaleH);
		// filter true smooths the result with bilinear filtering while scaling.
		return Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);
	}
	
	public static Bitmap RoundedCornerBitmap(Bitmap bitmap, float roundPx)    
    {    
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);    
        Canvas canvas = new Canvas(output);    
          
        final int color = 0xff000000;    
        final Paint paint = new Paint();    
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());    
        final RectF rectf = new RectF(rect);    
          
        paint.setAntiAlias(true);    
        // Clears to transparent first, so everything outside the rounded rect stays see-through.
        canvas.drawARGB(0, 0, 0, 0);    
        paint.setColor(color);    
        canvas.drawRoundRect(rectf, roundPx, roundPx, paint);    
      
        // SRC_IN keeps source pixels only where the opaque rounded rect was drawn, which cuts the
        // bitmap's corners to roundPx.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));    
        canvas.drawBitmap(bitmap, rect, rect, paint);    
          
        return output;    
    }    
	
	private Bitmap ReflectionImageWithOrigin(Bitmap bitmap)     
    {    
        int w = bitmap.getWidth();    
        int h = bitmap.getHeight();    
            
        Matrix matrix = new Matrix();    
        // Flips vertically, so the copy's first rows are the original's last rows.
        matrix.preScale(1, -1);    
            
        Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);    
            
        // The extra height is a fifth of the original, using integer division: h of 100 gives a
        // result 120 pixels high.
        Bitmap bitmapWithReflection = Bitmap.createBitmap(w, (h + h / 5), Bitmap.Config.ARGB_8888);    
            
        Canvas canvas = new Canvas(bitmapWithReflection);    
        canvas.drawBitmap(bitmap, 0, 0, null);    
            
        // Drawn from y = h, so only the flipped copy's top h/5 rows fit, mirroring the bottom of
        // the original.
        canvas.drawBitmap(reflectionImage, 0, h, null);    
            
        Paint paint = new Paint();    
        LinearGradient shader = new LinearGradient(0, bitmap.getHeight(),0, bitmapWithReflection.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);    
        paint.setShader(shader);    
          
        // DST_IN multiplies the drawn pixels by the gradient's alpha, fading the reflection from
        // 0x70 opacity at the seam to fully transparent at the bottom.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));    
        canvas.drawRect(0, h, w, bitmapWithReflection.getHeight(), paint);    
            
        return bitmapWithReflection;    
    }    
	
	/**
	 * 设置圆角像素数
	 */
	public void setRoundNumber(float n){
		this.pRoundpx = n;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
