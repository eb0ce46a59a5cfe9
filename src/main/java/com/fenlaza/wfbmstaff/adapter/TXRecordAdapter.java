/*
 * Binds a list of TXRecordEntity records to rows that each show an amount with the yuan sign text
 * and a date. The two text views are cached in a ViewHolder tag.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.model.TXRecordEntity;

import java.util.ArrayList;

public class TXRecordAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<TXRecordEntity> record_list;
	
	public TXRecordAdapter(Context context,
			ArrayList<TXRecordEntity> record_list) {
		super();
		this.context = context;
		this.record_list = record_list;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the held list with the caller's own list, not a copy, and asks the view to redraw
	 * from it.
	 */
	public void changeData(ArrayList<TXRecordEntity> record_list){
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
		TXRecordEntity entity = record_list.get(position);
		// Views are looked up once per inflated row; recycled rows take the holder from the tag
		// instead.
		if (convertView == null) {
			holder =  new ViewHolder();
			convertView = inflater.inflate(R.layout.txrecord_item_layout, null);
			holder.price_tv = (TextView) convertView.findViewById(R.id.txrecord_item_price_tv);
			holder.date_tv = (TextView) convertView.findViewById(R.id.txrecord_item_data_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both fields are set on every bind, so a recycled row shows only this record. The amount
		// is the price followed by the yuan sign text.
		holder.price_tv.setText(entity.getPrice()+"元");
		holder.date_tv.setText(entity.getDate());
		return convertView;
	}

	class ViewHolder{
		TextView price_tv,date_tv;
	}
}
