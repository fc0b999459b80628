/*
 * Listener for the remove dialog. The positive button opens the system uninstall screen for this
 * app's own package; other buttons do nothing beyond the dialog closing itself.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** The remove dialog's buttons: OK asks the system to uninstall this app's package. */
public class RemoveClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    public RemoveClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            // ACTION_DELETE with a package: URI asks the user to confirm, so nothing is removed
            // without their consent.
            activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.getPackageName())));
        }
    }
}
