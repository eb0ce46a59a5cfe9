/*
 * Week-strip calendar built from two seven-cell pages that take turns: the visible page shows the
 * week starting at week_start, and a fling fills the hidden page with the next or previous week
 * before flipping to it. The selected day lives only in select_date as a "yyyy-MM-dd" string, so
 * it stays selected while other weeks are shown and is highlighted again when its week is filled.
 * Taps, flings and reset first rewrite week_start or select_date and then refill a page, which is
 * the order fillWeek relies on.
 */
package com.fenlaza.wfbmstaff.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenlaza.wfbmstaff.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 我的工作顶部的周日历
 * One week (Monday to Sunday) per page; a horizontal swipe turns to the next or previous week.
 * Tapping a day reports it as "yyyy-MM-dd" through CalendarI.setTime.
 */
public class MyViewFlipper extends ViewFlipper {

	/**
	 * Column labels run from Monday to Sunday, matching the Monday that mondayOf gives week_start.
	 */
	static final String[] WEEK_NAMES = { "一", "二", "三", "四", "五", "六", "日" };

	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	Calendar week_start;	// 当前显示周的周一
	String select_date;
	CalendarI calendarI;
	GestureDetector gestureDetector;

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(newWeekPage(context));
		addView(newWeekPage(context));
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				// A fling counts only when it moves more than 80 pixels sideways and further
				// sideways than vertically; otherwise the event goes to the children as usual.
				if (Math.abs(dx) > 80 && Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
					// 左滑下一周，右滑上一周
					week_start.add(Calendar.DAY_OF_MONTH, dx < 0 ? 7 : -7);
					// week_start has already moved by seven days, so showWeek fills the hidden
					// page with the new week.
					showWeek(dx < 0);
					return true;
				}
				return false;
			}
		});
		select_date = today();
		week_start = mondayOf(Calendar.getInstance());
		fillWeek((LinearLayout) getCurrentView());
	}

	/**
	 * setTime is called at once without a null check, so the host receives today's date as soon as
	 * it registers and must not pass null.
	 */
	public void setInterface(CalendarI calendarI) {
		this.calendarI = calendarI;
		// 默认选中今天
		calendarI.setTime(select_date);
	}

	/**
	 * 回到本周并选中今天；选中日期有变化时通知
	 */
	public void reset() {
		String today = today();
		week_start = mondayOf(Calendar.getInstance());
		boolean changed = !today.equals(select_date);
		select_date = today;
		fillWeek((LinearLayout) getCurrentView());
		if (changed && calendarI != null) {
			calendarI.setTime(select_date);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports the fling as handled, the cancel keeps the day cell under the
		// finger from treating the lift as a click.
		if (gestureDetector.onTouchEvent(ev)) {
			// 翻页后取消子视图的点击
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showWeek(boolean next) {
		// The two pages are children 0 and 1, so the hidden one is whichever is not displayed.
		int other = getDisplayedChild() == 0 ? 1 : 0;
		fillWeek((LinearLayout) getChildAt(other));
		if (next) {
			showNext();
		} else {
			showPrevious();
		}
	}

	private LinearLayout newWeekPage(Context context) {
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.HORIZONTAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < 7; i++) {
			View cell = inflater.inflate(R.layout.myviewflipper_day_item, page, false);
			((TextView) cell.findViewById(R.id.myviewflipper_week_tv)).setText(WEEK_NAMES[i]);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the cell's date, written by fillWeek; refilling the current page
					// moves the highlight to the tapped cell.
					select_date = (String) v.getTag();
					fillWeek((LinearLayout) getCurrentView());
					if (calendarI != null) {
						calendarI.setTime(select_date);
					}
				}
			});
			page.addView(cell);
		}
		return page;
	}

	private void fillWeek(LinearLayout page) {
		int select_color = ContextCompat.getColor(getContext(), R.color.blue_text_color);
		// Works on a clone so that stepping through the seven days leaves week_start unchanged.
		Calendar day = (Calendar) week_start.clone();
		for (int i = 0; i < 7; i++) {
			View cell = page.getChildAt(i);
			String date = df.format(day.getTime());
			cell.setTag(date);
			TextView day_tv = (TextView) cell.findViewById(R.id.myviewflipper_day_tv);
			day_tv.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			if (date.equals(select_date)) {
				day_tv.setBackgroundColor(select_color);
				day_tv.setTextColor(Color.WHITE);
			} else {
				day_tv.setBackgroundColor(Color.TRANSPARENT);
				day_tv.setTextColor(Color.DKGRAY);
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	private String today() {
		return df.format(Calendar.getInstance().getTime());
	}

	private static Calendar mondayOf(Calendar c) {
		Calendar monday = (Calendar) c.clone();
		monday.set(Calendar.HOUR_OF_DAY, 0);
		// DAY_OF_WEEK: 周日=1 ... 周六=7
		int offset = (monday.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		monday.add(Calendar.DAY_OF_MONTH, -offset);
		return monday;
	}

	public interface CalendarI {
		void setTime(String selectdate);
	}
}
