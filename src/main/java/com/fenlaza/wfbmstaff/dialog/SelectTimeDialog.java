/*
 * Two-column time-range picker: the left column lists start-time labels and the right column
 * end-time labels, both read from string arrays. Each column's listener stores its own position
 * independently. Confirm dismisses the dialog and then passes it to the callback, which reads both
 * positions through the getters, while cancel only dismisses.
 */
package com.fenlaza.wfbmstaff.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.interf.DialogClickCallBack;

public class SelectTimeDialog extends Dialog{

	NumberPicker starttime_picker;
	NumberPicker endtime_picker;
	
	TextView cancle_tv;
	TextView sure_tv;
	
	Context context;
	DialogClickCallBack callback;
	
	/**
	 * These are positions in the start and end arrays, not labels. Each stays 0, the first entry,
	 * until its column is scrolled, so scrolling only the end column to its third entry yields
	 * start 0 and end 2.
	 */
	private int cur_starttime;
	private int cur_endtime;
	
	public SelectTimeDialog(Context context, int theme,DialogClickCallBack callback) {
		super(context, theme);
		
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.selecttime_tip_rect);
		
		starttime_picker = (NumberPicker)findViewById(R.id.selecttime_starttime_picker);
		endtime_picker = (NumberPicker)findViewById(R.id.selecttime_endtime_picker);
		
		cancle_tv = (TextView)findViewById(R.id.cancle_btn);
		sure_tv = (TextView)findViewById(R.id.sure_btn);
		
		String[] sarray = context.getResources().getStringArray(R.array.starttime);
		String[] earray = context.getResources().getStringArray(R.array.endtime);
		
		// Displayed values map positions to labels, so the max is length minus one; five labels
		// give positions 0 to 4.
		starttime_picker.setDisplayedValues(sarray);
		starttime_picker.setMinValue(0);
		starttime_picker.setMaxValue(sarray.length-1);
		
		endtime_picker.setDisplayedValues(earray);
		endtime_picker.setMinValue(0);
		endtime_picker.setMaxValue(earray.length-1);
		
		starttime_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				cur_starttime = newVal;
			}
		});
		
		endtime_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				cur_endtime = newVal;
			}
		});
		
		cancle_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectTimeDialog.this.dismiss();
			}
		});
		
		sure_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, but the stored positions stay readable in the
				// callback.
				dismiss();
				callback.dialogEvent(SelectTimeDialog.this);
			}
		});
	}
	
	public int getCur_starttime() {
		return cur_starttime;
	}
	
	public int getCur_endtime() {
		return cur_endtime;
	}
}
