/*
 * Receives the lock and unlock actions from Constant and forwards each to
 * DeviceAdminHelper.updateAdminState, passing true for lock and false for unlock.
 */
package com.qihoo360.launcher.deviceadmin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.DeviceAdminHelper;

public class DeviceService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(Constant.SWITCHER_LOCKSCREEN_LOCK_BROADCAST.equals(intent.getAction())){
			DeviceAdminHelper.updateAdminState(context,true);
		}else if(Constant.SWITCHER_LOCKSCREEN_UNLOCK_BROADCAST.equals(intent.getAction())){
			DeviceAdminHelper.updateAdminState(context,false);
		}
	}
}
