/*
 * Draws its drawable as a circle, with an optional ring border read from the roundedimageview
 * attributes. onDraw first renders the drawable into a bitmap the size of the view. It then paints
 * a circle filled by a shader over that bitmap, so the image is stretched to the view's bounds
 * before it is cut to a circle.
 */
package com.u6u.client.bargain.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.u6u.client.bargain.R;

/**
 * 圆形图片(如头像)，可带一圈边框(border_thickness、border_color)
 */
public class RoundImageView extends ImageView {
	private int borderThickness;
	private int borderColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		// By default the border has 0 thickness, meaning none, and is opaque white.
		borderColor = a.getColor(R.styleable.roundedimageview_border_color, 0xFFFFFFFF);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// Nothing is drawn before layout or when there is no image.
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		// 先按控件大小画出图片，再用圆形裁剪
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas bitmapCanvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(bitmapCanvas);
		// The radius comes from the shorter side, so a view that is not square shows a centred
		// circle.
		float radius = Math.min(width, height) / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The filled circle shrinks by the border thickness, so the ring sits outside the image
		// rather than over it.
		canvas.drawCircle(width / 2f, height / 2f, radius - borderThickness, paint);
		if (borderThickness > 0) {
			paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderThickness);
			paint.setColor(borderColor);
			// A stroke is centred on its path, so subtracting half the thickness puts the ring's
			// outer edge at the view's edge. E.g. for a 100 px view with a 4 px border, the path
			// radius is 48 and the ring spans 46 to 50, meeting the image at 46.
			canvas.drawCircle(width / 2f, height / 2f, radius - borderThickness / 2f, paint);
		}
	}
}
