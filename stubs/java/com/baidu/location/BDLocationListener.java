/*
 * Stand-in for the Baidu location SDK's BDLocationListener (location device, not served): receives the
 * fix from LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
