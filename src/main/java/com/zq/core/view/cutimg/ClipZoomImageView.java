package com.zq.core.view.cutimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 截图的图片层：图片铺满居中的正方形截图框（左右各留 horizontalPadding），
 * 可拖动、双指缩放，但始终盖住截图框；clip() 返回框内的正方形图片。
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
	private static final float MAX_SCALE_TIMES = 4f;
	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private int mHorizontalPadding;
	private float mMinScale;
	private float mLastX, mLastY;
	private int mLastPointerCount;
	private boolean mNeedFit = true;

	public ClipZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, this);
	}

	public void setHorizontalPadding(int padding) {
		mHorizontalPadding = padding;
		mNeedFit = true;
		requestLayout();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mNeedFit = true;
		fitToFrame();
	}

	/** 截图框：view 坐标下居中的正方形 */
	private RectF frame() {
		float size = getWidth() - 2 * mHorizontalPadding;
		float top = (getHeight() - size) / 2;
		return new RectF(mHorizontalPadding, top, mHorizontalPadding + size, top + size);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			mNeedFit = true;
		}
		fitToFrame();
	}

	private void fitToFrame() {
		Drawable d = getDrawable();
		if (!mNeedFit || d == null || getWidth() == 0) {
			return;
		}
		mNeedFit = false;
		RectF frame = frame();
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		mMinScale = Math.max(frame.width() / dw, frame.height() / dh);
		mMatrix.reset();
		mMatrix.postScale(mMinScale, mMinScale);
		mMatrix.postTranslate(frame.centerX() - dw * mMinScale / 2, frame.centerY() - dh * mMinScale / 2);
		setImageMatrix(mMatrix);
	}

	private float currentScale() {
		float[] v = new float[9];
		mMatrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	/** 图片在 view 中的范围 */
	private RectF imageRect() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	/** 移动后图片仍要盖住截图框 */
	private void keepFrameCovered() {
		RectF img = imageRect();
		RectF frame = frame();
		float dx = 0, dy = 0;
		if (img.left > frame.left) dx = frame.left - img.left;
		if (img.right < frame.right) dx = frame.right - img.right;
		if (img.top > frame.top) dy = frame.top - img.top;
		if (img.bottom < frame.bottom) dy = frame.bottom - img.bottom;
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (getDrawable() == null) {
			return true;
		}
		float scale = currentScale();
		float factor = detector.getScaleFactor();
		float target = Math.max(mMinScale, Math.min(mMinScale * MAX_SCALE_TIMES, scale * factor));
		factor = target / scale;
		mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		keepFrameCovered();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		int count = event.getPointerCount();
		float x = 0, y = 0;
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		if (count != mLastPointerCount) {
			mLastX = x;
			mLastY = y;
			mLastPointerCount = count;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (getDrawable() != null) {
				mMatrix.postTranslate(x - mLastX, y - mLastY);
				keepFrameCovered();
			}
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastPointerCount = 0;
			break;
		}
		return true;
	}

	/** 截取框内的图片，边长等于截图框的宽度 */
	public Bitmap clip() {
		Drawable d = getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap src = ((BitmapDrawable) d).getBitmap();
		RectF frame = frame();
		int size = Math.round(frame.width());
		Matrix inverse = new Matrix();
		mMatrix.invert(inverse);
		RectF part = new RectF(frame);
		inverse.mapRect(part);
		int left = Math.max(0, Math.round(part.left));
		int top = Math.max(0, Math.round(part.top));
		int width = Math.max(1, Math.min(src.getWidth() - left, Math.round(part.width())));
		int height = Math.max(1, Math.min(src.getHeight() - top, Math.round(part.height())));
		Bitmap cut = Bitmap.createBitmap(src, left, top, width, height);
		return Bitmap.createScaledBitmap(cut, size, size, true);
	}
}
