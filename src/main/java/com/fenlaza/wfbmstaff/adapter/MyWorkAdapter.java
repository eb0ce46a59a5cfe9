/*
 * Feeds a ListView of MyworkEntity jobs. Each row shows the store name, a price whose unit depends
 * on the work type, a work time range, a category and a store logo loaded through Glide. Rows
 * cache their views in a ViewHolder kept as the view's tag, and every shown field is set on each
 * getView call so it overwrites what a recycled row showed.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.model.MyworkEntity;
import com.fenlaza.wfbmstaff.util.MainConfig;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MyWorkAdapter extends BaseAdapter {

	Context context;
	ArrayList<MyworkEntity> work_list;
	LayoutInflater inflater;

	public MyWorkAdapter(Context context,
			ArrayList<MyworkEntity> work_list) {
		this.context = context;
		this.work_list = work_list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference and triggers a redraw; the list is not copied.
	 */
	public void setData(ArrayList<MyworkEntity> work_list) {
		this.work_list = work_list;
		notifyDataSetChanged();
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
		ViewHolder holder;
		MyworkEntity entity = work_list.get(position);
		// A fresh row inflates the layout and looks up its views once; recycled rows take the
		// holder from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.frag_mywork_item_layout, null);
			holder.work_tv = (TextView) convertView.findViewById(R.id.frag_work_item_worktime_tv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.frag_work_item_name_tv);
			holder.distance_tv = (TextView) convertView.findViewById(R.id.frag_work_item_distance_tv);
			holder.price_tv = (TextView) convertView.findViewById(R.id.frag_work_item_price_tv);
			holder.head_iv = (ImageView) convertView.findViewById(R.id.frag_work_item_head_iv);
			holder.auth_iv = (ImageView) convertView.findViewById(R.id.frag_work_item_auth_iv);
			holder.worktype_tv = (TextView) convertView.findViewById(R.id.frag_work_item_worktype_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.i("tag", "MyWorkAdapter  name = "+entity.getStoreName());
		holder.name_tv.setText(entity.getStoreName());
		// Work type "0" gets a per-hour unit suffix; any other value, including an empty one, gets
		// a per-day suffix.
		if(entity.getWorkType().equals("0")){
			holder.price_tv.setText(entity.getPrice()+"元/小时");
		}else{
			holder.price_tv.setText(entity.getPrice()+"元/天");
		}
		// The row falls back to the contract start and end only when both start and end time are
		// empty strings. If just one is empty, the range shows with that side blank.
		if(entity.getStartTime().equals("")&&entity.getEndTime().equals("")){
			holder.work_tv.setText(entity.getContractstartdatetime()+"~"+entity.getContractenddatetime());
		}else{
			holder.work_tv.setText(entity.getStartTime()+"~"+entity.getEndTime());
		}
		// A null category empties the text, so a recycled row does not keep the previous entry's
		// category.
		if(entity.getWorkCatogray()!=null){
			holder.worktype_tv.setText(entity.getWorkCatogray());
		}else{
			holder.worktype_tv.setText("");
		}
		// The logo URL is MainConfig.imageUrl plus the logo path. Corners are rounded with radius
		// 5 and no margin, and the default head image is shown if loading fails.
		Glide.with(context).load(MainConfig.imageUrl+entity.getStoreLogo()).bitmapTransform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 5, 0)).error(R.drawable.defult_head_img).into(holder.head_iv);
		return convertView;
	}

	class ViewHolder {
		TextView name_tv,work_tv,distance_tv,price_tv,worktype_tv;
		ImageView head_iv,auth_iv;
	}
}
