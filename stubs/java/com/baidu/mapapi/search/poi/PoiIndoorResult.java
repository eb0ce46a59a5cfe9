/*
 * Stand-in for the Baidu map SDK's PoiIndoorResult (POI search, not served). The stand-in PoiSearch
 * never delivers one.
 */
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {

	public int getPageNum() {
		return 0;
	}
}
