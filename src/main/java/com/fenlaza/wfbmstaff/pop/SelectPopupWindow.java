/*
 * Selection popups come in four variants, one per constructor. The first has two WheelViews that
 * share one item list and report through separate listeners, plus a confirm button. The second is
 * a titled list, the third a list with a width from the caller, and the fourth a list with an
 * optional height and a tappable upper area. Each variant inflates its layout, passes the caller's
 * listeners straight to the widgets, makes the window focusable and registers itself as the
 * dismiss listener. All but the fourth dim the activity to 0.6 alpha, and onDismiss resets it to
 * 1.
 */
package com.fenlaza.wfbmstaff.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.view.WheelView;

import java.util.Arrays;

public class SelectPopupWindow extends PopupWindow implements
		PopupWindow.OnDismissListener {

	/**
	 * The activity is kept so that onDismiss can restore alpha on the same window that was dimmed.
	 */
	Activity context;
	private View mMenuView;
	private TextView title_tv;
	private ListView lv;
	public SelectPopupWindow(Activity context,
			WheelView.OnWheelViewListener startItemsOnClick,
			WheelView.OnWheelViewListener stopItemsOnClick,
			View.OnClickListener itemsOnClick,String[] arrays) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_popwindow_time_layout,
				null);
		final WheelView start_time_wv = (WheelView) mMenuView.findViewById(R.id.popw_start_time);
		start_time_wv.setOffset(0);
		// Arrays.asList gives a fixed-size list backed by the caller's array, and both wheels get
		// the same one.
		start_time_wv.setItems(Arrays.asList(arrays));
		start_time_wv.setOnWheelViewListener(startItemsOnClick);
		
		final WheelView stop_time_wv = (WheelView) mMenuView.findViewById(R.id.popw_stop_time);
		stop_time_wv.setOffset(0);
		stop_time_wv.setItems(Arrays.asList(arrays));
		stop_time_wv.setOnWheelViewListener(stopItemsOnClick);
		
		Button true_bt = (Button) mMenuView.findViewById(R.id.popw_sure_btn);
		// The confirm button only calls itemsOnClick, so closing the popup after confirming is up
		// to that listener.
		true_bt.setOnClickListener(itemsOnClick);
		setContentView(mMenuView);
		setWidth(LayoutParams.FILL_PARENT);
		// This is a fixed 360 raw pixels, so its physical size varies with screen density.
		setHeight(360);
		setFocusable(true);
		// A black background at 0xb0 alpha fills whatever area the content does not cover.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		backgroundAlpha(context, 0.6f);
		this.setOnDismissListener(this);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The boundary is looked up inside the handler, because getTop is only known after
				// layout. If the inner panel's top is 400, a release at y = 120 closes the popup
				// and a release at y = 500 does not.
				int height = mMenuView.findViewById(R.id.popwindow_time_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * The list's item clicks go straight to the caller, and the popup stays open unless that
	 * listener dismisses it.
	 */
	public SelectPopupWindow(Activity context,
			AdapterView.OnItemClickListener itemsOnClick,String[] arrays,String title) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_popwindow_layout,
				null);
		lv = (ListView) mMenuView.findViewById(R.id.popwindow_lv);
		title_tv = (TextView) mMenuView.findViewById(R.id.popwindow_title_tv);
		title_tv.setText(title);
		lv.setAdapter(new ArrayAdapter<String>(context, R.layout.select_popwindow_item_layout, arrays));
		lv.setOnItemClickListener(itemsOnClick);
		setContentView(mMenuView);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// The background is fully transparent, so only the dimmed activity shows around the panel.
		this.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		backgroundAlpha(context, 0.6f);
		this.setOnDismissListener(this);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.popwindow_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
	/**
	 * This variant shares its layout with the titled one but sets no title text. Its width is in
	 * pixels from the caller, and its background is the popw_bg drawable.
	 */
	public SelectPopupWindow(Activity context,
			AdapterView.OnItemClickListener itemsOnClick,String[] arrays,int width,int index) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_popwindow_layout,
				null);
		lv = (ListView) mMenuView.findViewById(R.id.popwindow_lv);
		lv.setAdapter(new ArrayAdapter<String>(context, R.layout.select_popwindow_item_layout, arrays));
		lv.setOnItemClickListener(itemsOnClick);
		setContentView(mMenuView);
		setWidth(width);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		this.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popw_bg));
		backgroundAlpha(context, 0.6f);
		this.setOnDismissListener(this);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.popwindow_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
	/**
	 * This variant uses a different layout and does not dim the activity. onDismiss still sets
	 * alpha to 1.
	 */
	public SelectPopupWindow(Activity context,
			AdapterView.OnItemClickListener itemsOnClick,String[] arrays,int height1) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_newpopwindow_layout,
				null);
		lv = (ListView) mMenuView.findViewById(R.id.popwindow_lv);
		RelativeLayout up_layoutLayout = (RelativeLayout)mMenuView.findViewById(R.id.popwindow_up_layout);
		lv.setAdapter(new ArrayAdapter<String>(context, R.layout.select_popwindow_item_layout, arrays));
		lv.setOnItemClickListener(itemsOnClick);
		setContentView(mMenuView);
		setWidth(LayoutParams.FILL_PARENT);
		// A height1 of 0 means wrap the content; any other value is used as the height in pixels.
		if (height1==0) {
			setHeight(LayoutParams.WRAP_CONTENT);
		}else{
			setHeight(height1);
		}
		setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x66000000));
		this.setOnDismissListener(this);
		
		// Tapping the upper area above the list closes the popup, alongside the touch check on the
		// root view below.
		up_layoutLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.popwindow_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/*
	 * 设置背景透明度
	 */
	public void backgroundAlpha(Activity conext, float bgAlpha) {
		// Setting alpha on the activity window's attributes fades the whole activity behind the
		// popup.
		WindowManager.LayoutParams lp = conext.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		conext.getWindow().setAttributes(lp);
	}

	@Override
	public void onDismiss() {
		backgroundAlpha(context, 1f);
	}

}
