/*
 * Backs a photo grid with a list of ImageEntity objects, drawing each row from either a server
 * image or a local bitmap. getView reuses rows through a ViewHolder kept in the view tag. In edit
 * mode, a click on a row flips its entity's edit flag and redraws the grid, so the selection lives
 * in the shared entities and not in the adapter. setData replaces the list and the mode together.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.model.ImageEntity;
import com.fenlaza.wfbmstaff.util.MainConfig;

import java.util.ArrayList;

/**
 * 简历照片网格
 * A server photo (imageurl) loads through Glide, a newly added one shows its bitmap. In edit mode
 * a tap toggles the entity's edit flag, which marks it for deletion, and shows a tick.
 */
public class PhotoListAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<ImageEntity> image_list;
	/**
	 * When false, the tick stays hidden and rows take no clicks, whatever the entities' flags
	 * hold.
	 */
	boolean edit;

	public PhotoListAdapter(Context context, ArrayList<ImageEntity> image_list, boolean edit) {
		this.context = context;
		this.image_list = image_list;
		this.edit = edit;
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<ImageEntity> image_list, boolean edit) {
		this.image_list = image_list;
		this.edit = edit;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return image_list == null ? 0 : image_list.size();
	}

	@Override
	public Object getItem(int position) {
		return image_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.photolist_item_layout, parent, false);
			holder = new ViewHolder();
			holder.photo_iv = (ImageView) convertView.findViewById(R.id.photolist_item_iv);
			holder.check_iv = (ImageView) convertView.findViewById(R.id.photolist_item_check_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageEntity entity = image_list.get(position);
		// Any non-null imageurl is used, even an empty one. It is appended to MainConfig.imageUrl,
		// and a failed load shows the default image.
		if (entity.getImageurl() != null) {
			Glide.with(context).load(MainConfig.imageUrl + entity.getImageurl())
					.error(R.drawable.defult_nodaa_img).into(holder.photo_iv);
		} else {
			// A recycled row may still have a pending server load, and clearing it stops that load
			// from later overwriting the local bitmap.
			Glide.clear(holder.photo_iv);
			holder.photo_iv.setImageBitmap(entity.getBg());
		}
		// The tick shows only when edit mode is on and the entity's flag is set.
		holder.check_iv.setVisibility(edit && entity.isEdit() ? View.VISIBLE : View.GONE);
		if (edit) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					entity.setEdit(!entity.isEdit());
					notifyDataSetChanged();
				}
			});
		} else {
			// A recycled row may still carry an edit-mode listener from earlier, so the listener
			// is removed explicitly.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView photo_iv, check_iv;
	}
}
