package com.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.widget.pulltorefresh.loadmore.OnLoadMoreListener;
import com.zq.core.R;

/**
 * 带默认头部（cube_ptr_classic_default_header）的下拉刷新容器；内容是 ListView 时，
 * 还可在滚到最后一行时加载更多（loadmore_default_footer）。
 */
public class DefaultFrameLayout extends RefreshFrameLayout implements AbsListView.OnScrollListener {
	private TextView mHeaderTitle;
	private View mFooter;
	private TextView mFooterText;
	private View mFooterProgress;
	private OnLoadMoreListener mLoadMoreListener;
	private boolean mLoadMoreEnable;
	private boolean mLoading;
	private boolean mHasMore;

	public DefaultFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View header = LayoutInflater.from(getContext()).inflate(R.layout.cube_ptr_classic_default_header, this, false);
		mHeaderTitle = (TextView) header.findViewById(R.id.ptr_classic_header_rotate_view_header_title);
		setHeaderView(header);
	}

	@Override
	protected void onPullChanged(boolean overThreshold) {
		mHeaderTitle.setText(overThreshold ? R.string.cube_ptr_release_to_refresh : R.string.cube_ptr_pull_down_to_refresh);
	}

	@Override
	protected void onRefreshStateChanged(boolean refreshing) {
		mHeaderTitle.setText(refreshing ? R.string.cube_ptr_refreshing : R.string.cube_ptr_refresh_complete);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
		if (enable && mFooter == null && mContent instanceof ListView) {
			ListView list = (ListView) mContent;
			mFooter = LayoutInflater.from(getContext()).inflate(R.layout.loadmore_default_footer, list, false);
			mFooterText = (TextView) mFooter.findViewById(R.id.loadmore_default_footer_tv);
			mFooterProgress = mFooter.findViewById(R.id.loadmore_default_footer_progressbar);
			list.addFooterView(mFooter, null, false);
			list.setOnScrollListener(this);
		}
		if (mFooter != null) {
			mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}

	/** 一页加载完毕；hasMore 表示后面还有页 */
	public void loadMoreComplete(boolean hasMore) {
		mLoading = false;
		mHasMore = hasMore;
		if (mFooter != null) {
			mFooterProgress.setVisibility(hasMore ? View.VISIBLE : View.GONE);
			mFooterText.setText(hasMore ? "加载更多" : "没有更多了");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// an emptied list (only the footer left) has no last row to reach
		int footers = ((ListView) view).getFooterViewsCount();
		if (mLoadMoreEnable && mHasMore && !mLoading && mLoadMoreListener != null && totalItemCount > footers
				&& firstVisibleItem + visibleItemCount >= totalItemCount - footers) {
			mLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterText.setText(R.string.cube_ptr_refreshing);
			mLoadMoreListener.loadMore();
		}
	}
}
