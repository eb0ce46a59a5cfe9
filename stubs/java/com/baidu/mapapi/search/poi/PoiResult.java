/*
 * Stand-in for the Baidu map SDK's PoiResult (POI search, not served): getAllPoi() is null when nothing
 * was found; getAllAddr() is always null.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {

	private final int pageNum;
	private final List<PoiInfo> pois;

	PoiResult(int pageNum, List<PoiInfo> pois) {
		this.pageNum = pageNum;
		this.pois = pois;
	}

	public int getCurrentPageNum() {
		return pageNum;
	}

	public List<PoiInfo> getAllPoi() {
		return pois;
	}

	public List<PoiAddrInfo> getAllAddr() {
		return null;
	}
}
