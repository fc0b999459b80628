/*
 * Helpers the Robolectric tests share. They cover a polling wait for background work and manifest
 * broadcast delivery that honours intent data. They also cover fake package installs and intent
 * answers in the shadow package manager, dialog button presses, and clearing the upgrade folder. A
 * runner loads the HTTP client's own org.apache.http classes. Helpers that trigger work idle the
 * main looper, so posted tasks run before the test checks anything.
 */
package com.qihoo360.launcher.deviceadmin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import unnamed.UpgradePaths;

/** Waits, files and the launcher package shared by the tests. */
public class TestSupport {
    public static final String LAUNCHER = "com.qihoo360.launcher";
    /** The launcher APK that the build packs from src/test/launcher. */
    public static final File LAUNCHER_APK = new File("target/launcher.apk");

    /** Runs the main looper until the condition holds, while background threads work. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms each, about ten seconds, before giving up.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The test fails if the condition still doesn't hold once the rounds run out.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Hands the broadcast to each receiver that the manifest registers for it, matching its data
     * too, which Robolectric's own delivery to manifest receivers leaves out.
     */
    public static void deliver(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // queryBroadcastReceivers matches both the action and the data against the manifest
        // filters. Each match is built fresh through its no-argument constructor and called
        // directly on this thread.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, intent);
        }
        // Idles so that whatever the receivers posted runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs a package with the given application meta-data, which may be null. */
    public static void install(String packageName, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        // A package installed this way is known to getPackageInfo only; answer is what makes it
        // reachable by intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Makes an activity of the installed package answer the action. */
    public static void answer(String action, String packageName, String activityName) {
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = activityName;
        // The answer is matched by action alone, and repeated calls for one action add further
        // answers.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), resolve);
    }

    /** Presses a dialog's button and runs what the click posts. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An empty upgrade folder, where the survey and the preview look for a launcher APK. */
    public static File emptyUpgradeDir() {
        File dir = new File(UpgradePaths.upgradeDir);
        dir.mkdirs();
        // Only direct entries are deleted; a subfolder that isn't empty would stay.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        return dir;
    }

    /**
     * Robolectric that takes org.apache.http from httpclient's jar alone: android-all's older
     * org.apache.http.conn.ssl classes would otherwise stand in for its own and break HTTPS. The
     * runner's own name keeps this sandbox apart from the plain one, whose cache key leaves out
     * packages.
     */
    public static class HttpClientRunner extends RobolectricTestRunner {
        public HttpClientRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Builds on the default configuration and keeps both org.apache.http and this runner
            // class out of Robolectric's instrumenting loader.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http.").doNotAcquireClass(getClass()).build();
        }
    }
}
