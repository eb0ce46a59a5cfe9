/*
 * Feeds a ListView of MySignEntity entries. Each row shows the store name, an hourly price, the
 * sign number, start and end times, and a store logo loaded with Glide. Rows cache their views in
 * a ViewHolder kept as the view's tag. setData swaps in a new list together with a new longorshort
 * value before redrawing.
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
import com.fenlaza.wfbmstaff.model.MySignEntity;
import com.fenlaza.wfbmstaff.util.MainConfig;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MySignAdapter extends BaseAdapter {

	Context context;
	ArrayList<MySignEntity> work_list;
	LayoutInflater inflater;
	int longorshort;

	public MySignAdapter(Context context,
			ArrayList<MySignEntity> work_list,int longorshort) {
		this.context = context;
		this.work_list = work_list;
		this.longorshort=longorshort;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Both the list and longorshort are replaced before notifyDataSetChanged, so the redraw sees
	 * them together.
	 */
	public void setData(ArrayList<MySignEntity> work_list,int longorshort) {
		this.work_list = work_list;
		this.longorshort=longorshort;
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
		MySignEntity entity = work_list.get(position);
		// A new row inflates the layout and looks up its views once; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mysign_item_layout, null);
			holder.num_tv = (TextView) convertView.findViewById(R.id.frag_work_item_sign_tv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.frag_work_item_name_tv);
			holder.price_tv = (TextView) convertView.findViewById(R.id.frag_work_item_price_tv);
			holder.head_iv = (ImageView) convertView.findViewById(R.id.frag_work_item_head_iv);
			holder.auth_iv = (ImageView) convertView.findViewById(R.id.frag_work_item_auth_iv);
			holder.starttime_tv = (TextView) convertView.findViewById(R.id.mysign_item_starttime_tv);
			holder.endtime_tv = (TextView) convertView.findViewById(R.id.mysign_item_endtime_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.i("tag", "MyWorkAdapter  name = "+entity.getStoreName());
		holder.name_tv.setText(entity.getStoreName());
		// The price is shown with a fixed per-hour unit suffix.
		holder.price_tv.setText(entity.getPrice()+"元/小时");
		holder.num_tv.setText(entity.getSign_number());
		holder.starttime_tv.setText(entity.getStartTime());
		holder.endtime_tv.setText(entity.getEndTime());
		// The logo URL is MainConfig.imageUrl followed by the entity's logo path. Glide rounds the
		// corners with radius 5 and no margin, and shows the default head image if loading fails.
		// Glide binds the request to the image view, so a recycled row's earlier load is replaced.
		Glide.with(context).load(MainConfig.imageUrl+entity.getStoreLogo()).bitmapTransform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 5, 0)).error(R.drawable.defult_head_img).into(holder.head_iv);
		holder.head_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name_tv,starttime_tv,endtime_tv,price_tv,num_tv;
		ImageView head_iv,auth_iv;
	}
}
