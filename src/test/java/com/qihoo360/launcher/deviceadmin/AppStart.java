/*
 * Walks through the app's main flows in Robolectric and prints what each screen shows instead of
 * asserting. Removing the launcher opens the uninstall survey, and tapping the app's icon opens
 * its launch activity. Once the device admin is active, the lock and unlock broadcasts take
 * effect. Each step prints a heading and its outcome to standard output, so a reader can follow
 * the app from start to finish.
 */
package com.qihoo360.launcher.deviceadmin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host, Robolectric, doing the device's part: run it with
 * mvn test -Dtest=AppStart. The plain test command skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        System.out.println("\n# The launcher com.qihoo360.launcher is removed");
        // The removal receiver's reply is an activity start, which the shadow application records
        // rather than runs. The survey activity is then built from that recorded intent.
        TestSupport.deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + TestSupport.LAUNCHER)));
        Intent survey = shadowOf(app).getNextStartedActivity();
        System.out.println("started: " + survey.getComponent().getClassName());
        show(Robolectric.buildActivity(LauncherUninstallMonitor.class, survey).setup().get());

        System.out.println("\n# The launcher icon is tapped");
        Intent icon = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("opens: " + icon.getComponent().getClassName());
        // The activity class is resolved from the launch intent's component, so this follows
        // whichever activity the manifest marks as the launcher entry.
        show(Robolectric.buildActivity(Class.forName(icon.getComponent().getClassName()).asSubclass(Activity.class), icon)
                .setup().get());

        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(app, DeviceAdminReceiver.class);
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        System.out.println("\n# The user enables the app's device admin in the system settings");
        // This marks the admin active as the settings screen would. Without it, the lock broadcast
        // locks nothing, which DeviceServiceTest checks.
        shadowOf(dpm).setActiveAdmin(admin);
        System.out.println("\n# Another app sends the lock broadcast");
        app.sendBroadcast(new Intent(Constant.SWITCHER_LOCKSCREEN_LOCK_BROADCAST));
        // Broadcasts to runtime receivers are queued on the main looper, so the looper is idled
        // before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen locked: " + keyguard.isKeyguardLocked() + ", device admin active: " + dpm.isAdminActive(admin));
        System.out.println("\n# Another app sends the unlock broadcast");
        app.sendBroadcast(new Intent(Constant.SWITCHER_LOCKSCREEN_UNLOCK_BROADCAST));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("device admin active: " + dpm.isAdminActive(admin) + " (removed)");
    }

    private static void show(Activity activity) {
        System.out.println("screen " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Hidden views and all their children are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            System.out.println(indent + "list:");
            // Each adapter item is built fresh with getView, so every row prints even without a
            // layout pass.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof TextView) {
            // Button is checked inside the TextView branch because Button extends TextView.
            System.out.println(indent + (view instanceof Button ? "button: " : "text: ") + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            System.out.println(indent + "image: " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
