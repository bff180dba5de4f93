/*
 * Detects Home and recent-apps presses by listening for ACTION_CLOSE_SYSTEM_DIALOGS and reading
 * its "reason" extra. The listener must be set before startWatch(), because startWatch and
 * stopWatch do nothing until a receiver exists. Each stopWatch should follow a matching startWatch
 * on the same Context.
 */
package com.m4399.framework.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听用户home键点击事件
 * 
 */
public class HomeKeyWatchHelper {

	private HomeWatchRecevier receiver;
	private IntentFilter intentFilter;

	private Context context;

	public static final String TAG = "HomeKeyWatchHelper";

	public HomeKeyWatchHelper(Context context) {
		this.context = context;
		this.intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		// Builds a new receiver on every call, so replacing the listener while watching leaves the
		// registered receiver different from the one stopWatch will unregister.
		this.receiver = new HomeWatchRecevier();
		this.receiver.setOnHomePressedListener(listener);
	}

	public void startWatch() {
		if (receiver != null) {
			context.registerReceiver(receiver, intentFilter);
		}
	}

	public void stopWatch() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	private static class HomeWatchRecevier extends BroadcastReceiver {
		private OnHomePressedListener listener;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				// "homekey" maps to onHomePressed and "recentapps" to onHomeLongPressed; other
				// reasons, or a missing reason, are ignored.
				String reason = intent.getStringExtra("reason");
				if (reason != null && listener != null) {
					if ("homekey".equals(reason)) {
						listener.onHomePressed();
					} else if ("recentapps".equals(reason)) {
						listener.onHomeLongPressed();
					}
				}
			}
		}

		public void setOnHomePressedListener(OnHomePressedListener listener) {
			this.listener = listener;
		}
	}

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

}
