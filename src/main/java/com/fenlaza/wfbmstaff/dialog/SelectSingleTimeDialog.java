/*
 * Single-column time picker whose labels come from the start-time or end-time string array, chosen
 * by the index passed to the constructor. Scrolling records the picked position. Confirm dismisses
 * the dialog and then passes it to the callback, which reads the position through
 * getCur_starttime, while cancel only dismisses.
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

public class SelectSingleTimeDialog extends Dialog{

	NumberPicker starttime_picker;
	
	TextView cancle_tv;
	TextView sure_tv;
	
	Context context;
	DialogClickCallBack callback;
	
	/**
	 * Holds the picker position, not the label; it stays 0, the first entry, if the user never
	 * scrolls.
	 */
	private int cur_starttime;
	
	String[] array;
	
	/**
	 * 1 loads the start-time array and 2 the end-time array.
	 */
	int index;
	
	public SelectSingleTimeDialog(Context context, int theme,DialogClickCallBack callback,int index) {
		super(context, theme);
		
		this.context = context;
		this.callback = callback;
		this.index = index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.selectsingletime_tip_rect);
		
		starttime_picker = (NumberPicker)findViewById(R.id.selecttime_starttime_picker);
		
		cancle_tv = (TextView)findViewById(R.id.cancle_btn);
		sure_tv = (TextView)findViewById(R.id.sure_btn);
		
		if(index==1){
			array = context.getResources().getStringArray(R.array.starttime);
		}else if(index==2){
			array = context.getResources().getStringArray(R.array.endtime);
		}
		
		starttime_picker.setDisplayedValues(array);
		starttime_picker.setMinValue(0);
		// The range 0..length-1 gives one position per label, so an array of 24 labels gives
		// positions 0 to 23.
		starttime_picker.setMaxValue(array.length-1);
		
		starttime_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				cur_starttime = newVal;
			}
		});
		
		cancle_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectSingleTimeDialog.this.dismiss();
			}
		});
		
		sure_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				callback.dialogEvent(SelectSingleTimeDialog.this);
			}
		});
	}
	
	public int getCur_starttime() {
		return cur_starttime;
	}
}
