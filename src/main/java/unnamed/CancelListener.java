/*
 * Dialog button listener that only dismisses its own dialog, whichever button was pressed.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

public class CancelListener implements DialogInterface.OnClickListener {
    final Activity activity;

    public CancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
