/*
 * Stand-in for the Baidu map SDK's PoiDetailResult (POI search, not served). The stand-in PoiSearch
 * never delivers one.
 */
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {

	public String getAddress() {
		return "";
	}
}
