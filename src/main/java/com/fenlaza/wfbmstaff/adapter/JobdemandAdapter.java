/*
 * List adapter that turns each Jobdemand into a row: work type, start~end time, hourly price, work
 * cycle through NumToCharUtil, shift type and head count. Times are shortened by dropping
 * everything from the last colon before they are shown.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.model.Jobdemand;
import com.fenlaza.wfbmstaff.util.NumToCharUtil;

import java.util.ArrayList;

public class JobdemandAdapter extends BaseAdapter
{

	ArrayList<Jobdemand> joblist;
	LayoutInflater inflater;
	Context context;

	public JobdemandAdapter(Context context, ArrayList<Jobdemand> joblist)
	{
		this.context = context;
		this.joblist = joblist;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return joblist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return joblist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Jobdemand job = joblist.get(position);

		ViewHolder holder = null;
		if (convertView == null)
		{

			holder = new ViewHolder();
			// A null parent makes inflate ignore the root's layout_ attributes.
			convertView = inflater.inflate(R.layout.entdetail_jobdemand_item_layout, null);
			holder.worktype_tv = (TextView) convertView.findViewById(R.id.personaldetail_jobitem_worktype_tv);
			holder.timespace_tv = (TextView) convertView.findViewById(R.id.personaldetail_jobitem_timespace_tv);
			holder.price_tv = (TextView) convertView.findViewById(R.id.personaldetail_jobitem_price_tv);
			holder.cycle_tv = (TextView) convertView.findViewById(R.id.personaldetail_jobitem_cycle_tv);
			holder.bc_tv = (TextView) convertView.findViewById(R.id.personaldetail_jobitem_bc_tv);
			holder.num_tv = (TextView) convertView.findViewById(R.id.personaldetail_jobitem_num_tv);

			// A new row keeps its TextViews in a ViewHolder tag, so reused rows skip findViewById.
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Both times must be non-null. Cutting at the last colon turns "08:30:00" into "08:30" but
		// "08:30" into "08"; a value with no colon is shown as it is.
		String starttime = job.getWorkstarttime();
		String endtime = job.getWorkendtime();
		if (starttime.contains(":"))
		{
			starttime = starttime.substring(0, starttime.lastIndexOf(":"));
		}
		if (endtime.contains(":"))
		{
			endtime = endtime.substring(0, endtime.lastIndexOf(":"));
		}

		String cycle = NumToCharUtil.NumToChar(job.getWorkcycle());

		holder.worktype_tv.setText(job.getWorktype());
		holder.timespace_tv.setText(starttime + "~" + endtime);
		// Price and head count are shown with units; for example 25 gives "25元/小时" and 3 gives
		// "3人".
		holder.price_tv.setText(job.getPrice() + "元/小时");
		holder.cycle_tv.setText(cycle);
		holder.bc_tv.setText(job.getWorktimetype());
		holder.num_tv.setText(job.getNeednum() + "人");
		return convertView;
	}

	class ViewHolder
	{
		TextView desc_tv;
		TextView worktype_tv;
		TextView timespace_tv;
		TextView price_tv;
		TextView cycle_tv;
		TextView bc_tv;
		TextView num_tv;
	}

}
