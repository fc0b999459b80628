/*
 * Toggles the selected flag of the tapped reason row on the monitor. It then tells the monitor's
 * reason adapter to refresh, so the row's checkbox drawable shows the new value.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.launcher.deviceadmin.LauncherUninstallMonitor;

public class ReasonItemClickListener implements AdapterView.OnItemClickListener {
    final LauncherUninstallMonitor monitor;

    public ReasonItemClickListener(LauncherUninstallMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!LauncherUninstallMonitor.getSelectedFlags(monitor).get(position))
            LauncherUninstallMonitor.getSelectedFlags(monitor).set(position, true);
        else
            LauncherUninstallMonitor.getSelectedFlags(monitor).set(position, false);
        // Without this refresh the flag would change but the row would keep showing its old
        // checkbox.
        LauncherUninstallMonitor.getReasonAdapter(monitor).notifyDataSetChanged();
    }
}
