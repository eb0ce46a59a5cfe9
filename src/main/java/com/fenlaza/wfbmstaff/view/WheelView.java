/*
 * Scrolling wheel picker: setItems rebuilds the rows with offset blank rows on each side, sizes
 * the view to offset*2+1 rows and resets the selection to the first item. After each finger lift,
 * checkStop waits until scrolling settles, snaps to the nearest item, recolours the rows and
 * reports a changed selection.
 */
package com.fenlaza.wfbmstaff.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件
 * A vertical list of items that snaps to one item when scrolling stops. offset blank rows are
 * shown above and below, so offset*2+1 rows are visible and the middle one is the selection.
 */
public class WheelView extends ScrollView {

	LinearLayout views;
	List<String> items = new ArrayList<String>();
	int offset;
	int itemHeight;
	int selectedIndex;
	int lastScrollY;
	OnWheelViewListener onWheelViewListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());
	}

	/**
	 * Must be called before setItems, which reads offset to add the blank rows and to size the
	 * view.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		views.removeAllViews();
		for (int i = 0; i < offset; i++) {
			views.addView(newItem(""));
		}
		for (String item : items) {
			views.addView(newItem(item));
		}
		for (int i = 0; i < offset; i++) {
			views.addView(newItem(""));
		}
		// Height is set only when layout params already exist; for example, offset 2 with 40 dp
		// rows gives 5 rows, or 200 dp.
		if (getLayoutParams() != null) {
			getLayoutParams().height = itemHeight * (offset * 2 + 1);
			requestLayout();
		}
		selectedIndex = 0;
		scrollTo(0, 0);
		refreshItems();
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	private TextView newItem(String text) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setText(text);
		return tv;
	}

	private void refreshItems() {
		// The black row is child selectedIndex + offset, because the leading blank rows come
		// first.
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex + offset ? Color.BLACK : Color.LTGRAY);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// -1 never matches a scroll position, so the first check always reschedules, and
			// scrolling is sampled every 50 ms until two readings agree.
			lastScrollY = -1;
			post(checkStop);
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 滚动停止后对齐到最近的一项并通知
	 */
	Runnable checkStop = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			if (y != lastScrollY) {
				lastScrollY = y;
				postDelayed(this, 50);
				return;
			}
			if (items.isEmpty()) {
				return;
			}
			// Scroll 0 centres item 0 because of the leading blank rows; with 120 px rows, y 185
			// gives 1.54, which rounds to 2 and snaps to 240, while the min keeps the index within
			// the items.
			int index = Math.min(Math.round((float) y / itemHeight), items.size() - 1);
			smoothScrollTo(0, index * itemHeight);
			if (index != selectedIndex) {
				selectedIndex = index;
				refreshItems();
				if (onWheelViewListener != null) {
					onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
				}
			}
		}
	};

	public static class OnWheelViewListener {
		/**
		 * @param selectedIndex 所选项在setItems列表中的下标
		 */
		public void onSelected(int selectedIndex, String item) {
		}
	}
}
