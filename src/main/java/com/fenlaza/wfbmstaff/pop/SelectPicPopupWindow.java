/*
 * Builds a full-width bottom panel from a layout and wires its two photo buttons to the caller's
 * listener. It dims the host activity window at once and restores full opacity in onDismiss,
 * whichever way the popup closes.
 */
package com.fenlaza.wfbmstaff.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.fenlaza.wfbmstaff.R;

/**
 * 选择图片的底部弹窗：拍照、从相册选择、取消
 * Both choices go to the caller's listener; cancel or a tap outside the panel dismisses it.
 */
public class SelectPicPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

	Activity context;
	private View mMenuView;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.select_pic_popwindow_layout, null);
		// Both buttons share one listener, so the caller tells them apart by view id.
		mMenuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.select_pic_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(mMenuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		// Dims the window when the popup is built, not when it is shown.
		backgroundAlpha(0.6f);
		setOnDismissListener(this);
	}

	/*
	 * 设置背景透明度
	 */
	private void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window, so everything behind the popup fades
		// together; 1f is fully opaque.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		context.getWindow().setAttributes(lp);
	}

	@Override
	public void onDismiss() {
		backgroundAlpha(1f);
	}
}
