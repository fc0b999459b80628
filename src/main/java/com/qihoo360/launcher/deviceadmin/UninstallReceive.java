/*
 * Watches for package removals, and when the launcher package is removed without being replaced it
 * may start the survey activity in a new task. Any installed app that declares an activity for the
 * survey action can claim the survey through an integer meta-data entry. shouldShowSurvey compares
 * these priorities to decide whether this package should show it.
 */
package com.qihoo360.launcher.deviceadmin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UninstallReceive extends BroadcastReceiver {
    private static final String ACTION = "com.qihoo360.launcher.uninstallsurvey";
    private static final String META_DATA = "com.qihoo360.launcher.uninstallsurvey";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    // An update sends this broadcast with EXTRA_REPLACING set to true, and
                    // skipping it keeps updates from opening the survey.
                    if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        // A package: URI carries the package name as its scheme-specific part.
                        String packageName = intent.getData().getSchemeSpecificPart();
                        if ("com.qihoo360.launcher".equals(packageName)) {
                            showSurvey(context);
                        }
                    }
                }
            }
        }
    }

    public static void showSurvey(Context context) {
        if (shouldShowSurvey(context)) {
            Intent i = new Intent(context, LauncherUninstallMonitor.class);
            // The receiver's context is not an activity, so starting one from it needs NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Apps without a meta-data bundle score -1 and never join bestList, because the best priority
     * starts at 0. A top priority above 4 means no survey, and below 4 means show it, including
     * when no app matches. At exactly 4, the packages tied at 4 are sorted case-insensitively, and
     * the survey shows only if this package is first. For example, apps at 2 and 4 leave only the
     * one at 4.
     */
    private static boolean shouldShowSurvey(Context context) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(new Intent(ACTION), 0);
        int bestPriority = 0;
        List<String> bestList = new ArrayList<String>();
        for (ResolveInfo info : list) {
            String packageName = info.activityInfo.packageName;
            try {
                // If a package disappears between the query and this lookup, it throws
                // NameNotFoundException and that package is skipped.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                int priority = getSurveyPriority(appInfo);
                if (priority > bestPriority) {
                    bestList.clear();
                    bestList.add(packageName);
                    bestPriority = priority;
                } else if (priority == bestPriority) {
                    bestList.add(packageName);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        if (bestPriority > 4) return false;
        if (bestPriority == 4) {
            Collections.sort(bestList, String.CASE_INSENSITIVE_ORDER);
            return bestList.get(0).equals("com.qihoo360.launcher.deviceadmin");
        }

        return true;
    }

    /**
     * Returns -1 when there is no meta-data bundle, and Bundle.getInt gives 0 when the key is
     * absent or not an int.
     */
    private static int getSurveyPriority(ApplicationInfo app) {
        int priority = -1;
        if (app != null && app.metaData != null) {
            priority = app.metaData.getInt(META_DATA);
        }
        return priority;
    }
}
