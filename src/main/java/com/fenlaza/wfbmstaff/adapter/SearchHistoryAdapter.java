/*
 * Shows search-history entries exactly as SearchAdapter shows results, inheriting all its row and
 * data handling unchanged.
 */
package com.fenlaza.wfbmstaff.adapter;

import android.content.Context;

import com.fenlaza.wfbmstaff.model.SearchEntity;

import java.util.ArrayList;

/**
 * 搜索历史列表：与搜索结果同样只显示名称
 */
public class SearchHistoryAdapter extends SearchAdapter {

	public SearchHistoryAdapter(Context context, ArrayList<SearchEntity> list) {
		super(context, list);
	}
}
