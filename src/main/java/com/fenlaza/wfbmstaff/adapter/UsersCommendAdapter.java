/*
 * Binds store reviews to list rows. Each row shows the store name and circular logo, the review
 * time and text, and three star ratings for work attitude, technical skill and following the
 * agreement. Row views are cached in a ViewHolder tag. The list passed to the constructor stays in
 * use for the adapter's whole life, since no method replaces it.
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
import com.fenlaza.wfbmstaff.model.UsersCommend;
import com.fenlaza.wfbmstaff.util.MainConfig;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class UsersCommendAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<UsersCommend> commend_list;

	public UsersCommendAdapter(Context context,
			ArrayList<UsersCommend> commend_list) {
		super();
		this.context = context;
		this.commend_list = commend_list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return commend_list.size();
	}

	@Override
	public Object getItem(int position) {
		return commend_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		UsersCommend commend = commend_list.get(position);
		// Only new rows inflate the layout and look up the seven views; recycled rows reuse the
		// tagged holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.entdetail_commend_item_layout, null);
			holder = new ViewHolder();
			holder.content_tv = (TextView)convertView.findViewById(R.id.personaldetail_commend_item_content_tv);
			holder.name_tv = (TextView)convertView.findViewById(R.id.personaldetail_commend_item_name_tv);
			holder.time_tv = (TextView)convertView.findViewById(R.id.personaldetail_commend_item_time_tv);
			holder.work_bar = (RatingBar)convertView.findViewById(R.id.personaldetail_commend_item_work_bar);
			holder.techn_bar = (RatingBar)convertView.findViewById(R.id.personaldetail_commend_item_techn_bar);
			holder.follow_bar = (RatingBar)convertView.findViewById(R.id.personaldetail_commend_item_follow_bar);
			holder.head_iv = (ImageView)convertView.findViewById(R.id.personaldetail_commend_item_head_iv);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name_tv.setText(commend.getStorename());
		// The time text puts the create time between two fixed characters, reading as "on <time>
		// reviewed".
		holder.time_tv.setText("于"+commend.getCreatetime()+"评价");
		holder.content_tv.setText(commend.getContent());
		// Each rating is parsed only when its string is non-null and non-empty; otherwise the bar
		// shows no stars. Integer.parseInt throws on text such as "4.5", which fails the whole row.
		holder.work_bar.setRating(0);
		holder.techn_bar.setRating(0);
		holder.follow_bar.setRating(0);
		// Resetting the bars to zero first matters for recycled rows, which would otherwise keep
		// the last review's stars when this rating is blank. A value of "3", for example, parses
		// to 3 and sets three stars.
		if (commend.getWorkattitude() != null && !commend.getWorkattitude().equals("")) {
			holder.work_bar.setRating(Integer.parseInt(commend.getWorkattitude()));
		}
		if (commend.getTechnicalskill() != null && !commend.getTechnicalskill().equals("")) {
			holder.techn_bar.setRating(Integer.parseInt(commend.getTechnicalskill()));
		}
		if (commend.getFollowtreaty() != null && !commend.getFollowtreaty().equals("")) {
			holder.follow_bar.setRating(Integer.parseInt(commend.getFollowtreaty()));
		}
		// The logo URL is the image base path from MainConfig followed by the store logo path.
		// Glide crops the image to a circle and falls back to the default head image when loading
		// fails.
		Glide.with(context)
		.load(MainConfig.imageUrl+commend.getStorelogo())
		.bitmapTransform(new CropCircleTransformation(Glide.get(context).getBitmapPool()))
		.error(R.drawable.defult_head_img)
		.into(holder.head_iv);
		return convertView;
	}

	class ViewHolder {
		TextView name_tv, time_tv, content_tv;
		RatingBar work_bar, techn_bar, follow_bar;
		ImageView head_iv;
	}
}
