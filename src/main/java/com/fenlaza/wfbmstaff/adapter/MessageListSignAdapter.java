/*
 * Feeds a ListView of messages, one row per entry with no header, showing a title, content, a
 * reformatted date and a read-state image. getView turns the type code into a title, trims and
 * rewrites the date, and picks the image from the status code. Rows cache their views in a
 * ViewHolder kept as the view's tag. setData swaps the list and redraws.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.model.MessageEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageListSignAdapter extends BaseAdapter {

	Context context;
	ArrayList<MessageEntity> message_list;
	LayoutInflater inflater;

	public MessageListSignAdapter(Context context,
			ArrayList<MessageEntity> message_list) {
		this.context = context;
		this.message_list = message_list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference and triggers a redraw; the list is not copied.
	 */
	public void setData(ArrayList<MessageEntity> message_list) {
		this.message_list = message_list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return message_list.size();
	}

	@Override
	public Object getItem(int position) {
		return message_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The position indexes the list directly because there is no header row.
		MessageEntity entity = message_list.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.messagelist_sign_item_layout, null);
				holder.content_tv = (TextView) convertView.findViewById(R.id.messagelist_item_content_tv);
				holder.title_tv = (TextView) convertView.findViewById(R.id.messagelist_item_title_tv);
				holder.date_tv = (TextView) convertView.findViewById(R.id.messagelist_item_date_tv);
				holder.message_state_img = (ImageView) convertView.findViewById(R.id.messagelist_sign_img);
				// Keeping the holder as the tag lets recycled rows skip the findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.content_tv.setText(entity.getContent());
			String data=entity.getDate();
			// Only the part before the first space is kept, so a value of the form yyyy-MM-dd
			// HH:mm:ss becomes yyyy-MM-dd before parsing.
			if(data.contains(" ")){
				data=data.substring(0, data.indexOf(" "));
			}
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			try {
				// On success the date is rewritten in the yyyy年MM月dd日 form. If parsing fails, the
				// stack trace is printed and the trimmed string is shown as it stands.
				Date date = sdf.parse(data);
				SimpleDateFormat sdf2=new SimpleDateFormat("yyyy年MM月dd日");
				data=sdf2.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.date_tv.setText(data);
			// Type codes "1" to "12", compared as strings, each map to a fixed Chinese title.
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
			}
			// Status "0" sets the not-read image and "1" the read image, applied as the image
			// view's background.
			if(entity.getStatus().equals("0")){
				holder.message_state_img.setBackgroundResource(R.drawable.message_notread_img);
			}else if(entity.getStatus().equals("1")){
				holder.message_state_img.setBackgroundResource(R.drawable.message_hasread_img);
			}
		return convertView;
	}

	class ViewHolder {
		TextView title_tv,content_tv,date_tv;
		ImageView message_state_img;
	}
}
