/*
 * Binds the shared history code to LOCATION_TABLE through DbDao's package constructor.
 */
package com.fenlaza.wfbmstaff.util;

import android.content.Context;

/**
 * 位置搜索历史：与DbDao相同，存在另一张表
 */
public class LDbDao extends DbDao {

	public LDbDao(Context context) {
		super(context, LOCATION_TABLE);
	}
}
