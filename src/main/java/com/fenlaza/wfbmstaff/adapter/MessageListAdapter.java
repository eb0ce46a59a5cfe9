/*
 * Feeds a ListView of messages with one fixed header row in front: position 0 shows a static top
 * layout, and every later position p shows message p-1 with a title, content and date. Two view
 * types keep header and message views in separate recycling pools. Message rows cache their text
 * views in a ViewHolder stored as the view's tag.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.model.MessageEntity;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

	Context context;
	ArrayList<MessageEntity> message_list;
	LayoutInflater inflater;

	public MessageListAdapter(Context context,
			ArrayList<MessageEntity> message_list) {
		this.context = context;
		this.message_list = message_list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps in the new list reference and redraws. The header row stays, so an empty list still
	 * gives a count of 1.
	 */
	public void setData(ArrayList<MessageEntity> message_list) {
		this.message_list = message_list;
		notifyDataSetChanged();
	}

	// one extra row for the top item at position 0
	@Override
	public int getCount() {
		return message_list.size() + 1;
	}

	// The top item at position 0 has no entry; position p returns entry p-1, as getView shows it.
	@Override
	public Object getItem(int position) {
		return position == 0 ? null : message_list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Two types let the ListView recycle header and message views apart, so getView never gets a
	 * header view for a message row or the reverse.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header (type 0); every other position is a message row (type 1).
		if(position==0){
			return 0;
		}else{
			return 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final int viewtype = getItemViewType(position);
		if(viewtype==0){
			// The header has no data to bind, so a recycled header view is returned unchanged.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.messagelist_topitem_layout, null);
			}
		}else if(viewtype==1){
			// Positions shift by one for the header: position 3 shows entry 2.
			MessageEntity entity = message_list.get(position-1);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.messagelist_item_layout, null);
				holder.content_tv = (TextView) convertView.findViewById(R.id.messagelist_item_content_tv);
				holder.title_tv = (TextView) convertView.findViewById(R.id.messagelist_item_title_tv);
				holder.date_tv = (TextView) convertView.findViewById(R.id.messagelist_item_date_tv);
				// Keeping the holder as the tag lets recycled views skip the findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.content_tv.setText(entity.getContent());
			holder.date_tv.setText(entity.getDate());
			// Type codes "1" to "13", compared as strings, each pick a fixed Chinese title.
			if(entity.getType().equals("1")){
				holder.title_tv.setText("签约提醒");
			}else if(entity.getType().equals("2")){
				holder.title_tv.setText("变更提醒");
			}else if(entity.getType().equals("3")){
				holder.title_tv.setText("解约提醒");
			}else if(entity.getType().equals("4")){
				holder.title_tv.setText("邀请提醒");
			}else if(entity.getType().equals("5")){
				holder.title_tv.setText("报名提醒");
			}else if(entity.getType().equals("6")){
				holder.title_tv.setText("开工提醒");
			}else if(entity.getType().equals("7")){
				holder.title_tv.setText("收工提醒");
			}else if(entity.getType().equals("8")){
				holder.title_tv.setText("同意签约");
			}else if(entity.getType().equals("9")){
				holder.title_tv.setText("拒绝签约");
			}else if(entity.getType().equals("10")){
				holder.title_tv.setText("考勤状态变更");
			}else if(entity.getType().equals("11")){
				holder.title_tv.setText("考勤时间变更");
			}else if(entity.getType().equals("12")){
				holder.title_tv.setText("订单金额变更");
			}else if(entity.getType().equals("13")){
				holder.title_tv.setText("删除提示");
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView title_tv,content_tv,date_tv;
	}
}
