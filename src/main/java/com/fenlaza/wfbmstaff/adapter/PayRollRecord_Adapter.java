/*
 * Binds daily work records to list rows, reusing each row's views through a ViewHolder tag. A
 * record of type "0" fills a detail block with hours worked, pay, time adjustment, remarks and a
 * normal status. Any other type hides that block and shows a fixed no-work message instead. The
 * date and the start-to-end time span appear for both kinds.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.model.WorkRecordEntity;

import java.util.ArrayList;

public class PayRollRecord_Adapter extends BaseAdapter {

	Context context;
	ArrayList<WorkRecordEntity> record_list;
	LayoutInflater inflater;

	public PayRollRecord_Adapter(Context context,
			ArrayList<WorkRecordEntity> record_list) {
		super();
		this.context = context;
		this.record_list = record_list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps in the caller's list by reference and triggers a redraw, so getCount and getView read
	 * the new list from then on.
	 */
	public void ChageData(ArrayList<WorkRecordEntity> record_list) {
		this.record_list = record_list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return record_list.size();
	}

	@Override
	public Object getItem(int position) {
		return record_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		WorkRecordEntity entity = record_list.get(position);
		// New rows inflate the layout and cache all nine views in a holder; recycled rows get that
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.payrollrecord_item_layout,
					null);
			holder.worktime_tv = (TextView) convertView
					.findViewById(R.id.payrollrecord_item_realyworktime_tv);
			holder.payroll_tv = (TextView) convertView
					.findViewById(R.id.payrollrecord_item_realypayroll_tv);
			holder.addtime_tv = (TextView) convertView
					.findViewById(R.id.payrollrecord_item_addworktime_tv);
			holder.workstatus_tv = (TextView) convertView
					.findViewById(R.id.payrollrecord_item_workstatus_tv);
			holder.desc_tv = (TextView) convertView
					.findViewById(R.id.payrollrecord_item_workdes_tv);
			
			holder.date_tv = (TextView) convertView
					.findViewById(R.id.payrollrecord_item_worktime_tv);
			holder.timespace_tv = (TextView) convertView
					.findViewById(R.id.payrollrecord_item_timespace_tv);
			holder.nodata_tv = (TextView) convertView
					.findViewById(R.id.payrollrecord_item_notwork_tv);
			holder.detail_layout =  (LinearLayout) convertView.findViewById(R.id.payrollrecord_item_detail_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getType must be non-null here. Type "0" is a worked day, so every detail field is filled
		// and the status text is fixed to the normal label.
		if (entity.getType().equals("0")) {
			holder.date_tv.setText(entity.getWorkDate());
			holder.payroll_tv.setText(entity.getTotalMoney() + "元");
			holder.desc_tv.setText(entity.getRemarks());
			holder.worktime_tv.setText(entity.getWorkTime());
			holder.addtime_tv.setText(entity.getTimeIncreaseOrDecrease());
			holder.workstatus_tv.setText("正常");
			holder.timespace_tv.setText(entity.getWorkStartTime()+"~"+entity.getWorkEndTime());
			// a recycled row may still show the no-work state
			holder.detail_layout.setVisibility(View.VISIBLE);
			holder.nodata_tv.setVisibility(View.GONE);
		} else {
			holder.date_tv.setText(entity.getWorkDate());
			holder.timespace_tv.setText(entity.getWorkStartTime()+"~"+entity.getWorkEndTime());
			// The hidden detail fields keep whatever a recycled row last showed, but GONE keeps
			// them off screen and removes their space from the row height.
			holder.detail_layout.setVisibility(View.GONE);
			holder.nodata_tv.setVisibility(View.VISIBLE);
			holder.nodata_tv.setText("今日旷工或者今日休息！");
			
		}

		return convertView;
	}

	class ViewHolder {
		TextView worktime_tv, payroll_tv, addtime_tv, workstatus_tv, desc_tv,date_tv,timespace_tv,nodata_tv;
		LinearLayout detail_layout;
	}
}
