/*
 * Lists the names of SearchEntity objects in a ListView. dataChange swaps in a new list and
 * redraws. A null list yields zero rows. getView looks up the name TextView on every call instead
 * of caching it.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.model.SearchEntity;

import java.util.ArrayList;

/**
 * 搜索结果列表，每行显示店铺名
 * Rows reuse searchlocation_item_layout with the address line hidden.
 */
public class SearchAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<SearchEntity> list;

	public SearchAdapter(Context context, ArrayList<SearchEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void dataChange(ArrayList<SearchEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.searchlocation_item_layout, parent, false);
			// The address line is hidden only when a row is first inflated. Recycled rows stay
			// hidden because nothing in this adapter shows the line again.
			convertView.findViewById(R.id.searchlocation_item_address_tv).setVisibility(View.GONE);
		}
		TextView name_tv = (TextView) convertView.findViewById(R.id.searchlocation_item_name_tv);
		name_tv.setText(list.get(position).getName());
		return convertView;
	}
}
