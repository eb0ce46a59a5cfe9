/*
 * A two-choice popup that shows option 0 and option 1 and marks the current one as selected.
 * Tapping either option reports its index through the PopCallBack and then closes the popup. While
 * the popup is open, the host activity's whole window is dimmed to 0.6 alpha. Because the popup
 * registers itself as its own dismiss listener, onDismiss restores alpha 1 however the popup is
 * closed.
 */
package com.fenlaza.wfbmstaff.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.interf.PopCallBack;

@SuppressLint("ResourceAsColor")
public class LongShotPopWindow extends PopupWindow implements PopupWindow.OnDismissListener{
	Activity context;
	LayoutInflater inflater;
	PopCallBack callback;
	TextView long_btn,shot_btn;
	View view;
	@SuppressLint("ResourceAsColor")
	public LongShotPopWindow(Activity context,int index,final PopCallBack callback) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.callback = callback;
		view = inflater.inflate(R.layout.longshotpopwindow_layout, null);
		long_btn = (TextView) view.findViewById(R.id.longshotpopwindow_long_btn);
		shot_btn = (TextView) view.findViewById(R.id.longshotpopwindow_shot_btn);
		Log.i("tag","LongShotPopWindow  index = "+index);
		// Any index other than 0 or 1 leaves both options in the selection state set by the
		// layout.
		if(index==0){
			long_btn.setSelected(true);
			shot_btn.setSelected(false);
		}else if(index==1){
			long_btn.setSelected(false);
			shot_btn.setSelected(true);
		}
		long_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.selectIndex(0);
				dismiss();
			}
		});
		
		shot_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.selectIndex(1);
				dismiss();
			}
		});
		setContentView(view);
        // Both sizes come from dimension resources, so they are already in pixels for setWidth and
        // setHeight.
        int height = this.context.getResources().getDimensionPixelSize(R.dimen.longshot_popwindow_height);
        int width = this.context.getResources().getDimensionPixelSize(R.dimen.longshot_popwindow_width);
        setWidth(width);
        setHeight(height);   
        setFocusable(true);
        backgroundAlpha(context, 0.6f);
        // The final height is compared with the Y of a release, relative to the content view. With
        // a height of 200 px, lifting a finger at y = 150 closes the popup. Returning true
        // consumes every touch that reaches the root view, while the two options still handle
        // their own clicks.
        view.setOnTouchListener(new View.OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) { 
                int y=(int) event.getY();  
                if(event.getAction()==MotionEvent.ACTION_UP){  
                    if(y<height){  
                        dismiss();  
                    }  
                }                 
                return true;  
            }  
       });  
       setOnDismissListener(this);  
	}
	
	/*
     * 设置背景透明度 
     */
    public void backgroundAlpha(Activity conext, float bgAlpha)
    {
        // This changes the alpha of the activity's window, not the popup's, so everything behind
        // the popup fades.
        WindowManager.LayoutParams lp = conext.getWindow().getAttributes();
        lp.alpha = bgAlpha; 
        conext.getWindow().setAttributes(lp);
    }


    
	@Override
	public void onDismiss() {
		backgroundAlpha(context, 1f);	
	}
}
