/*
 * Binds the chosen trading areas to rows that show the area name and a delete icon. Each bind
 * sizes the name view from dimension resources and gives it margins. Each bind also hooks the icon
 * to the ClickCallBack given at construction, passing that row's position to it. The list is held
 * by reference and replaced through setData, which redraws the rows.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.interf.ClickCallBack;
import com.fenlaza.wfbmstaff.model.TradingAreaEntity;

import java.util.ArrayList;

public class TradingAreaSelectedAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<TradingAreaEntity> area_list;
	ClickCallBack callback;

	public TradingAreaSelectedAdapter(Context context,
			ArrayList<TradingAreaEntity> area_list, ClickCallBack callback) {
		super();
		this.context = context;
		this.area_list = area_list;
		this.callback = callback;
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<TradingAreaEntity> area_list) {
		this.area_list = area_list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return area_list.size();
	}

	@Override
	public Object getItem(int position) {
		return area_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		TradingAreaEntity entity = area_list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.tradingarea_selected_item_layout,
					null);
			holder.tv = (TextView) convertView.findViewById(R.id.tradingarea_item_btn);
			holder.del_iv = (ImageView) convertView.findViewById(R.id.tradingarea_selected_del_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(entity.getName());
		Log.i("tag", "TradingArea  selected = " + entity.getName() + ":" + entity.isSelected());
		// Width and height are truncated to whole pixels by getDimensionPixelOffset and applied
		// through fresh params on every bind, so all rows match.
		int width = context.getResources().getDimensionPixelOffset(
				R.dimen.selecttradingarea_btn_width);
		int height = context.getResources().getDimensionPixelOffset(
				R.dimen.selecttradingarea_btn_height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// The right and top margins both take the same dimension resource, so the gap after each
		// name equals the gap above it.
		params.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.selecttradingarea_btn_leftmargin);
		params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.selecttradingarea_btn_leftmargin);
		holder.tv.setLayoutParams(params);
		// The position is copied into a final local so the anonymous listener can capture it.
		final int index = position;
		// The listener is replaced on every bind, so a recycled row reports its current position
		// rather than the one it was first built for. The callback must be non-null by the time
		// the icon is tapped.
		holder.del_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.setClickView(index);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv;
		ImageView del_iv;
	}
}
