package com.qihoo360.launcher.deviceadmin;

/**
 * The app's device admin component, which the user enables in the system settings. Its policy,
 * force-lock, is declared in res/xml/device_admin.xml.
 */
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {
}
