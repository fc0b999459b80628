/*
 * Handles the widget activity's messages on the main thread, switching its downloading state on or
 * off through WidgetActivity's static accessors.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.renrira.launcher.widget.WidgetActivity;

/**
 * Message 3, sent on resume, shows the progress dialog again while a download still runs, since
 * onPause dismissed it. Message 5, sent when a download ends, ends the downloading state.
 */
public class ActivityHandler extends Handler {
    final WidgetActivity activity;

    public ActivityHandler(WidgetActivity activity) {
        // The handler is bound to the main looper, so message 5 posted from the download thread is
        // still handled on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored.
        switch (msg.what) {
            case 3:
                if (WidgetActivity.isDownloading(activity)) {
                    WidgetActivity.setDownloading(activity, true);
                }
                break;
            case 5:
                WidgetActivity.setDownloading(activity, false);
                break;
        }
    }
}
