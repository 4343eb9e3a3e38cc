/*
 * Broadcast receiver whose onReceive ignores every intent it receives.
 */
package com.zendetro.ticket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushDemoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

	}

}
