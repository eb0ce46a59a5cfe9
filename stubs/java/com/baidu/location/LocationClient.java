/*
 * Stand-in for the Baidu location SDK's LocationClient (location device, not served). start() makes one
 * fix on the main thread from what Android's LocationManager holds (last known GPS location, else the
 * network one) and hands it to the registered listener; with neither, the BDLocation has locType
 * TypeCriteriaException (no fix). Province, city, street and number come from Android's Geocoder
 * (the one SDKInitializer.getGeocoder() holds, getFromLocation) when there is one, else stay "".
 * stop() drops a fix not yet delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private final Runnable fix = () -> listener.onReceiveLocation(locate());

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		handler.post(fix);
	}

	public void stop() {
		handler.removeCallbacks(fix);
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		BDLocation result = new BDLocation();
		result.locType = BDLocation.TYPE_GPS;
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			result.locType = BDLocation.TYPE_NETWORK;
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			result.locType = BDLocation.TypeCriteriaException;
			return result;
		}
		result.latitude = location.getLatitude();
		result.longitude = location.getLongitude();
		result.radius = location.getAccuracy();
		Geocoder geocoder = SDKInitializer.getGeocoder();
		if (geocoder != null) {
			try {
				List<Address> found = geocoder.getFromLocation(result.latitude, result.longitude, 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					result.province = orEmpty(a.getAdminArea());
					result.city = orEmpty(a.getLocality());
					result.street = orEmpty(a.getThoroughfare());
					result.streetNumber = orEmpty(a.getSubThoroughfare());
				}
			} catch (IOException e) {
				// no address: the parts stay ""
			}
		}
		return result;
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
