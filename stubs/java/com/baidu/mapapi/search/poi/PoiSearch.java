/*
 * Stand-in for the Baidu map SDK's PoiSearch (POI search server, not served). searchInCity asks Android's
 * Geocoder (SDKInitializer.getGeocoder(), getFromLocationName with "city keyword", at most pageCapacity
 * places; there are no further pages, so pageNum is only echoed back) and delivers a PoiResult to
 * onGetPoiResult on the main thread: name = feature name (else the keyword), address = first address
 * line, city = locality (else the searched city), location = its coordinates. Nothing found, no
 * Geocoder or a Geocoder error gives getAllPoi() == null. destroy() has nothing to release here.
 */
package com.baidu.mapapi.search.poi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
	}

	public boolean searchInCity(final PoiCitySearchOption option) {
		Geocoder geocoder = SDKInitializer.getGeocoder();
		String name = (option.city == null ? "" : option.city + " ") + option.keyword;
		if (geocoder == null) {
			answer(option, null);
		} else if (Build.VERSION.SDK_INT >= 33) {
			geocoder.getFromLocationName(name, option.pageCapacity, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					answer(option, addresses);
				}

				@Override
				public void onError(String message) {
					answer(option, null);
				}
			});
		} else {
			List<Address> addresses;
			try {
				addresses = geocoder.getFromLocationName(name, option.pageCapacity);
			} catch (IOException e) {
				addresses = null;
			}
			answer(option, addresses);
		}
		return true;
	}

	private void answer(PoiCitySearchOption option, List<Address> addresses) {
		List<PoiInfo> pois = null;
		if (addresses != null && !addresses.isEmpty()) {
			pois = new ArrayList<PoiInfo>();
			for (Address a : addresses) {
				PoiInfo info = new PoiInfo();
				info.name = a.getFeatureName() != null ? a.getFeatureName() : option.keyword;
				info.address = a.getAddressLine(0) != null ? a.getAddressLine(0) : "";
				info.city = a.getLocality() != null ? a.getLocality() : option.city;
				info.location = new LatLng(a.getLatitude(), a.getLongitude());
				pois.add(info);
			}
		}
		final PoiResult result = new PoiResult(option.pageNum, pois);
		handler.post(() -> listener.onGetPoiResult(result));
	}
}
