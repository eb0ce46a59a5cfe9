/*
 * Stand-in for the Baidu location SDK's BDLocation (location device, not served): one fix as the
 * stand-in LocationClient fills it. Coordinates are Android's (WGS-84), not converted to BD-09; the
 * address parts are "" when unknown.
 */
package com.baidu.location;

public class BDLocation {

	/** Fix from GPS / from the network (the SDK's TypeGpsLocation / TypeNetWorkLocation). */
	static final int TYPE_GPS = 61;
	static final int TYPE_NETWORK = 161;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeServerError = 167;

	int locType;
	double latitude;
	double longitude;
	float radius;
	String province = "";
	String city = "";
	String street = "";
	String streetNumber = "";

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}
}
