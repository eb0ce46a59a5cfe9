/*
 * Binds job postings to list rows. Each row shows the store name, the pay with a unit chosen by
 * work type, every shift joined into one line, a star rating, a distance and a rounded store logo
 * loaded with Glide. Rows are reused through a ViewHolder kept as the view's tag, so child views
 * are inflated and looked up only when no recycled view is passed in. setData swaps the whole
 * backing list and triggers a redraw, and item ids are simply positions.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.model.WorkEntity;
import com.fenlaza.wfbmstaff.model.WorkTimeEntity;
import com.fenlaza.wfbmstaff.util.MainConfig;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class WorkAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	
	/**
	 * Backing list read by every adapter callback; it is stored by reference, not copied.
	 */
	ArrayList<WorkEntity> work_list;
	
	public WorkAdapter(Context context,ArrayList<WorkEntity> list){
		this.context = context;
		this.work_list = list;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the list reference and notifies observers so the list view queries getCount and
	 * getView again.
	 */
	public void setData(ArrayList<WorkEntity> list){
		this.work_list = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return work_list.size();
	}

	@Override
	public Object getItem(int position) {
		return work_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WorkEntity work = work_list.get(position);
		ViewHolder holder = null;
		// A null convertView means there is nothing to recycle, so the row is inflated and its
		// child views cached in a holder set as the tag; otherwise the cached holder is reused.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.frag_work_item_layout,null);
			
			holder.work_tv = (TextView)convertView.findViewById(R.id.frag_work_item_worktime_tv);
			holder.name_tv = (TextView)convertView.findViewById(R.id.frag_work_item_name_tv);
			holder.distance_tv = (TextView)convertView.findViewById(R.id.frag_work_item_distance_tv);
			holder.price_tv = (TextView)convertView.findViewById(R.id.frag_work_item_price_tv);
			holder.head_iv = (ImageView)convertView.findViewById(R.id.frag_work_item_head_iv);
			holder.auth_iv = (ImageView)convertView.findViewById(R.id.frag_work_item_auth_iv);
			
			holder.star_bar = (RatingBar)convertView.findViewById(R.id.frag_work_item_ratingbar);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.name_tv.setText(work.getStorename());
		// Worktype "0" gets the hourly unit, any other non-null value the daily unit, and a null
		// worktype falls back to hourly, so price 20 with worktype "1" reads 20元/天.
		if(work.getWorktype()!=null){
			if(work.getWorktype().equals("0")){
				holder.price_tv.setText(work.getPrice()+"元/小时");
			}else{
				holder.price_tv.setText(work.getPrice()+"元/天");
			}
		}else{
			holder.price_tv.setText(work.getPrice()+"元/小时");
		}
		
		ArrayList<WorkTimeEntity> time_list = work.getTime_list();
		// Each shift is appended as start~end plus a space, so two shifts read like 09:00~12:00
		// 14:00~18:00 with a trailing space; an empty list leaves the text blank.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < time_list.size(); i++) {
			WorkTimeEntity time_entity = time_list.get(i);
			buffer.append(time_entity.getStartTime());
			buffer.append("~");
			buffer.append(time_entity.getEndTime());
			buffer.append(" ");
		}
		
		holder.work_tv.setText(buffer.toString());
		holder.star_bar.setRating(work.getStars());
		holder.distance_tv.setText("距您"+work.getDistance()+"KM");
		
		// The logo URL is the configured image prefix plus the store's logo path, drawn with
		// corner radius 5 and no margin; the default head drawable is shown if loading fails.
		Glide.with(context).load(MainConfig.imageUrl+work.getStorelogo())
		.bitmapTransform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 5, 0))
		.error(R.drawable.defult_head_img).into(holder.head_iv);
		
		return convertView;
	}

	class ViewHolder {
		TextView work_tv, name_tv, price_tv, distance_tv;
		ImageView head_iv, auth_iv;

		RatingBar star_bar;
	}
}
