/*
 * Stand-in for the Baidu map SDK's OnGetPoiSearchResultListener (POI search, not served), with exactly
 * the three callbacks the app overrides. The stand-in PoiSearch only ever calls onGetPoiResult.
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiIndoorResult(PoiIndoorResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
