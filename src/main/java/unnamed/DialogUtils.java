/*
 * Builds and shows AlertDialogs for an activity. showDialog and showConfirmDialog give two-button
 * dialogs, showMessage gives a one-button notice, and dismissDialog closes a dialog only while it
 * is showing.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class DialogUtils {

    /** Title, message, one button with the confirm listener and a cancel button. */
    public static void showDialog(Activity activity, String title, String message, String button,
            DialogInterface.OnClickListener confirm, DialogInterface.OnClickListener cancel) {
        // The negative button's label is the platform's cancel string, taken from the activity's
        // resources.
        showConfirmDialog(activity, title, message, button, confirm,
                activity.getString(android.R.string.cancel), cancel);
    }

    /** Title, message and an OK button that closes it. */
    public static void showMessage(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Either listener may be null; a button with a null listener only closes the dialog.
     */
    public static void showConfirmDialog(Activity activity, String title, String message,
            String positive, DialogInterface.OnClickListener positiveListener,
            String negative, DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener).show();
    }

    /** Dismisses the dialog if it shows. */
    public static void dismissDialog(Dialog dialog, Activity activity) {
        // This accepts null and skips dialogs that are no longer showing, so callers can use it
        // whether or not the dialog was ever shown.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
