/*
 * Holds the two broadcast action strings that DeviceService dispatches on and DeviceManager sends.
 */
package com.qihoo360.launcher.deviceadmin;

public class Constant {
    public final static String SWITCHER_LOCKSCREEN_LOCK_BROADCAST  = "com.qihoo360.com.lockscreen";
    public final static String SWITCHER_LOCKSCREEN_UNLOCK_BROADCAST  = "com.qihoo360.com.unlockscreen";
}
