/*
 * Binds trading areas to rows of fixed-size buttons. Each bind sets the area name, a size from
 * dimension resources and the selected state read from the entity. Because selection lives in the
 * entities, changing isSelected and then calling setData or redrawing updates the buttons.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.model.TradingAreaEntity;

import java.util.ArrayList;

public class TradingAreaAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<TradingAreaEntity> area_list;

	public TradingAreaAdapter(Context context,
			ArrayList<TradingAreaEntity> area_list) {
		super();
		this.context = context;
		this.area_list = area_list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps in the caller's list by reference and redraws every visible row from it.
	 */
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
			convertView = inflater.inflate(R.layout.tradingarea_item_layout,
					null);
			holder.btn = (TextView) convertView.findViewById(R.id.tradingarea_item_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.btn.setText(entity.getName());
		Log.i("tag", "TradingArea  selected = "+entity.getName() + ":" + entity.isSelected());
		// getDimensionPixelOffset turns each dimension into whole pixels by truncating. New params
		// are built on every bind, so new and recycled rows get the same size.
		int width = context.getResources().getDimensionPixelOffset(R.dimen.selecttradingarea_btn_width);
		int height = context.getResources().getDimensionPixelOffset(R.dimen.selecttradingarea_btn_height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		holder.btn.setLayoutParams(params);
		// Both branches are needed, because a recycled button keeps its old selected state unless
		// this bind resets it.
		if (entity.isSelected()) {
			holder.btn.setSelected(true);
		} else {
			holder.btn.setSelected(false);
		}
		return convertView;
	}

	class ViewHolder {
		TextView btn;
	}
}
