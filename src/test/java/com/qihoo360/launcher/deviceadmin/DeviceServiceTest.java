/*
 * Checks how the lock and unlock broadcasts, and DeviceManager.init with false, act on the device
 * admin and the keyguard. The admin is set active or left inactive through the shadow
 * DevicePolicyManager. A shadow whose lockNow throws covers a refused lock.
 */
package com.qihoo360.launcher.deviceadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
    private final ComponentName admin = new ComponentName(app, DeviceAdminReceiver.class);

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling runs the queued receivers, so the asserts that follow see their effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean locked() {
        return app.getSystemService(KeyguardManager.class).isKeyguardLocked();
    }

    @Test
    public void lockBroadcastLocksOnlyWithTheAdminActive() {
        send(Constant.SWITCHER_LOCKSCREEN_LOCK_BROADCAST);
        assertFalse(locked());
        // Exactly one broadcast is recorded, the one just sent, so the receiver sent none of its
        // own in reply.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());

        // The same broadcast again, now with the admin active, so this time the keyguard locks.
        shadowOf(dpm).setActiveAdmin(admin);
        send(Constant.SWITCHER_LOCKSCREEN_LOCK_BROADCAST);
        assertTrue(locked());
    }

    @Test
    public void unlockBroadcastOnlyRemovesTheAdmin() {
        shadowOf(dpm).setActiveAdmin(admin);
        send(Constant.SWITCHER_LOCKSCREEN_UNLOCK_BROADCAST);
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(locked());
        // Again only the sent intent is recorded: removing the admin triggers no further
        // broadcast.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void deviceManagerUnlockRemovesTheAdminWithoutAnotherBroadcast() {
        shadowOf(dpm).setActiveAdmin(admin);
        // init with false acts as an unlock. The admin is removed without any broadcast being
        // sent.
        DeviceManager.init(app, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(locked());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    @Config(shadows = FailingLock.class)
    public void aFailedLockShowsTheErrorAndRemovesTheAdmin() {
        shadowOf(dpm).setActiveAdmin(admin);
        send(Constant.SWITCHER_LOCKSCREEN_LOCK_BROADCAST);
        // The toast must show the app's screen_lock_error string, and the admin must be gone
        // afterwards.
        assertEquals(app.getString(R.string.screen_lock_error), ShadowToast.getTextOfLatestToast());
        assertFalse(dpm.isAdminActive(admin));
    }

    /** A device where lockNow is refused. */
    @Implements(DevicePolicyManager.class)
    public static class FailingLock extends ShadowDevicePolicyManager {
        @Implementation
        protected void lockNow() {
            throw new SecurityException("force-lock refused");
        }
    }
}
