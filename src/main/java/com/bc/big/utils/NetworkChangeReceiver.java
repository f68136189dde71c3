package com.bc.big.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Registered for connectivity changes by the series and episode lists. Their ad placeholder rows
 * depend on the connection, so each change redraws the list it was built with.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	private final BaseAdapter adapter;

	public NetworkChangeReceiver(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The series list builds its adapter even without series, but the receiver can still be
		// handed null.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
