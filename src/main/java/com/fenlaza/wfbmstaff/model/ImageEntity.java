package com.fenlaza.wfbmstaff.model;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public class ImageEntity {

	public String getImageurl() {
		return imageurl;
	}

	public WeakReference<Bitmap> getBg() {
		return bg;
	}

	public void setBg(WeakReference<Bitmap> bg) {
		this.bg = bg;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	String imageurl;
	WeakReference<Bitmap> bg ;
	boolean edit ;

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}
}
