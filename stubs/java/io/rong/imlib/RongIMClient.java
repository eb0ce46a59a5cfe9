/*
 * Stand-in for RongCloud IMLib's RongIMClient (IM server, not served), in the 2.x callback shape the app
 * uses. No server is contacted: connect answers on the main thread. Before init it calls onError only;
 * after it, it tells the registered ConnectionStatusListener CONNECTED and the callback onSuccess (with
 * the token as user id, there being no user directory) for a non-empty token, else TOKEN_INCORRECT and
 * onTokenIncorrect.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RongIMClient {

	private static ConnectionStatusListener statusListener;
	private static boolean initialized;

	public static void init(Context context) {
		initialized = true;
	}

	public static void setConnectionStatusListener(ConnectionStatusListener listener) {
		statusListener = listener;
	}

	public static void connect(final String token, final ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!initialized) {
				callback.onError(ErrorCode.UNKNOWN);
				return;
			}
			boolean ok = token != null && token.length() > 0;
			if (statusListener != null) {
				statusListener.onChanged(ok ? ConnectionStatusListener.ConnectionStatus.CONNECTED
						: ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
			}
			if (ok) {
				callback.onSuccess(token);
			} else {
				callback.onTokenIncorrect();
			}
		});
	}

	public interface ConnectionStatusListener {

		void onChanged(ConnectionStatus status);

		enum ConnectionStatus {
			NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT,
			TOKEN_INCORRECT, SERVER_INVALID
		}
	}

	public static abstract class ConnectCallback {

		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	/** The app only logs it; the stand-in reports it for a connect before init. */
	public enum ErrorCode {
		UNKNOWN
	}
}
