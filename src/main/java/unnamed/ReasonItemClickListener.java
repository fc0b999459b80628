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
        if (!(Boolean) LauncherUninstallMonitor.getCheckedStates(monitor).get(position))
            LauncherUninstallMonitor.getCheckedStates(monitor).set(position, true);
        else
            LauncherUninstallMonitor.getCheckedStates(monitor).set(position, false);
        LauncherUninstallMonitor.getAdapter(monitor).notifyDataSetChanged();
    }
}
