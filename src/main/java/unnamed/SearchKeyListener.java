/*
 * A dialog key listener that consumes the search key by returning true, so the dialog ignores it.
 * For every other key it returns false, so normal handling continues.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.qihoo360.launcher.deviceadmin.LauncherUninstallMonitor;

public class SearchKeyListener implements DialogInterface.OnKeyListener {
    final LauncherUninstallMonitor monitor;

    public SearchKeyListener(LauncherUninstallMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        switch (i) {
            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }
        return false;
    }
}
