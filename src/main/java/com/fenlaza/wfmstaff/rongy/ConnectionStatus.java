/*
 * Logs each connection status change reported by the Rong IM client to the debug log under the tag
 * "ConnectionStatus", and takes no other action on it.
 */
package com.fenlaza.wfmstaff.rongy;

import android.content.Context;
import android.util.Log;

import io.rong.imlib.RongIMClient;

/**
 * 融云连接状态监听：记录连接状态的变化
 */
public class ConnectionStatus implements RongIMClient.ConnectionStatusListener {

	Context context;

	public ConnectionStatus(Context context) {
		this.context = context;
	}

	@Override
	public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
		Log.d("ConnectionStatus", "onChanged: " + status);
	}
}
