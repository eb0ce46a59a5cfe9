/*
 * List adapter with one row per WorkEntity: store name, hourly price, joined time ranges, star
 * rating and a rounded store logo, plus a refusal layout when agree is "2". In edit mode each
 * row's checkbox writes its state into the WorkEntity itself, so the caller reads the selection
 * from the list it passed in. setData swaps the list and the mode together and redraws.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.model.WorkEntity;
import com.fenlaza.wfbmstaff.model.WorkTimeEntity;
import com.fenlaza.wfbmstaff.util.MainConfig;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class AlterPosWorkAdapter extends BaseAdapter
{

	/**
	 * Held by reference, so getCount, getItem and getView read the caller's list as it is now.
	 */
	ArrayList<WorkEntity> work_list;
	LayoutInflater inflater;
	Context context;
	boolean edit;

	public AlterPosWorkAdapter(Context context, ArrayList<WorkEntity> work_list, boolean edit)
	{
		this.context = context;
		this.work_list = work_list;
		this.edit = edit;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<WorkEntity> work_list, boolean edit)
	{
		this.work_list = work_list;
		this.edit = edit;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return work_list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return work_list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		WorkEntity work = work_list.get(position);

		// Rows are reused through the ViewHolder in the tag, so each value set below must be set
		// on every call, or a reused row keeps its old content.
		ViewHolder holder = null;
		if (convertView == null)
		{

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.frag_alterpos_item_layout, null);
			holder.work_tv = (TextView) convertView.findViewById(R.id.frag_work_item_worktime_tv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.frag_work_item_name_tv);
			holder.distance_tv = (TextView) convertView.findViewById(R.id.frag_work_item_distance_tv);
			holder.price_tv = (TextView) convertView.findViewById(R.id.frag_work_item_price_tv);
			holder.head_iv = (ImageView) convertView.findViewById(R.id.frag_work_item_head_iv);
			holder.auth_iv = (ImageView) convertView.findViewById(R.id.frag_work_item_auth_iv);
			holder.star_bar = (RatingBar) convertView.findViewById(R.id.frag_work_item_ratingbar);
			holder.refuse_layout = (LinearLayout) convertView.findViewById(R.id.frag_work_refuse_layout);

			holder.checkbox = (CheckBox) convertView.findViewById(R.id.frag_hxr_item_checkbox);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name_tv.setText(work.getStorename());
		holder.price_tv.setText(work.getPrice() + "元/小时");
		ArrayList<WorkTimeEntity> time_list = work.getTime_list();
		// Joins each range as start~end plus a space; for example 08:00–12:00 and 14:00–18:00 give
		// "08:00~12:00 14:00~18:00 " with a trailing space.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < time_list.size(); i++)
		{
			WorkTimeEntity timeEntity = time_list.get(i);
			sb.append(timeEntity.getStartTime());
			sb.append("~");
			sb.append(timeEntity.getEndTime());
			sb.append(" ");
		}

		// agree must be non-null; "2" shows the refusal layout and any other value hides it.
		if (work.getAgree().equals("2"))
		{
			holder.refuse_layout.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.refuse_layout.setVisibility(View.GONE);
		}

		holder.work_tv.setText(sb.toString());
		holder.star_bar.setRating(work.getStars());

		// The logo path is appended to MainConfig.imageUrl and drawn with corner radius 5 and
		// margin 0; the default head image is shown if loading fails.
		Glide.with(context).load(MainConfig.imageUrl + work.getStorelogo())
				.bitmapTransform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 5, 0))
				.error(R.drawable.defult_head_img).into(holder.head_iv);

		if (edit)
		{
			holder.checkbox.setVisibility(View.VISIBLE);
			// The tag is set before setChecked because the listener left on a reused checkbox
			// fires on that call and reads its entity from the tag, so it writes the current row's
			// own value back into the current entity, not into the previous row's.
			holder.checkbox.setTag(work);
			if (work.isChecked())
			{
				holder.checkbox.setChecked(true);
			}
			else
			{
				holder.checkbox.setChecked(false);
			}

			holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{

					WorkEntity entity = (WorkEntity) buttonView.getTag();
					entity.setChecked(isChecked);
				}
			});
		}
		else
		{
			holder.checkbox.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder
	{
		TextView work_tv;
		TextView name_tv;
		TextView distance_tv;
		TextView price_tv;
		ImageView head_iv;
		ImageView auth_iv;
		RatingBar star_bar;
		LinearLayout refuse_layout;
		CheckBox checkbox;
	}

}
