/*
 * List adapter for pay statistics: each JobPayGZSREntity row shows its date, store name, contract
 * number, and paid and unpaid totals with a 元 suffix. Rows are reused through a ViewHolder kept in
 * the view's tag, and the list passed in is read directly.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.model.JobPayGZSREntity;

import java.util.ArrayList;

public class GZSRAdapter extends BaseAdapter
{
	ArrayList<JobPayGZSREntity> gzsr_list;
	LayoutInflater inflater;
	Context context;

	public GZSRAdapter(Context context, ArrayList<JobPayGZSREntity> gzsr_list)
	{
		this.context = context;
		this.gzsr_list = gzsr_list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return gzsr_list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return gzsr_list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		JobPayGZSREntity entity = gzsr_list.get(position);

		ViewHolder holder = null;
		if (convertView == null)
		{

			holder = new ViewHolder();
			// Inflating with a null parent makes the root's layout_ size attributes be ignored, so
			// the row gets default layout parameters.
			convertView = inflater.inflate(R.layout.jobpaygzsr_item_layout, null);
			holder.time_tv = (TextView) convertView.findViewById(R.id.jobpaygzrs_item_time_tv);
			holder.number_tv = (TextView) convertView.findViewById(R.id.jobpaygzrs_item_number_tv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.jobpaygzrs_item_name_tv);
			holder.haspay_tv = (TextView) convertView.findViewById(R.id.jobpaygzrs_item_haspay_tv);
			holder.notpay_tv = (TextView) convertView.findViewById(R.id.jobpaygzrs_item_notpay_tv);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.time_tv.setText(entity.getStatisticsDate());
		holder.name_tv.setText(entity.getStoreName());

		// Totals are shown as given followed by 元; for example 120.5 becomes "120.5元", and a null
		// value shows as "null元".
		holder.haspay_tv.setText(entity.getPaidTotalMoney() + "元");
		holder.notpay_tv.setText(entity.getUnPaidTotalMoney() + "元");
		holder.number_tv.setText(entity.getContractSn());
		return convertView;
	}

	class ViewHolder
	{
		TextView time_tv;
		TextView number_tv;
		TextView name_tv;
		TextView haspay_tv;
		TextView notpay_tv;
	}

}
