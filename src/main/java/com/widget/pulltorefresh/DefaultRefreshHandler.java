package com.widget.pulltorefresh;

import android.view.View;
import android.widget.AbsListView;

/**
 * 下拉刷新的回调；默认在内容已滚到顶部时才允许下拉。
 */
public abstract class DefaultRefreshHandler {

	public abstract void onRefreshBegin(RefreshFrameLayout frame);

	public boolean checkCanDoRefresh(RefreshFrameLayout frame, View content) {
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return !content.canScrollVertically(-1);
	}
}
