/*
 * Wraps DevicePolicyManager calls for this app's DeviceAdminReceiver. A disable request
 * deactivates the admin. An enable request locks the screen at once if the admin is already
 * active. A failed lock shows a toast and then deactivates the admin through the same entry point.
 */
package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.Toast;

import com.qihoo360.launcher.deviceadmin.DeviceAdminReceiver;
import com.qihoo360.launcher.deviceadmin.R;

public class DeviceAdminHelper {

    /**
     * 尚未开启设备管理器时直接返回
     */
    public static void updateAdminState(Context ctx, boolean enable) {
        final DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
        final ComponentName admin = new ComponentName(ctx.getApplicationContext(), DeviceAdminReceiver.class);

        if (!enable) {
            removeAdmin(dpm, admin);
            return;
        }

        // If the admin is inactive nothing happens; this method never requests activation.
        if (dpm.isAdminActive(admin)) {
            lockScreen(ctx, dpm);
        }
    }

    static void removeAdmin(DevicePolicyManager dpm, ComponentName admin) {
        dpm.removeActiveAdmin(admin);
    }

    /**
     * 该函数用于锁定屏幕时的处理
     */
    public static void lockScreen(Context ctx, DevicePolicyManager dpm) {
        try {
            dpm.lockNow();  //todo 检查该操作的权限问题，耗时问题
        } catch (Exception e) {
            Toast.makeText(ctx.getApplicationContext(), R.string.screen_lock_error, Toast.LENGTH_SHORT).show();
            // The recursion stops here, because enable false only removes the admin and returns.
            updateAdminState(ctx, false);
        }
    }
}
