/*
 * Locks the screen through the device policy service, or removes this app's device admin, using a
 * component for DeviceAdminReceiver built from the application context.
 */
package com.qihoo360.launcher.deviceadmin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class DeviceManager {
	
	public static void init(Context context, boolean regist) {
		DevicePolicyManager mDPM = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName mDeviceComponentName = new ComponentName(context.getApplicationContext(), DeviceAdminReceiver.class);
		// With regist false, admin is removed and nothing is locked or broadcast.
		if(!regist){
			unregistDeviceAdmin(mDPM, mDeviceComponentName);
			return;
		}
		 boolean active = mDPM.isAdminActive(mDeviceComponentName);
		 if(active){
			 lock(mDPM);
		 }else{
		     context.sendBroadcast(new Intent(Constant.SWITCHER_LOCKSCREEN_UNLOCK_BROADCAST));
		 }
		
	}
	static void unregistDeviceAdmin(DevicePolicyManager mDPM, ComponentName mDeviceComponentName){
		mDPM.removeActiveAdmin(mDeviceComponentName);
	}
	public static void lock(DevicePolicyManager mDPM) {
		mDPM.lockNow();    

	}
}
