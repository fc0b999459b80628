/*
 * Click listener for the download dialog. Its downloading flag is fixed when the listener is
 * built, not read at click time.
 */
package unnamed;

import android.content.DialogInterface;

import net.renrira.launcher.widget.WidgetActivity;

/** The download dialog's button: starts a download unless one already runs. */
public class ConfirmListener implements DialogInterface.OnClickListener {
    final WidgetActivity activity;
    private final boolean isDownloading;

    public ConfirmListener(WidgetActivity activity, boolean isDownloading) {
        this.activity = activity;
        this.isDownloading = isDownloading;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (!isDownloading) {
            // The downloading state is set before downloadTheme runs, so the activity already
            // reads as downloading while the download starts.
            WidgetActivity.setDownloading(activity, true);
            WidgetActivity.downloadTheme(activity);
        }
    }
}
