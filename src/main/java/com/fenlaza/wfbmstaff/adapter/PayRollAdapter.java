/*
 * Binds a list of payroll orders to list rows, reusing each row's views through a ViewHolder
 * stored in the row's tag. Each row shows the store name, the order number and the store logo
 * cropped to a circle. The order type picks the type label and the date range. The status picks
 * which amount is shown. The list given to the constructor or to changeData is held directly, not
 * copied.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.model.PayRollEntity;
import com.fenlaza.wfbmstaff.util.MainConfig;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class PayRollAdapter extends BaseAdapter{
	
	Context context;
	LayoutInflater inflater;
	ArrayList<PayRollEntity> payroll_list;
	
	
	public PayRollAdapter(Context context,
			ArrayList<PayRollEntity> payroll_list) {
		super();
		this.context = context;
		this.payroll_list = payroll_list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the held list with the caller's own list, not a copy, and asks the attached view to
	 * redraw from it.
	 */
	public void changeData(ArrayList<PayRollEntity> payroll_list){
		this.payroll_list = payroll_list;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return payroll_list.size();
	}

	@Override
	public Object getItem(int position) {
		return payroll_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		PayRollEntity entity = payroll_list.get(position);
		// Only a newly inflated row looks up its eight views; a recycled row takes the holder back
		// from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.payroll_item_layout, null);
			holder.head_iv = (ImageView) convertView.findViewById(R.id.payroll_item_head_iv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.payroll_item_name_tv);
			holder.number_tv = (TextView) convertView.findViewById(R.id.payroll_item_number_tv);
			holder.payrolltime_tv = (TextView) convertView.findViewById(R.id.payroll_item_time_tv);
			holder.price_tv = (TextView) convertView.findViewById(R.id.payroll_item_price_tv);
			holder.label_iv = (ImageView) convertView.findViewById(R.id.payroll_item_label_iv);
			holder.time_toast_tv = (TextView) convertView.findViewById(R.id.payroll_item_timetoast_tv);
			holder.price_toast_tv = (TextView) convertView.findViewById(R.id.payroll_item_price_toast_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getOrderType must not return null, since equals is called on it. Type "0" shows the span
		// from cycle start to predicted bill date under a billing-cycle label. Type "1" shows the
		// contract start and end under a signing-date label.
		if (entity.getOrderType().equals("0")) {//长工
			holder.label_iv.setBackgroundResource(R.drawable.longwork_img);
			holder.payrolltime_tv.setText(entity.getCyclestarttime()+"~"+entity.getPredictbilldate());
			holder.time_toast_tv.setText("账单周期：");
		}else if (entity.getOrderType().equals("1")) {//短工
			holder.label_iv.setBackgroundResource(R.drawable.shotwork_img);
			holder.payrolltime_tv.setText(entity.getContractstartdatetime()+"~"+entity.getContractenddatetime());
			holder.time_toast_tv.setText("签约日期：");
		}
	
		holder.name_tv.setText(entity.getStorename());
		holder.number_tv.setText(entity.getOrdersn());
		String paytime = entity.getBilltime();
		// A bill time that is null or the literal text "null" becomes empty. One that holds a
		// space is cut at its last space, so "day time" becomes "day".
		if (paytime == null || paytime.equals("null")) {
			paytime = "";
		}if (paytime.contains(" ")) {
			paytime = paytime.substring(0,paytime.lastIndexOf(" "));
		}
		// Status "0" or "1" shows the hourly wage from getWorkmoney; any other status shows the
		// actual total. Either amount is followed by the yuan sign text.
		if (entity.getStatus().equals("0")||entity.getStatus().equals("1")) {
			holder.price_toast_tv.setText("计时工资：");
			holder.price_tv.setText(entity.getWorkmoney()+"元");
		}else{
			holder.price_toast_tv.setText("实际金额：");
			holder.price_tv.setText(entity.getTotalmoney()+"元");
		}
		Glide.with(context)
		.load(MainConfig.imageUrl+entity.getStorelogo())
		.bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()))
		.error(R.drawable.defult_head_img)
		.into(holder.head_iv);
		return convertView;
	}

	class ViewHolder {
		ImageView head_iv,label_iv;
		TextView name_tv,number_tv,payrolltime_tv,price_tv,time_toast_tv,price_toast_tv;
	}
}
