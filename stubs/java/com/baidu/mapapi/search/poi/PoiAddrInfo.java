/*
 * Stand-in for the Baidu map SDK's PoiAddrInfo (POI search, not served). The app only logs the list;
 * the stand-in PoiResult has none.
 */
package com.baidu.mapapi.search.poi;

public class PoiAddrInfo {
}
