/*
 * Feeds a ListView of work plans; each row shows a weekly cycle, a time span, an hourly price, a
 * work type and three buttons. The adapter itself listens to all three buttons in every row. It
 * hands each click to the ClickCallBack given at construction, with the row position kept in the
 * button's tag.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.interf.ClickCallBack;
import com.fenlaza.wfbmstaff.model.MyworkPlanEntity;

import java.util.ArrayList;

public class MyWorkPlanAdapter extends BaseAdapter implements View.OnClickListener {

	Context context;
	ArrayList<MyworkPlanEntity> list;
	LayoutInflater inflter;
	/**
	 * Receives every button click from every row, so it must be non-null by the time any button is
	 * pressed.
	 */
	ClickCallBack callback;

	public MyWorkPlanAdapter(Context context,
			ArrayList<MyworkPlanEntity> list,ClickCallBack callback) {
		this.context = context;
		this.list = list;
		inflter = LayoutInflater.from(context);
		this.callback=callback;
	}

	public void setData(ArrayList<MyworkPlanEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		MyworkPlanEntity entity=list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflter.inflate(R.layout.myworkplan_item_layout, null);
			holder.cycle_tv = (TextView) convertView.findViewById(R.id.workplan_item_cycle_tv);
			holder.timespace_tv = (TextView) convertView.findViewById(R.id.workplan_item_timespace_tv);
			holder.price_tv = (TextView) convertView.findViewById(R.id.workplan_item_price_tv);
			holder.type_tv = (TextView) convertView.findViewById(R.id.workplan_item_type_tv);
			holder.delete_btn = (Button) convertView.findViewById(R.id.workplan_delete_btn);
			holder.detail_btn = (Button) convertView.findViewById(R.id.workplan_detail_btn);
			holder.matching_btn = (Button) convertView.findViewById(R.id.workplan_matching_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The cycle text gets a fixed prefix, and the span joins start and end with a hyphen.
		holder.cycle_tv.setText("每周"+entity.getWorkcycle());
		holder.timespace_tv.setText(entity.getStarttime()+"-"+entity.getEndtime());
		holder.price_tv.setText(entity.getPrice()+"元/小时");
		holder.type_tv.setText(entity.getWorktype());
		// Listeners and tags are set on every call, not only at inflation, because a recycled
		// row's buttons would otherwise keep the position of the row they showed before.
		holder.delete_btn.setOnClickListener(this);
		holder.delete_btn.setTag(position);
		holder.detail_btn.setOnClickListener(this);
		holder.detail_btn.setTag(position);
		holder.matching_btn.setOnClickListener(this);
		holder.matching_btn.setTag(position);
		return convertView;
	}

	class ViewHolder{
		TextView cycle_tv,timespace_tv,price_tv,type_tv;
		Button delete_btn,detail_btn,matching_btn;
	}

	@Override
	public void onClick(View v) {
		// Forwards the clicked button unchanged. Its tag holds the row position, and its identity
		// tells which of the three buttons it was.
		callback.setClickView(v);
	}
}
