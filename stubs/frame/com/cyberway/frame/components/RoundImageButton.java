// Replaces RoundImageButton of the missing com.cyberway.frame library: an ImageView that draws its image with rounded corners.
package com.cyberway.frame.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageButton extends ImageView
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Corner radii in pixels; -1 makes that radius half the image's size (fully round). */
	private int xRadius = 10;
	private int yRadius = 10;

	public RoundImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setxRadius(int xRadius)
	{
		this.xRadius = xRadius;
		invalidate();
	}

	public void setyRadius(int yRadius)
	{
		this.yRadius = yRadius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (!CircleImageView.prepareShader(this, paint, width, height))
		{
			return;
		}
		float rx = xRadius == -1 ? width / 2f : xRadius;
		float ry = yRadius == -1 ? height / 2f : yRadius;
		RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
		canvas.drawRoundRect(rect, rx, ry, paint);
	}
}
