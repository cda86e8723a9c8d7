/*
 * Keeps one process-wide foreground flag and a listener list, both written under the class lock;
 * broadcastAppStatus records the new state and then notifies a snapshot of the listeners, while
 * isForeground reads the last recorded state.
 */
package com.tencent.mars.comm;

import com.valdanor.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class AppStatusManager {

	private static final String TAG = "AppStatusManager";


	public interface AppStatusListener {
		void onForegroundChange(boolean isForeground);
	}

	private static List<AppStatusListener> listeners = new ArrayList<AppStatusListener>();

	/**
	 * -1 means no broadcast yet, 1 foreground, 0 background.
	 */
	private static long curForegroundStatus = -1;

	public static void broadcastAppStatus(boolean isForeground) {
		ArrayList<AppStatusListener> tmpListeners = null;
		synchronized (AppStatusManager.class) {
			// Copying under the lock lets callbacks run outside it, so a listener may register or
			// unregister during notification.
			tmpListeners = new ArrayList<>(listeners);
			curForegroundStatus = isForeground ? 1 : 0;
		}
		if (tmpListeners.isEmpty()) {
			Logger.i(TAG, "tmpListeners empty, return");
			return;
		}

		for (AppStatusListener listener : tmpListeners) {
			listener.onForegroundChange(isForeground);
		}
	}

	public static boolean isForeground() {
		if (curForegroundStatus < 0) {
			Logger.w(TAG, "isForeground but curForegroundStatus:%d", curForegroundStatus);
		}

		return curForegroundStatus == 1;
	}


	public static void registerAppStatusListener(AppStatusListener listener) {
		synchronized (AppStatusManager.class) {
			listeners.add(listener);
		}
	}

	public static void unregisterAppStatusListener(AppStatusListener listener) {
		synchronized (AppStatusManager.class) {
			listeners.remove(listener);
		}
	}
}
