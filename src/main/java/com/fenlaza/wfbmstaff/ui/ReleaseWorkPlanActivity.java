/*
 * Drives a screen for publishing a new work plan or editing an existing one; edit mode is chosen
 * when the launching Intent carries an "id" extra. The user fills the form through several
 * pickers: a popup list for the work type, SelectSingleTimeDialog for the start and end times,
 * DatePickerDialog for the dates, seven weekday checkboxes, and a salary field whose input is
 * trimmed as it is typed. submit checks the fields in a fixed order and posts them through
 * OkHttpClientManager, passing the action flag as the request index. onResponse reads that index
 * back to decide whether to close, open the matching screen, return RESULT_OK, or open a fresh
 * form. The fields id, spinner_index, select_index and popw carry state between these callbacks.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.dialog.SelectSingleTimeDialog;
import com.fenlaza.wfbmstaff.interf.DialogClickCallBack;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.pop.SelectPopupWindow;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.NumToCharUtil;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, its own network callback through onResponse and onError,
 * and its own time-dialog callback through dialogEvent.
 */
public class ReleaseWorkPlanActivity extends Activity  implements View.OnClickListener, ResultCallback ,DialogClickCallBack {
    TextView title_tv,worktype_tv;
	LinearLayout backbtn;
	Button selectall_btn,release_work_nmatch_btn,release_work_match_btn,release_work_addtime_btn;
	LinearLayout release_work_selectwork_layout;
	CheckBox box1,box2,box3,box4,box5,box6,box7;
	TextView spinner1,spinner2;
	TextView endDate_tv,startDate_tv;
	EditText salary_et;
	LinearLayout startDate_layout,endDate_layout;
	Calendar calendar;
	
	/**
	 * These four flags go to postAsyn as the request index and come back unchanged in onResponse,
	 * so each value must stay distinct.
	 */
	private final int SEND_NMATCH=1;
	private final int SEND_MATCH=2;
	private final int CHANGE=3;
	private final int ADDTIME=4;
	
	private final  int MATCHING_CODE=1;
	
	/**
	 * Holds the comma-separated weekday codes built in submit, for example "7,2".
	 */
	String zq;
	/**
	 * An empty string means create mode; setInfo replaces it with the plan id, and the add-time
	 * button uses it to choose between CHANGE and ADDTIME.
	 */
	String id="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent and light status bar setup is skipped on the "sys_emui" system; on other
		// systems Flyme is tried first and MIUI only when the Flyme call returns false.
		if(!BaseApplication.getSystem().equals("sys_emui")){  //系统不是emui系统设置状态栏颜色
			if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
	 			//4.4系列
	 			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	 			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	 		}
	 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    //Android6.0必须用下面的（下面也同时支持魅族或小米状态栏文字黑色
	 		    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	 		} else if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {   //如果是魅族系统，则先赋值“FlymeSetStatusBarLightMode”返回true之后就不往下走了，否则判断是不是小米段；
	 			StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
	 		}
		}
		
		// setContentView and initView must run before the Intent is handled, because setInfo and
		// the visibility change write to the views that initView looks up.
		setContentView(R.layout.release_work_plan_layout);
		initView();  //初始化控件
		Intent intent = getIntent();  //接受发布或者更改界面传来的数据
		if(intent.hasExtra("id")){  //如果有id，说明是要更改数据
			setInfo(intent);
		}else{
			release_work_addtime_btn.setVisibility(View.GONE);  //隐藏追加时间按钮
		}
	}

	/**
	 * 设置详细信息
	 * @param intent 跳入界面携带的数据
	 */
	private void setInfo(Intent intent) {
		// Edit mode hides both publish buttons and reuses the add-time button as the confirm
		// button, so the only submit path becomes CHANGE.
		id=intent.getStringExtra("id");
		title_tv.setText(R.string.modifyplandetail);
		release_work_nmatch_btn.setVisibility(View.GONE);
		release_work_match_btn.setVisibility(View.GONE);
		release_work_addtime_btn.setText("确认修改");
		String worktype=intent.getStringExtra("worktype");
		String starttime	= intent.getStringExtra("starttime");
		String endtime=intent.getStringExtra("endtime");
		String cycle=intent.getStringExtra("cycle");
		String price=intent.getStringExtra("price");
		String startdate=intent.getStringExtra("startdate");
		String enddate=intent.getStringExtra("enddate");
		
		worktype_tv.setText(worktype);
		salary_et.setText(price);
		// Puts the cursor after the prefilled price.
		salary_et.setSelection(price.length());
		spinner1.setText(starttime);
		spinner2.setText(endtime);
		startDate_tv.setText(startdate);
		endDate_tv.setText(enddate);
		
		//各个复选框的选择情况->cycle 1,2
		String cycles[]=cycle.split(",");
		for(int i =0 ;i<cycles.length;i++){
			switch (cycles[i]) {
			case "1":
				box2.setChecked(true);
				break;
			case "2":
				box3.setChecked(true);
				break;
			case "3":
				box4.setChecked(true);
				break;
			case "4":
				box5.setChecked(true);
				break;
			case "5":
				box6.setChecked(true);
				break;
			case "6":
				box7.setChecked(true);
				break;
			case "7":
				box1.setChecked(true);
				break;
			}
		}
	}

	private void initView() {
		title_tv = (TextView) findViewById(R.id.release_work_plan_title_tv);
		worktype_tv = (TextView) findViewById(R.id.release_work_worktype_tv);
		backbtn = (LinearLayout) findViewById(R.id.back_btn);
		selectall_btn = (Button) findViewById(R.id.release_work_selectall_btn);
		release_work_nmatch_btn = (Button) findViewById(R.id.release_work_nmatch_btn);
		release_work_match_btn = (Button) findViewById(R.id.release_work_match_btn);
		release_work_addtime_btn = (Button) findViewById(R.id.release_work_addtime_btn);
		release_work_selectwork_layout =  (LinearLayout) findViewById(R.id.release_work_select_wrok_layout);
		box1=(CheckBox) findViewById(R.id.release_work_checkbox1);
		box2=(CheckBox) findViewById(R.id.release_work_checkbox2);
		box3=(CheckBox) findViewById(R.id.release_work_checkbox3);
		box4=(CheckBox) findViewById(R.id.release_work_checkbox4);
		box5=(CheckBox) findViewById(R.id.release_work_checkbox5);
		box6=(CheckBox) findViewById(R.id.release_work_checkbox6);
		box7=(CheckBox) findViewById(R.id.release_work_checkbox7);
		spinner1=(TextView) findViewById(R.id.release_work_spinner1);
		spinner2=(TextView) findViewById(R.id.release_work_spinner2);
		
		salary_et = (EditText) findViewById(R.id.release_input_salary_et);
		// Calling setText inside onTextChanged fires this watcher again on the corrected text, so
		// each rule below must leave the text in a state it accepts.
		salary_et.addTextChangedListener(new TextWatcher() { 
	        @Override 
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	if (s.toString().contains(".")) { 
             // Cuts the text to two digits after the point. For example, in "12.345" the point is
             // at index 2 and 6-1-2=3 is greater than 2, so subSequence(0,5) gives "12.34".
             if (s.length() - 1 - s.toString().indexOf(".") > DECIMAL_DIGITS) { 
                 s = s.toString().subSequence(0,  s.toString().indexOf(".") + DECIMAL_DIGITS+1); 
                 salary_et.setText(s); 
                 salary_et.setSelection(s.length()); 
                } 
            } 
            // A lone "." becomes "0." and the cursor goes after the point.
            if (s.toString().trim().substring(0).equals(".")) { 
                s = "0" + s; 
                salary_et.setText(s);
                salary_et.setSelection(2);
            } 

            // A leading zero may only be followed by a point. For example, "05" is reset to "0",
            // while "0.5" is left alone.
            if (s.toString().startsWith("0") 
              && s.toString().trim().length() > 1) { 
                if (!s.toString().substring(1, 2).equals(".")) { 
                	salary_et.setText(s.subSequence(0, 1)); 
                	salary_et.setSelection(1);
                    return; 
                } 
            }
	        } 

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			} 
	        @Override 
			public void afterTextChanged(Editable s) { 

	        } 
		}); 
		// The filter runs before the watcher sees the change, so the text a user types passes
		// through both.
		salary_et.setFilters(new InputFilter[]{lengthfilter});
		
		startDate_layout = (LinearLayout) findViewById(R.id.release_work_select_startdate_layout);
		endDate_layout=(LinearLayout) findViewById(R.id.release_work_select_enddate_layout);
		
		
		startDate_tv=(TextView) findViewById(R.id.release_work_select_startdate_tv);
		endDate_tv=(TextView) findViewById(R.id.release_work_select_enddate_tv);
		
		backbtn.setOnClickListener(this);
		selectall_btn.setOnClickListener(this);
		release_work_selectwork_layout.setOnClickListener(this);
		release_work_nmatch_btn.setOnClickListener(this);
		release_work_match_btn.setOnClickListener(this);
		release_work_addtime_btn.setOnClickListener(this);
		
		startDate_layout.setOnClickListener(this);
		endDate_layout.setOnClickListener(this);
		spinner1.setOnClickListener(this);
		spinner2.setOnClickListener(this);
	}
	/**
	 * 小数点后最多只能输入两位
	 */
	private static final int DECIMAL_DIGITS = 2;  
	/**
	 * Returning null keeps the typed characters as they are; a non-null return replaces the
	 * inserted range source[start,end).
	 */
	InputFilter lengthfilter = new InputFilter() {   
        public CharSequence filter(CharSequence source, int start, int end,   
                Spanned dest, int dstart, int dend) {                 
            // 删除等特殊字符，直接返回   
            if ("".equals(source.toString())) {   
                // An empty source means characters are being removed, so nothing is limited.
                return null;   
            }   
            String dValue = dest.toString();   
            String[] splitArray = dValue.split("//.");   
            if (splitArray.length > 1) {   
                String dotValue = splitArray[1];   
                // The value of diff is the number of characters cut from the end of the inserted
                // text. For example, a dotValue of length 2 gives diff 3-2=1, so one character is
                // dropped.
                int diff = (dotValue.length() + 1) - DECIMAL_DIGITS;   
                if (diff > 0) {   
                    return source.subSequence(start, end - diff);   
                }   
            }   
            return null;   
        }   
    };  
	
	
	/**
	 * Records which time label the open SelectSingleTimeDialog should fill: 0 for spinner1 and 1
	 * for spinner2. dialogEvent reads it when the dialog reports back.
	 */
	int spinner_index=0;
	/**
	 * Toggle state for the select-all button: 1 means the next click checks every box, 2 means it
	 * clears them.
	 */
	int select_index=1;
	@Override
	public void onClick(View v) {
		Log.i("tag", "ReleaseWorkPlanActivity ONCLICK");
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.release_work_select_startdate_layout:
			showDatePickerDialog(startDate_tv);
			break;
		case R.id.release_work_select_enddate_layout:
			showDatePickerDialog(endDate_tv);
			break;
		case R.id.release_work_select_wrok_layout:
			// Entry 0 of the work type list is left out of the popup, so the array holds size-1
			// items. categoryItemsOnClick adds 1 back to the clicked position.
			String []arrays=new String [ApplicationContext.instance().getWorkType().size()-1];
			for(int i=0;i<ApplicationContext.instance().getWorkType().size()-1;i++){
				arrays[i]=ApplicationContext.instance().getWorkType().get(i+1);
			}
			//弹出选择工作岗位
			selectCondition(categoryItemsOnClick,arrays,"选择工作岗位");
			break;
		case R.id.release_work_spinner1:
			spinner_index=0;
			// The trailing 1 or 2 is passed into the dialog, which is not shown here. The target
			// label is chosen by spinner_index, not by this argument.
			new SelectSingleTimeDialog(ReleaseWorkPlanActivity.this, R.style.mydialog,ReleaseWorkPlanActivity.this,1).show();
			break;
		case R.id.release_work_spinner2:
			spinner_index=1;
			new SelectSingleTimeDialog(ReleaseWorkPlanActivity.this, R.style.mydialog,ReleaseWorkPlanActivity.this,2).show();
			break;
		case R.id.release_work_selectall_btn:
			if(select_index==1){
				select_index=2;
				selectall_btn.setText("全不选");
				selectAll(true);
			}else if(select_index==2){
				select_index=1;
				selectall_btn.setText("全选");
				selectAll(false);
			}
			break;
		case R.id.release_work_addtime_btn:
			// A non-empty id means this screen edits an existing plan, so the button sends a
			// CHANGE request.
			if(!id.equals("")){
				submit(CHANGE);
			}else{
				submit(ADDTIME);
			}
			break;
		case R.id.release_work_nmatch_btn:
			submit(SEND_NMATCH);
			break;
		case R.id.release_work_match_btn:
			submit(SEND_MATCH);
			break;
			default:
				break;
		}
	}
	
	private void showDatePickerDialog(final TextView tv) {  
        // A new Calendar set to the current time is made on every call, so the picker always opens
        // on today rather than on the date already shown in tv.
        calendar = Calendar.getInstance();  
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {  
            @Override  
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {  
                // 此处得到选择的时间，可以进行你想要的操作  
                calendar.set(year, monthOfYear, dayOfMonth);  
                // DatePicker gives a zero-based month, and Calendar.set also takes a zero-based
                // month, so the value passes through unchanged before it is formatted as
                // yyyy/MM/dd.
                tv.setText(DateFormat.format("yyyy/MM/dd", calendar));  
            }  
        },   
        // 设置初始日期  
        calendar.get(Calendar.YEAR),  
        calendar.get(Calendar.MONTH),  
        calendar.get(Calendar.DAY_OF_MONTH)).show();  
	    }
	
	 //发布
   		private void submit(int flag) {
   			// The checks run in this order: work type, start time, end time, time order, price,
   			// start date, start date against today, end date, date order, weekdays. The first one
   			// that fails shows a toast and stops the submit.
   			String workType="";
   			if(worktype_tv.getText().toString()!=null){
   				workType=worktype_tv.getText().toString();
   			}
   			if(workType.equals("")){
   				Toast.makeText(ReleaseWorkPlanActivity.this, "请选择工种！", Toast.LENGTH_LONG).show();
   			}else {
   				String starttime=spinner1.getText().toString();
   				// "选择时间" is the placeholder text of an unpicked time label, so it counts as empty.
   				if(starttime==null || starttime.equals("") || starttime.equals("选择时间")){
   					Toast.makeText(ReleaseWorkPlanActivity.this, "请选择起始时间！", Toast.LENGTH_LONG).show();
   				}else{
   					String endtime=spinner2.getText().toString();
   					if(endtime==null || endtime.equals("")  || endtime.equals("选择时间")){
   	   					Toast.makeText(ReleaseWorkPlanActivity.this, "请选择结束时间！", Toast.LENGTH_LONG).show();
   					}else{
   						// Both times are looked up in R.array.time, and their positions are
   						// compared. A time that is not found keeps index 0.
   						String[] times=getResources().getStringArray(R.array.time);
   						int start_index=0;
   						int end_index=0;
   						for(int i =0;i<times.length;i++){
   							if(starttime.equals(times[i])){
   								start_index=i;
   								break;
   							}
   						}
   						for(int i =0;i<times.length;i++){
   							if(endtime.equals(times[i])){
   								end_index=i;
   								break;
   							}
   						}
   						// An end time at the same position as the start time, or before it, is
   						// rejected. For example, start index 4 and end index 4 fail.
   						if(end_index<=start_index){
   							ApplicationContext.showToast("结束时间不能小于开始时间！");
   							return;
   						}
   						String price=salary_et.getText().toString();
   						if(price==null || price.equals("")){
   	   		   					Toast.makeText(ReleaseWorkPlanActivity.this, "请输入价格！", Toast.LENGTH_LONG).show();
   						}else{
   							String startdate=startDate_tv.getText().toString();
   							if(startdate==null || startdate.equals("")){
   	   		   					Toast.makeText(ReleaseWorkPlanActivity.this, "请输入起始日期！", Toast.LENGTH_LONG).show();
   							}else{
   								// NumToCharUtil decides the date checks; a false result from
   								// either call blocks the submit.
   								if(!NumToCharUtil.compareCurDate(startdate)){
   									ApplicationContext.showToast("开始日期不能小于当日日期！");
   									return;
   								}
   								String enddate=endDate_tv.getText().toString();
   								if(enddate==null || enddate.equals("")){
   									Toast.makeText(ReleaseWorkPlanActivity.this, "请输入结束日期！", Toast.LENGTH_LONG).show();
   								}else{
   									if(!enddate.equals("")){ //结束日期
   										boolean cansub=NumToCharUtil.compareDate(startdate,enddate);
   										if(!cansub){
   											ApplicationContext.showToast("结束日期不能小于开始日期！");
   											return;
   										}
   									}
   									  // The boxes are appended in order from box1 to box7 with the
   									  // same code mapping as setInfo. For example, box1 and box3
   									  // checked give "7,2," and the trailing comma is removed
   									  // below.
   									  StringBuffer buffer=new StringBuffer();
   	   								  if(box1.isChecked()){
   	   									  buffer.append("7,");
   	   								  }
   	   								  if(box2.isChecked()){
   	   									buffer.append("1,");
   	   								  }
   	   								if(box3.isChecked()){
   	   									  buffer.append("2,");
   	   								  }
   	   								if(box4.isChecked()){
   	   									  buffer.append("3,");
   	   								  }
   	   								if(box5.isChecked()){
   	   									  buffer.append("4,");
   	   								  }
   	   								if(box6.isChecked()){
   	   									  buffer.append("5,");
   	   								  }
   	   								if(box7.isChecked()){
   	   									  buffer.append("6,");
   	   								  }
   	   								  zq=buffer.toString();
   	   								  if(zq.equals("")){
   	   									  Toast.makeText(ReleaseWorkPlanActivity.this, "请输选择工作周期！", Toast.LENGTH_LONG).show();
   										}else{
   											//去掉选择工作周期的最后的','
   											if(zq.endsWith(",")){
   												zq=zq.substring(0, zq.length()-1);
   											}
   											// Both publish flags post the same fields to
   											// publishWorkPlan and differ only in the flag echoed
   											// back to onResponse.
   											if(flag==this.SEND_NMATCH || flag==this.SEND_MATCH){
   												HashMap<String, String> params = new HashMap<String, String>(); 
   												params.put("workType", workType);  
   											    params.put("workStartTime", starttime);    
   											    params.put("workEndTime", endtime);     
   											    params.put("workStartDate", startdate);  
   												params.put("workEndDate", enddate);
   												params.put("workCycle", zq);
   												params.put("price", price);
   												OkHttpClientManager.postAsyn(MainConfig.basUrl+"UserWorkPlan/publishWorkPlan", this, flag, params);
   											}else if(flag==this.CHANGE){
   												// An edit sends the same fields as a publish plus
   												// workPlanId, and posts them to modifyWorkPlan.
   												HashMap<String, String> params = new HashMap<String, String>(); 
   												params.put("workPlanId", id);  
   	   											params.put("workType", workType);  
	   											params.put("workStartTime", starttime);    
	   											params.put("workEndTime", endtime);     
	   											params.put("workStartDate", startdate);  
	   											params.put("workEndDate", enddate);
	   											params.put("workCycle", zq);
	   											params.put("price", price);
	   											OkHttpClientManager.postAsyn(MainConfig.basUrl+"UserWorkPlan/modifyWorkPlan", this, flag, params);
   											}
   										}
   								}
   							}
   						}
   					}
   				}
   			}
   		}   
   	//全选 无反选
   		private void selectAll(boolean falg) {
   			// Sets all seven boxes to the same state; it does not invert each box.
   			box1.setChecked(falg);
   			box2.setChecked(falg);
   			box3.setChecked(falg);
   			box4.setChecked(falg);
   			box5.setChecked(falg);
   			box6.setChecked(falg);
   			box7.setChecked(falg);
   		}

   		@Override
   		public void onError(Request request, Exception e,int index) {
   		}

   		@Override
   		public void onResponse(Object response,int index) {
   			// A null response is dropped without a message, while an empty string shows the retry
   			// toast.
   			if(response!=null){
   				String result=response.toString();
   				Log.i("tag", "loginActivity onresponse  result= "+result);
   				if(TextUtils.isEmpty(result)){
   		            Toast.makeText(ReleaseWorkPlanActivity.this, "发送失败，请重试！",Toast.LENGTH_LONG).show();
   		        }else{
   		        	try {
   						JSONObject json=new JSONObject(result);
   						JSONObject status_json=json.getJSONObject("status");
   						// The body must contain a "status" object whose "succeed" field is "1".
   						// Any other value shows the server's error_desc, and a missing status
   						// object or missing field lands in the JSONException branch.
   						if(status_json.getString("succeed").equals("1")){
   							Toast.makeText(ReleaseWorkPlanActivity.this, "发送成功！",Toast.LENGTH_LONG).show();
   							switch (index) {
							case SEND_NMATCH:
								finish(); //结束
								break;
							case SEND_MATCH:
								// The chosen time labels are passed on to the matching screen
								// before this one closes.
								Intent intent=new Intent(ReleaseWorkPlanActivity.this,MatchingEnt_Activity.class);
								intent.putExtra("workstarttime", spinner1.getText().toString());
								intent.putExtra("workendtime", spinner2.getText().toString());
								startActivity(intent);
								finish();
								break;
							case CHANGE:
								// RESULT_OK tells a caller that started this screen for a result
								// that the plan was changed.
								setResult(RESULT_OK);
								finish();
								break;
							case ADDTIME:
								// Opens a new, empty form on top of this one without closing it.
								// With no "id" extra, the new form starts in create mode.
								Intent addintent=new Intent(ReleaseWorkPlanActivity.this,ReleaseWorkPlanActivity.class);
								startActivity(addintent);
								break;
							}
   						}else{
   							Toast.makeText(ReleaseWorkPlanActivity.this,status_json.optString("error_desc"),Toast.LENGTH_LONG).show();
   						}
   					} catch (JSONException e) {
   						e.printStackTrace();
   						Toast.makeText(ReleaseWorkPlanActivity.this, "发送失败，请重试！",Toast.LENGTH_LONG).show();
   					}
   		        }
   			}
   		}
   		
   	@Override
   	protected void onResume() {
   		super.onResume();
   		// JPush is told about each resume and pause of this screen, so the two calls stay paired.
   		JPushInterface.onResume(this);
   	}
   	@Override
   	protected void onPause() {
   		super.onPause();
   		JPushInterface.onPause(this);
   	}
   		
   		@Override
   		public void dialogEvent(Dialog dailog) {
   			// The index chosen in the dialog is read against R.array.starttime or R.array.endtime,
   			// depending on which label opened the dialog.
   			int time_index=((SelectSingleTimeDialog)dailog).getCur_starttime();
   			if(spinner_index==0){
   				String times[]=getResources().getStringArray(R.array.starttime);
   				spinner1.setText(times[time_index]);
   			}else if(spinner_index==1){
   				String times[]=getResources().getStringArray(R.array.endtime);
   				spinner2.setText(times[time_index]);
   			}
   		}
   		
   		/**
   		 * Kept as a field so that categoryItemsOnClick can dismiss the popup after a choice.
   		 */
   		private SelectPopupWindow popw;
   		private void selectCondition(
   				AdapterView.OnItemClickListener itemsOnClick, String[] arrays,
   				String title) {
   			popw = new SelectPopupWindow(this, itemsOnClick,arrays, title);
   			// The popup is anchored to the root layout and shown at the bottom, centred
   			// horizontally.
   			popw.showAtLocation((View) findViewById(R.id.release_work_plan_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
   		}
   		
   		private AdapterView.OnItemClickListener categoryItemsOnClick = new AdapterView.OnItemClickListener() {
   			@Override
   			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
   	                // Adds 1 back to the position because the popup left out entry 0. For example,
   	                // position 0 shows getWorkType().get(1).
   	                worktype_tv.setText(ApplicationContext.instance().getWorkType().get(position+1));
   				popw.dismiss();
   			};
   		};
	
	
}
