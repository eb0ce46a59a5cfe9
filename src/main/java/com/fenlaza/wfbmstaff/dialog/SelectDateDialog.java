/*
 * Date-range dialog with a start row and an end row. Tapping a row records which one in index and
 * opens the platform date picker. The chosen date is formatted, stored in the matching field and
 * shown in that row. Confirm dismisses the dialog and then hands it to the callback, which reads
 * both dates through the getters, while cancel only dismisses.
 */
package com.fenlaza.wfbmstaff.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.interf.DialogClickCallBack;

import java.util.Calendar;

public class SelectDateDialog extends Dialog{

	TextView cancle_tv;
	TextView sure_tv;
	TextView start_tv;
	TextView end_tv;
	
	LinearLayout start_layout;
	LinearLayout end_layout;
	DialogClickCallBack callback;
	Context context;
	
	Calendar calendar;
	
	/**
	 * Both stay empty strings until a date is picked, so confirming without picking yields empty
	 * values.
	 */
	String cur_starttime = "";
	String cur_endtime = "";
	
	/**
	 * 0 targets the start date and 1 the end date; the row listeners set it just before the picker
	 * opens.
	 */
	int index = 0;
	
	public SelectDateDialog(Context context, int theme,DialogClickCallBack callback) {
		super(context, theme);
		
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.selectdate_tip_rect);
		
		start_layout = (LinearLayout)findViewById(R.id.selectdate_start_layout);
		end_layout = (LinearLayout)findViewById(R.id.selectdate_end_layout);
		
		cancle_tv = (TextView)findViewById(R.id.cancle_btn);
		sure_tv = (TextView)findViewById(R.id.sure_btn);
		start_tv = (TextView)findViewById(R.id.selectdate_start_tv);
		end_tv = (TextView)findViewById(R.id.selectdate_end_tv);
		
		start_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				index = 0;
				showDatePickerDialog();
			}
		});
		
		end_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				index = 1;
				showDatePickerDialog();
			}
		});
		
		cancle_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectDateDialog.this.dismiss();
			}
		});
		
		sure_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fields outlive dismiss, so the callback can still read them.
				dismiss();
				callback.dialogEvent(SelectDateDialog.this);
			}
		});
	}

	private void showDatePickerDialog() {
        // A fresh calendar each time means the picker always opens on today, not on a previously
        // chosen date.
        calendar = Calendar.getInstance();
        new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        // monthOfYear is zero-based like Calendar's month, so 0 is formatted as 01
                        // under the MM pattern.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        String time = DateFormat.format("yyyy-MM-dd", calendar).toString();
                        
                        if(index==0){
                        	cur_starttime = time;
                        	start_tv.setText(cur_starttime);
                        }else{
                        	cur_endtime = time;
                        	end_tv.setText(cur_endtime);
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
	
	public String getCur_starttime() {
		return cur_starttime;
	}
	
	public String getCur_endtime() {
		return cur_endtime;
	}
}
