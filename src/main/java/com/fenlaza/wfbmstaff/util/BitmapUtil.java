/*
 * Offers two static bitmap helpers. One cuts a circle from the centred square of a bitmap; the
 * other measures, lays out and draws a View that is not attached to a window.
 */
package com.fenlaza.wfbmstaff.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * 图片工具：圆形裁剪、把View画成Bitmap（地图标注用）
 */
public class BitmapUtil {

	/**
	 * 取中间的正方形裁成圆形
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		// The output square uses the shorter side, so a 200x100 source gives a 100x100 result.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Shifting by half of each side's excess centres the source on the output. For a 200x100
		// source the shift is -50 on x and 0 on y, so the circle drawn at (100,50) with radius 50
		// lands on (50,50) in the output.
		canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		paint.setShader(shader);
		canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
		return output;
	}

	/**
	 * 把未添加到窗口的View测量、布局后画到Bitmap上
	 */
	public static Bitmap getViewBitmap(View view) {
		// With UNSPECIFIED on both axes the view can take whatever size its content asks for.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// The size is floored at 1 because Bitmap.createBitmap rejects a width or height of 0,
		// which a view with no content would measure to.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
