/*
 * Stand-in for the Baidu map SDK's SDKInitializer (map engine, not served). There is no engine to start;
 * initialize only makes the one Android Geocoder (null when the platform has none) that the stand-in
 * PoiSearch and LocationClient ask for places and addresses. getGeocoder() is the stand-in's own
 * addition: it is how they reach it, and how a Robolectric run presets its answers
 * (shadowOf(SDKInitializer.getGeocoder()).setFromLocation(...)).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class SDKInitializer {

	private static Geocoder geocoder;

	public static void initialize(Context context) {
		geocoder = Geocoder.isPresent() ? new Geocoder(context) : null;
	}

	public static Geocoder getGeocoder() {
		return geocoder;
	}
}
