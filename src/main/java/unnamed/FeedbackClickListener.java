/*
 * A dialog button handler that stores reason 0 as the selected reason on the monitor and starts a
 * FeedbackTask, passing the monitor as both constructor arguments.
 */
package unnamed;

import android.content.DialogInterface;

import com.qihoo360.launcher.deviceadmin.LauncherUninstallMonitor;

public class FeedbackClickListener implements DialogInterface.OnClickListener {
    final LauncherUninstallMonitor monitor;

    public FeedbackClickListener(LauncherUninstallMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        LauncherUninstallMonitor.setSelectedReason(monitor, 0);
        new FeedbackTask(monitor, monitor).execute();
    }
}
