/*
 * ListView whose header row is hidden by a negative top padding and uncovered as the finger drags
 * down from the top, moving through the NONE, PULL, RELEASE and REFLASHING states. Lifting the
 * finger in RELEASE pins the header open and calls onReflash; the host must then call
 * reflashComplete, because pulling and loading more both stay blocked while state is REFLASHING.
 * Loading more is also gated by isLoading, which only loadComplete clears.
 */
package com.fenlaza.wfbmstaff.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;

/**
 * 下拉刷新、上拉加载的ListView
 * The pull header is always the first row, so item positions start at 1 for the adapter's
 * index 0. Scrolling to the last row shows the footer and asks the listener for more.
 */
public class ReFlashListView extends ListView implements AbsListView.OnScrollListener {

	final int NONE = 0;		// 正常状态
	final int PULL = 1;		// 下拉
	final int RELEASE = 2;	// 松开可刷新
	final int REFLASHING = 3;	// 正在刷新

	View header, footer;
	TextView tip_tv;
	ProgressBar header_progress;
	int headerHeight;
	int state = NONE;
	int startY;
	boolean canPull;
	boolean isLoading;
	int lastVisibleItem, totalItemCount;
	IReflashListener iReflashListener;

	public ReFlashListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.reflash_header_layout, this, false);
		tip_tv = (TextView) header.findViewById(R.id.reflash_header_tip_tv);
		header_progress = (ProgressBar) header.findViewById(R.id.reflash_header_progress);
		// Measured with unspecified size before any layout, so its natural height is known and can
		// be hidden by an equal negative top padding.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setTopPadding(-headerHeight);
		addHeaderView(header, null, false);

		footer = inflater.inflate(R.layout.reflash_footer_layout, this, false);
		footer.findViewById(R.id.reflash_footer_layout).setVisibility(View.GONE);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setInterface(IReflashListener iReflashListener) {
		this.iReflashListener = iReflashListener;
	}

	private void setTopPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Counts include the header and footer rows; for example first 12, visible 8 and total 20
		// give 20, meaning the last row is on screen.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部且停止滚动时加载更多
		if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount && !isLoading
				&& state == NONE && iReflashListener != null) {
			// Set before onLoad so that further idle events at the bottom do not ask again until
			// loadComplete.
			isLoading = true;
			footer.findViewById(R.id.reflash_footer_layout).setVisibility(View.VISIBLE);
			iReflashListener.onLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Position 0 is the header, so a pull may start only when the list is scrolled to its
			// top.
			canPull = getFirstVisiblePosition() == 0;
			startY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			onMove(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE) {
				state = REFLASHING;
				reflashViewByState();
				if (iReflashListener != null) {
					iReflashListener.onReflash();
				}
			} else if (state == PULL) {
				state = NONE;
				canPull = false;
				reflashViewByState();
			}
			break;
		}
		// The list's own scrolling keeps handling every event alongside the pull logic.
		return super.onTouchEvent(ev);
	}

	/**
	 * The header follows half the finger's travel; past its own height a release refreshes.
	 */
	private void onMove(MotionEvent ev) {
		if (!canPull || state == REFLASHING) {
			return;
		}
		// Halving the travel makes the header move at half the finger's speed: with headerHeight
		// 100, a 150 px drag gives space 75, PULL and padding -25; a 250 px drag gives 125,
		// RELEASE and padding 25.
		int space = ((int) ev.getY() - startY) / 2;
		int topPadding = space - headerHeight;
		if (space <= 0) {
			if (state != NONE) {
				state = NONE;
				reflashViewByState();
			}
			return;
		}
		state = space > headerHeight ? RELEASE : PULL;
		reflashViewByState();
		setTopPadding(topPadding);
	}

	private void reflashViewByState() {
		// Only NONE and REFLASHING set the padding here; in PULL and RELEASE, onMove sets it right
		// after this call.
		switch (state) {
		case NONE:
			setTopPadding(-headerHeight);
			header_progress.setVisibility(View.GONE);
			break;
		case PULL:
			tip_tv.setText("下拉可以刷新");
			header_progress.setVisibility(View.GONE);
			break;
		case RELEASE:
			tip_tv.setText("松开可以刷新");
			header_progress.setVisibility(View.GONE);
			break;
		case REFLASHING:
			setTopPadding(0);
			tip_tv.setText("正在刷新...");
			header_progress.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void reflashComplete() {
		state = NONE;
		canPull = false;
		reflashViewByState();
	}

	/**
	 * 加载完成，隐藏底部
	 */
	public void loadComplete() {
		isLoading = false;
		footer.findViewById(R.id.reflash_footer_layout).setVisibility(View.GONE);
	}

	public interface IReflashListener {
		void onReflash();

		void onLoad();
	}
}
