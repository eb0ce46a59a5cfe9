/*
 * Wraps a Baidu LocationClient to take a location fix and post it to an Android Handler. The
 * constructor registers this object as the listener and applies the options in initLocation, and
 * startLoc starts the client. When a result arrives, onReceiveLocation stops the client, copies
 * the address and coordinates into fields, and sends one Message whose what is the caller's index
 * and whose Bundle holds the results. The fields keep their last successful values, so a failed
 * fix sends flag 0 along with earlier values or the defaults.
 */
package com.fenlaza.wfbmstaff.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class GetLocationUtil implements BDLocationListener {
	
	Handler handler;
	int index;
	/**
	 * These defaults, zero and empty strings, are what gets sent if the first callback is a
	 * failure.
	 */
	double latitude = 0.0;
	double longitude = 0.0;
	float radius = 0.0f;
	String location_str = "";
	String city = "";
	String province = "";
	String street = "";
	String streetNum = "";
	public LocationClient mLocationClient = null;
	/**
	 * location_str显示详细 city显示市 Latitude纬度,Longitude经度 radius半径（半径越小，结果越精确）
	 * flag返回结果：1显示成功，0显示失败。
	 * 调用 startLoc() 启动定位，结果通过 handler 以 index 为 what 发送。
	 */

	public GetLocationUtil(Context context ,Handler handler ,int index) {
		this.handler = handler ;
		this.index = index ;
		mLocationClient = new LocationClient(context); // 声明LocationClient类
		mLocationClient.registerLocationListener(this); // 注册监听函数
		initLocation();
	}

	public void startLoc() {
		mLocationClient.start();
	}

	// 设置相关参数
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		// The interval is in milliseconds; onReceiveLocation stops the client on each result, so
		// the repeat does not keep running.
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);// gps有效时输出GPS结果
		option.setIsNeedLocationDescribe(true);// 需要位置语义化结果
		option.setIsNeedLocationPoiList(true);// 需要POI结果
		option.setIgnoreKillProcess(false);// stop的时候杀死定位进程
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);// 过滤GPS仿真结果
		mLocationClient.setLocOption(option);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// The client is stopped before the result is inspected, so failures also end the request
		// and need another startLoc call.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// Only the three error loc types below count as failure; every other loc type is treated
		// as a success.
		int flag = 1;
		if (location.getLocType() == BDLocation.TypeServerError
				|| location.getLocType() == BDLocation.TypeNetWorkException
				|| location.getLocType() == BDLocation.TypeCriteriaException) {
			flag = 0;
		} else {
			province = location.getProvince();
			street = location.getStreet();
			streetNum = location.getStreetNumber() ;
			Log.i("tag","location.getStreet(); = "+location.getStreet()) ;
			Log.i("tag","location.getStreetNumber(); = "+location.getStreetNumber()) ;
			city = location.getCity();
			radius = location.getRadius() ;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			// For province P, city C, street S and number 12 this gives "P,C,S12"; a null part is
			// written as the text null by concatenation.
			location_str = province + "," + city + "," + street + streetNum ;
		}

		// With no handler the fields are still updated but nothing is sent.
		if (handler != null) {
			Message msg = handler.obtainMessage();
			 msg.what = index ;
			Log.i("tag", "location_str1 =" + location_str);
			Bundle data = new Bundle();
			data.putInt("flag", flag);
			data.putFloat("radius", radius);
			data.putDouble("latitude", latitude);
			data.putDouble("longitude", longitude);
			data.putString("location_str", location_str);
			data.putString("city", city);
			data.putString("province", province);
			// The "street" key holds street and number joined, while location_str also adds
			// province and city.
			data.putString("street", street+streetNum);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
	}

}
