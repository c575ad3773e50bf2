/*
 * Receives a broadcast, logs it and calls BackgroundTaskManager.handleBroadcast, passing neither
 * the context nor the intent along.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.tools.LOG;

import task.BackgroundTaskManager;

public class BroadcastReceiverRate extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LOG.I("LOG", "----onReceive-----");
		BackgroundTaskManager.getInstance().handleBroadcast();
	}

}
