/*
 * A ListView that measures itself at the full height of all its rows, so it can sit inside a
 * ScrollView without scrolling itself. Every constructor turns overscroll off.
 */
package com.zq.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌套在ScrollView中ListView的不滚动效果
 */
@SuppressLint("NewApi")
public class ListViewForScrollView extends ListView {
	
	public ListViewForScrollView(Context context) {
		super(context);
		this.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
	}

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
	}

	public ListViewForScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
	}

	/**
	 * 
	 * @description 计算ListView的高度
	 *
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its size in the low 30 bits. Integer.MAX_VALUE >> 2 fits there, so
		// AT_MOST with it lets the list measure every row and take their sum as its height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);// 测量itemviewd的宽、高度
	}

}
