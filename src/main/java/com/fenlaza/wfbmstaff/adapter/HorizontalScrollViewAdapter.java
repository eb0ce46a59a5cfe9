/*
 * Supplies image views for an array of image paths through adapter-style methods, without
 * extending an Android adapter class. Each path is appended to MainConfig.imageUrl and loaded with
 * Glide, with a placeholder image if loading fails.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.util.MainConfig;

public class HorizontalScrollViewAdapter
{

	private Context mContext;
	private LayoutInflater mInflater;
	private String[] mDatas;

	public HorizontalScrollViewAdapter(Context context, String[] mDatas)
	{
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mDatas = mDatas;
	}

	public int getCount()
	{
		return mDatas.length;
	}

	public Object getItem(int position)
	{
		return mDatas[position];
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// A position outside the array returns convertView unchanged, which is null when no view
		// was passed in.
		if (position < mDatas.length)
		{
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				// Passing parent with false applies the layout's size attributes without attaching
				// the view.
				convertView = mInflater.inflate(R.layout.ent_detail_photo_item_layout, parent, false);
				viewHolder.mImg = (ImageView) convertView.findViewById(R.id.personal_detail_photo_item_iv);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Log.i("tag", "imageurl = " + mDatas[position]);
			Glide.with(mContext).load(MainConfig.imageUrl + mDatas[position]).error(R.drawable.defult_nodaa_img)
					.into(viewHolder.mImg);
		}

		return convertView;
	}

	private class ViewHolder
	{
		ImageView mImg;
	}

}
