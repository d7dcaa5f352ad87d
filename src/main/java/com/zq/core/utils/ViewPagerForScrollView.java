/*
 * A ViewPager that takes every touch away from its children and, on press and move, asks its
 * parent not to intercept. Swipes therefore stay with the pager inside a scrolling container. A
 * release at exactly the press coordinates counts as a tap and goes to the optional listener
 * instead of the pager.
 */
package com.zq.core.utils;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerForScrollView extends ViewPager {
	PointF downP = new PointF();
	PointF curP = new PointF();
	OnSingleTouchListener onSingleTouchListener;

	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}
	
	
	public ViewPagerForScrollView(Context context) {
		super(context);
	}

	public ViewPagerForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * @Title: 拦截事件分发
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends every touch event to onTouchEvent, so child views never receive
		// them.
		return true;
	}
	

    public void onSingleTouch() {
        if (onSingleTouchListener != null) {
            onSingleTouchListener.onSingleTouch();
        }
    }

	@Override
	public boolean onTouchEvent(final MotionEvent evt) {
		boolean handled = false;
		curP.x = evt.getX();
		curP.y = evt.getY();
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			downP.x = evt.getX();
			downP.y = evt.getY();
			this.getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (evt.getAction() == MotionEvent.ACTION_MOVE) {
			this.getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (evt.getAction() == MotionEvent.ACTION_UP) {
			// The floats must be exactly equal, so any movement at all means no tap. A tap is
			// consumed here and the pager never sees that release.
			if (downP.x == curP.x && downP.y == curP.y) {
				onSingleTouch();
				return true;
			}
		}
		handled = super.onTouchEvent(evt);

		return handled;
	}
	
	    public void setOnSingleTouchListener(
				OnSingleTouchListener onSingleTouchListener) {
			this.onSingleTouchListener = onSingleTouchListener;
		}
}
