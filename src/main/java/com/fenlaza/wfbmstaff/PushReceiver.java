/*
 * Relays JPush custom messages inside the app. onReceive ignores every other push action and
 * re-broadcasts the title, message and extras strings under MainActivity's action and keys, so the
 * main screen gets push content through its own receiver.
 */
package com.fenlaza.wfbmstaff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.fenlaza.wfbmstaff.ui.MainActivity;

/**
 * 极光推送自定义消息：把标题、内容和附加字段转发给主界面的 MessageReceiver。
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// A field missing from the push intent comes back from getStringExtra as null and is
			// forwarded as null.
			Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(MainActivity.KEY_TITLE, intent.getStringExtra(JPushInterface.EXTRA_TITLE));
			msgIntent.putExtra(MainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			msgIntent.putExtra(MainActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(msgIntent);
		}
	}
}
