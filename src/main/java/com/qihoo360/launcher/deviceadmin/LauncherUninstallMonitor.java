/*
 * Shows an uninstall survey dialog with a list of reasons and two buttons. It records which
 * reasons are ticked and which button was pressed, and other classes read that state through the
 * static accessors. onCreate must run first, because it sizes selectedFlags and connects the list
 * to ReasonAdapter and ReasonItemClickListener. When the launcher package is absent, the positive
 * button installs a cached APK or opens a download page, then posts feedback. The negative button
 * opens a confirm dialog handled by FeedbackClickListener and LiteDownloadClickListener.
 * onActivityResult closes the activity once an install started with request code 1 leaves the
 * launcher installed.
 */
package com.qihoo360.launcher.deviceadmin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.qihoo360.launcher.dialog.DialogActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.DeviceUtils;
import unnamed.FeedbackClickListener;
import unnamed.FeedbackTask;
import unnamed.LiteDownloadClickListener;
import unnamed.ReasonAdapter;
import unnamed.ReasonItemClickListener;
import unnamed.SearchKeyListener;
import unnamed.UpgradePaths;

/**
 * Uninstall survey dialog. The positive button tries to put the launcher back, the negative one
 * opens a confirm dialog, and clicks on the reason list go to ReasonItemClickListener.
 */
public class LauncherUninstallMonitor extends DialogActivity {
    private ReasonAdapter reasonAdapter;
    /**
     * The order here fixes each reason's index, and the same index is used in selectedFlags and in
     * the comma list of indexes that FeedbackTask sends.
     */
    private final int[] reasonIds = new int[] {
            R.string.launcher_uninstall_reason1,
            R.string.launcher_uninstall_reason2,
            R.string.launcher_uninstall_reason3,
            R.string.launcher_uninstall_reason4,
            R.string.launcher_uninstall_reason5,
            R.string.launcher_uninstall_reason6,
            R.string.launcher_uninstall_reason7
    };
    /**
     * Holds one flag per entry of reasonIds, at the same index, and stays null until onCreate
     * fills it.
     */
    private ArrayList<Boolean> selectedFlags;

    /**
     * Starts at -1 and is set to 0 by the positive path and 1 by the negative path; FeedbackTask
     * puts it in its message.
     */
    private int pendingAction = -1;
    /**
     * Stays -1 until something calls setSelectedReason.
     */
    private int selectedReason = -1;

    /**
     * Returns the value it stores so a caller can use the assignment as an expression.
     */
    public static int setSelectedReason(LauncherUninstallMonitor monitor, int reason) {
        monitor.selectedReason = reason;
        return reason;
    }

    public static ArrayList<Boolean> getSelectedFlags(LauncherUninstallMonitor monitor) {
        return monitor.selectedFlags;
    }

    public static ReasonAdapter getReasonAdapter(LauncherUninstallMonitor monitor) {
        return monitor.reasonAdapter;
    }

    /**
     * Gives code outside this class a way to call the private openLatestVersion.
     */
    public static void openLatestVersion(LauncherUninstallMonitor monitor) {
        monitor.openLatestVersion();
    }

    public static int[] getReasonIds(LauncherUninstallMonitor monitor) {
        return monitor.reasonIds;
    }

    public static int getPendingAction(LauncherUninstallMonitor monitor) {
        return monitor.pendingAction;
    }

    public static int getSelectedReason(LauncherUninstallMonitor monitor) {
        return monitor.selectedReason;
    }

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);

        // Adds one false entry per reason ID, so seven IDs give seven unticked flags before the
        // list is shown.
        selectedFlags = new ArrayList<Boolean>();
        for (int i = 0, c = reasonIds.length; i < c; ++i) {
            selectedFlags.add(false);
        }

        setTitle(getString(R.string.launcher_uninstall_activity_title));
        setButtonText(BUTTON_POSITIVE, getString(R.string.launcher_uninstall_one_more_time));
        setButtonText(BUTTON_NEGATIVE, getString(R.string.launcher_uninstall_confirm));
        reasonAdapter = new ReasonAdapter(this, this);
        showAdapterList(reasonAdapter).setOnItemClickListener(new ReasonItemClickListener(this));
    }

    @Override
    protected void onButtonClicked(int button) {
        // The positive button does nothing if the launcher package is already installed.
        if (button == BUTTON_POSITIVE) {
            // 再装一个看看
            if (!DeviceUtils.isPackageInstalled(this, "com.qihoo360.launcher")) {
                // The cached install is tried first, and the download page opens only when
                // installCachedApk finds no usable file.
                if (!installCachedApk()) openDownloadPage();
                // Set before the task starts because buildFeedbackJson reads it on the background
                // thread, so this message reports 0.
                pendingAction = 0;
                new FeedbackTask(this, this).execute();
            }
        } else {
            // Any feedback built after this point reports action 1.
            pendingAction = 1;
            // The first listener becomes the dialog's positive button and the second its negative
            // button, so swapping them swaps the handlers.
            showConfirmDialog(new FeedbackClickListener(this), new LiteDownloadClickListener(this));
        }
    }

    private void showConfirmDialog(DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.launcher_uninstall_activity_title);
        builder.setMessage(getString(R.string.launcher_uninstall_try_lite));
        builder.setPositiveButton(getString(R.string.launcher_uninstall_try_lite_cancel), positive);
        builder.setNegativeButton(getString(R.string.launcher_uninstall_try_lite_ok), negative);
        builder.setOnKeyListener(new SearchKeyListener(this));
        // Any Throwable from show is caught and dropped, so the activity stays open with no
        // confirm dialog.
        try {
            builder.show();
        } catch (Throwable e) {
        }
    }

    /**
     * Picks an .apk from UpgradePaths.upgradeDir whose package is the launcher and whose version code
     * is above 0. If several match, the last one listed wins. The install uses request code 1,
     * which onActivityResult checks.
     */
    private boolean installCachedApk() {
        File apk = null;
        File f = new File(UpgradePaths.upgradeDir);
        // listFiles is only reached for a directory, and it may still return null, which the next
        // check handles.
        File[] files = (f.isDirectory() ? f.listFiles() : null);
        if (files != null) {
            for (File x : files) {
                if (x.getName().endsWith(".apk") && "com.qihoo360.launcher".equals(DeviceUtils
                        .getApkPackageName(this, x.getPath())) && DeviceUtils.getApkVersionCode(this, x.getPath()) > 0) {
                    apk = x;
                }
            }
        }

        // Checks existence again just before installing the chosen file.
        if (apk != null && apk.exists()) {
            // Request code 1 is the value onActivityResult waits for.
            DeviceUtils.installApk(this, apk, 1);
            return true;
        }

        return false;
    }

    private void openDownloadPage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://download.example/mzm/launcher.apk"));
        startActivity(intent);
    }

    private void openLatestVersion() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Configuration c = getResources().getConfiguration();
        String loc = c.locale.toString();
        // Matches any locale string beginning with "zh", such as "zh_CN", while one like "en_US"
        // takes the other link.
        if (loc.startsWith("zh")) {
            intent.setData(Uri.parse("http://clients.example/clients/latest?pid=300103&channel=90003"));
        } else {
            intent.setData(Uri.parse("http://clients.example/clients/latest?pid=300102&channel=90003"));
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, and if the launcher is still missing after
        // the install the survey stays open.
        if (requestCode == 1) {
            if (DeviceUtils.isPackageInstalled(this, "com.qihoo360.launcher")) {
                finish();
            }
        }
    }

}
