/*
 * Binds Baidu map POI search results to list rows, each showing the place's name and address. Row
 * views are cached in a ViewHolder tag so recycled rows skip the view lookups.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.fenlaza.wfbmstaff.R;

import java.util.List;

public class SearchLocationAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	List<PoiInfo> poi_list;

	public SearchLocationAdapter(Context context, List<PoiInfo> poi_list) {
		super();
		this.context = context;
		this.poi_list = poi_list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Points the adapter at a new result list, held by reference, and redraws. The list must be
	 * non-null, since getCount calls size on it.
	 */
	public void setData(List<PoiInfo> poi_list) {
		this.poi_list = poi_list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return poi_list.size();
	}

	@Override
	public Object getItem(int position) {
		return poi_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PoiInfo info = poi_list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.searchlocation_item_layout,
					null);
			holder = new ViewHolder();
			holder.name_tv = (TextView) convertView
					.findViewById(R.id.searchlocation_item_name_tv);
			holder.address_tv = (TextView) convertView
					.findViewById(R.id.searchlocation_item_address_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Name and address are read straight from the PoiInfo public fields and set on every bind,
		// so a recycled row never keeps a previous place.
		holder.name_tv.setText(info.name);
		holder.address_tv.setText(info.address);
		return convertView;
	}

	class ViewHolder {
		TextView name_tv, address_tv;
	}
}
