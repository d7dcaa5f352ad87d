package com.zq.core.view.cutimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 截图框：画出居中的正方形边框，框外部分加半透明遮罩。
 */
public class ClipImageBorderView extends View {
	private int mHorizontalPadding;
	private final int mBorderWidth;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClipImageBorderView(Context context) {
		super(context);
		mBorderWidth = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
	}

	public void setHorizontalPadding(int padding) {
		mHorizontalPadding = padding;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		int size = w - 2 * mHorizontalPadding;
		int top = (h - size) / 2;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#aa000000"));
		canvas.drawRect(0, 0, w, top, mPaint);
		canvas.drawRect(0, top + size, w, h, mPaint);
		canvas.drawRect(0, top, mHorizontalPadding, top + size, mPaint);
		canvas.drawRect(w - mHorizontalPadding, top, w, top + size, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(mBorderWidth);
		canvas.drawRect(mHorizontalPadding, top, w - mHorizontalPadding, top + size, mPaint);
	}
}
