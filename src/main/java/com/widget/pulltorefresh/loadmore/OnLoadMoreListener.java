package com.widget.pulltorefresh.loadmore;

/** 列表滚到最后一行时加载下一页 */
public interface OnLoadMoreListener {
	public void loadMore();
}
