/*
 * Shows a balance history as a mixed list of section headers and money rows. An entry whose id is
 * null is a header (view type 0) titled from its type string, and every other entry is a detail
 * row (type 1) with date, description and signed amount. Declaring two view types makes the list
 * recycle each row only into a view of the same type, which keeps the Viewholder tag cast valid.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.model.SZDetailEntity;

import java.util.ArrayList;

public class ZHYEAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	
	ArrayList<SZDetailEntity> ye_list;
	
	public ZHYEAdapter(Context context,ArrayList<SZDetailEntity> list){
		this.context = context;
		this.ye_list = list;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return ye_list.size();
	}

	@Override
	public Object getItem(int position) {
		return ye_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A null id marks a header and anything else a detail row; returned values must stay
		// within 0..getViewTypeCount()-1.
		SZDetailEntity szDetailEntity = ye_list.get(position);
		return szDetailEntity.getId()==null?0:1;
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		
		SZDetailEntity szDetailEntity = ye_list.get(position);
		
		if(type==0){
			if(convertView==null){
				convertView = inflater.inflate(R.layout.jobpaymanager_yeitem_layout1,null);
			}
			
			// Headers keep no holder and look up their title view on every bind.
			TextView tv = (TextView)convertView.findViewById(R.id.jobpyamanager_item_title_tv);
			if(szDetailEntity.getType().equals("paidOrders")){
				tv.setText("收支明细");
			}else if(szDetailEntity.getType().equals("delayPayOrders")){
				tv.setText("延期支付");
			}
		}else if(type==1){
			Viewholder holder = null;
			if(convertView==null){
				holder = new Viewholder();
				
				convertView = inflater.inflate(R.layout.jobpaymanager_yeitem_layout2,null);
				
				holder.date_tv = (TextView)convertView.findViewById(R.id.jobpaymanager_item_date_tv);
				holder.desc_tv = (TextView)convertView.findViewById(R.id.jobpaymanager_item_desc_tv);
				holder.price_tv = (TextView)convertView.findViewById(R.id.jobpaymanager_item_price_tv);
				convertView.setTag(holder);
			}else{
				holder = (Viewholder)convertView.getTag();
			}
			
			holder.date_tv.setText(szDetailEntity.getDate());
			holder.desc_tv.setText(szDetailEntity.getContent());
			
			// A minus sign anywhere in the amount marks an outflow, shown as given in green;
			// otherwise a plus is prefixed and the text is red, so "-20" reads -20元 and "15" reads
			// +15元.
			if(szDetailEntity.getMoney().contains("-")){
				holder.price_tv.setText(szDetailEntity.getMoney()+"元");
				holder.price_tv.setTextColor(Color.parseColor("#36D900"));
			}else{
				holder.price_tv.setText("+"+szDetailEntity.getMoney()+"元");
				holder.price_tv.setTextColor(Color.parseColor("#fa2419"));
			}
		}
		
		return convertView;
	}

	class Viewholder{
		TextView date_tv,desc_tv,price_tv;
	}
}
