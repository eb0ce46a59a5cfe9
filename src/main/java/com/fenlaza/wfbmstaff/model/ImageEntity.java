/*
 * Holds an image URL, an optional loaded Bitmap and an edit flag, with plain accessors and no
 * other logic.
 */
package com.fenlaza.wfbmstaff.model;

import android.graphics.Bitmap;

public class ImageEntity {

	public String getImageurl() {
		return imageurl;
	}

	public Bitmap getBg() {
		return bg;
	}

	public void setBg(Bitmap bg) {
		this.bg = bg;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	String imageurl;
	Bitmap bg ;
	boolean edit ;

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}
}
