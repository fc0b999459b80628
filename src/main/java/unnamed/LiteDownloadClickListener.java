/*
 * A dialog button handler that first asks the monitor to open the latest version, then stores
 * reason 1 as selected, then starts a FeedbackTask with the monitor as both arguments.
 */
package unnamed;

import android.content.DialogInterface;

import com.qihoo360.launcher.deviceadmin.LauncherUninstallMonitor;

public class LiteDownloadClickListener implements DialogInterface.OnClickListener {
    final LauncherUninstallMonitor monitor;

    public LiteDownloadClickListener(LauncherUninstallMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        LauncherUninstallMonitor.openLatestVersion(monitor);
        LauncherUninstallMonitor.setSelectedReason(monitor, 1);
        new FeedbackTask(monitor, monitor).execute();
    }
}
